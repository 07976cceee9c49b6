// Library code that the obfuscated build had inlined into app/listeners/AttachFileClickListener.java. The app now calls the
// library itself; these first-commit lines are kept here, out of the compile, as they were.

// Imports that only the code below used (first-commit lines of app/listeners/AttachFileClickListener.java)
import y8.o_2;
import y8.q_2;

// app/listeners/AttachFileClickListener.java, first-commit lines 110-123
                Map tags = new LinkedHashMap<>();
                Map requestTags;
                if (tags.isEmpty()) {
                    requestTags = u7.q_2.a;
                } else {
                    requestTags = Collections.unmodifiableMap(new LinkedHashMap<>(tags));
                }
                p6.b_2 request = new p6.b_2(
                    build,
                    "GET", 
                    new o_2(new String[0]), 
                    null, 
                    requestTags
                );
