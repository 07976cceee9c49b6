/*
 * Looks up Throwable's public addSuppressed(Throwable) method by reflection once, when the class
 * is initialized, and publishes it in a static field. The scan walks getMethods() and keeps the
 * first method with that name whose single parameter type is exactly Throwable. If none matches,
 * the field stays null, so callers must check for null before invoking it.
 */
package app.suppression;

import app.intrinsics.Checks;

import java.lang.reflect.Method;

public abstract class SuppressedMethods {
    public static final Method addSuppressedMethod;
    static {
        Method[] throwableMethods = Throwable.class.getMethods();
        Checks.checkNotNullParameter(throwableMethods, "throwableMethods");
        Method addSuppressed = null;
        Method[] methods = throwableMethods;
        int count = throwableMethods.length;
        for (int i = 0; i < count; i++) {
            Method it = methods[i];
            if (Checks.areEqual(it.getName(), "addSuppressed")) {
                Class<?>[] parameterTypes = it.getParameterTypes();
                Checks.checkNotNullParameter(parameterTypes, "it.parameterTypes");
                // Both the parameter count and its exact type are tested, so only the one-argument
                // overload taking Throwable itself is accepted.
                if ((parameterTypes.length == 1)
                        && (Checks.areEqual((Object)parameterTypes[0], Throwable.class))) {
                    addSuppressed = it;
                    break;
                }
            }
        }
        addSuppressedMethod = addSuppressed;
        // getSuppressed is searched for as well, but the result is not kept
        Method getSuppressed = null;
        for (int i_0 = 0; i_0 < count; i_0++) {
            Method candidate = methods[i_0];
            if (Checks.areEqual(candidate.getName(), "getSuppressed")) {
                getSuppressed = candidate;
                break;
            }
        }
    }
}
