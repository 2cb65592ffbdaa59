/*
 * Finds Throwable.addSuppressed(Throwable) by reflection once, when the class is first
 * initialised, and publishes it in addSuppressedMethod for ThrowableSuppressor to invoke.
 */
package throwable.suppression;

import java.lang.reflect.Method;

import kotlin.jvm.internal.Intrinsics;

public abstract class SuppressionMethods {
    /**
     * Stays null when the runtime's Throwable has no public method with that name and parameter
     * type.
     */
    public static final Method addSuppressedMethod;

    static {
        Method[] throwableMethods = Throwable.class.getMethods();
        Intrinsics.checkNotNullExpressionValue(throwableMethods, "throwableMethods");
        int length = throwableMethods.length;
        int i = 0;
        Method method;
        while (true) {
            // Reset to null on each pass, so running off the end of the array leaves null, while
            // the break on a match keeps the found method.
            method = null;
            if (i >= length) {
                break;
            }
            method = throwableMethods[i];
            if (Intrinsics.areEqual(method.getName(), "addSuppressed")) {
                Class<?>[] parameterTypes = method.getParameterTypes();
                Intrinsics.checkNotNullExpressionValue(parameterTypes, "it.parameterTypes");
                Object singleType = null;
                // Methods with zero or several parameters leave singleType null, which never
                // equals Throwable.class.
                if (parameterTypes.length == 1) {
                    singleType = parameterTypes[0];
                }
                // only addSuppressed(Throwable) is accepted
                if (Intrinsics.areEqual(singleType, Throwable.class)) {
                    break;
                }
            }
            i++;
        }
        addSuppressedMethod = method;
        // getSuppressed is searched for as well, but the result is not kept
        for (int j = 0; j < throwableMethods.length && !Intrinsics.areEqual(throwableMethods[j].getName(), "getSuppressed"); j++) {
        }
    }
}
