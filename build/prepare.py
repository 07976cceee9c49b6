#!/usr/bin/env python3
"""Build step run by Maven before compiling (see pom.xml).

Unpacks the Android libraries (AARs) that maven-dependency-plugin copied to target/aars: their
classes go into target/classes, their resources are made readable for Debian's aapt (v1), and aapt
makes R for the app and for every library package, plus the resource apk that Robolectric reads.
Usage: prepare.py <project dir> <target dir>
"""
import glob, os, re, shutil, subprocess, sys, zipfile

project, target = sys.argv[1], sys.argv[2]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
aars = sorted(glob.glob(os.path.join(target, "aars", "*.aar")))
unpacked = os.path.join(target, "aar")
classes = os.path.join(target, "classes")
gen = os.path.join(target, "generated-sources", "r")
for d in (unpacked, gen):
    shutil.rmtree(d, ignore_errors=True)
os.makedirs(classes, exist_ok=True)


def fix_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<attr name="android:lStar"\s*/>', "", text)
    text = re.sub(r'\s*android:lStar="[^"]*"', "", text)
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    text = text.replace('"@id/', '"@+id/').replace(">@id/", ">@+id/")
    return text


packages, res_dirs = [], []
# Library classes that a stand-in in stubs/app replaces are not unpacked, so the stand-in's own
# compiled class is the one on the classpath.
stubs = os.path.join(project, "stubs", "app")
replaced = tuple(os.path.relpath(f, stubs)[:-5]
                 for f in glob.glob(os.path.join(stubs, "**", "*.java"), recursive=True))


def extract_classes(jar):
    with zipfile.ZipFile(jar) as z:
        for entry in z.namelist():
            if not any(entry == r + ".class" or entry.startswith(r + "$") for r in replaced):
                z.extract(entry, classes)


for aar in aars:
    name = os.path.basename(aar)[:-4]
    out = os.path.join(unpacked, name)
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
        if os.path.exists(jar):
            extract_classes(jar)
    manifest = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
    res = os.path.join(out, "res")
    if not os.path.isdir(res) or not os.listdir(res):
        continue
    packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
    res_dirs.append(res)

# Macros (material >= 1.6): collect every definition, then put their values in place.
macros = {}
for res in res_dirs:
    for f in glob.glob(os.path.join(res, "values*", "*.xml")):
        for k, v in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding="utf-8").read()):
            macros[k] = v
for res in res_dirs:
    for folder in os.listdir(res):
        path = os.path.join(res, folder)
        if re.search(r"-v(3[1-9]|[4-9][0-9])\b", folder):
            shutil.rmtree(path)
            continue
        for f in glob.glob(os.path.join(path, "*.xml")):
            text = open(f, encoding="utf-8").read()
            new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
            new = re.sub(r"@macro/([A-Za-z0-9_]+)", lambda m: macros[m.group(1)], new)
            new = fix_values(new)
            if new != text:
                open(f, "w", encoding="utf-8").write(new)

os.makedirs(gen, exist_ok=True)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
       "-M", os.path.join(project, "src", "main", "AndroidManifest.xml"),
       "-S", os.path.join(project, "src", "main", "res")]
for res in res_dirs:
    cmd += ["-S", res]
cmd += ["-I", FRAMEWORK, "-J", gen, "--extra-packages", ":".join(sorted(set(packages))),
        "-F", os.path.join(target, "resources.ap_")]
run = subprocess.run(cmd, capture_output=True, text=True)
if run.returncode:
    sys.exit("aapt failed:\n" + run.stdout + run.stderr)

# androidx.core reads R.styleable.ColorStateListItem_android_lStar, gone with the lStar entries.
for r in glob.glob(os.path.join(gen, "**", "R.java"), recursive=True):
    text = open(r, encoding="utf-8").read()
    m = re.search(r"public static (final )?int ColorStateListItem_lStar\s*=\s*(\d+);", text)
    if m and "ColorStateListItem_android_lStar" not in text:
        text = text.replace(m.group(0), m.group(0) + "\n        public static %sint ColorStateListItem_android_lStar = %s;"
                            % (m.group(1) or "", m.group(2)))
        open(r, "w", encoding="utf-8").write(text)

# Tells Robolectric where the app's manifest and resources are.
config = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as f:
    f.write("android_merged_manifest=%s\n" % os.path.join(project, "src", "main", "AndroidManifest.xml"))
    f.write("android_resource_apk=%s\n" % os.path.join(target, "resources.ap_"))
    f.write("android_custom_package=store.dynamicapps.aimaven\n")
