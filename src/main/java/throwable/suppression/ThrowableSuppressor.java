/*
 * Attaches one throwable to another as suppressed through the reflected method, skipping this
 * silently when the method was not found, and hands out a default Random.
 */
package throwable.suppression;

import java.lang.reflect.Method;

import kotlin.random.FallbackThreadLocalRandom;
import kotlin.random.Random;
import kotlin.jvm.internal.Intrinsics;

public class ThrowableSuppressor {

    public void addSuppressed(Throwable cause, Throwable exception) {
        try {
            Intrinsics.checkNotNullParameter(cause, "cause");
            Intrinsics.checkNotNullParameter(exception, "exception");
            Method method = SuppressionMethods.addSuppressedMethod;
            if (method != null) {
                method.invoke(cause, exception);
            }
        } catch (Throwable th) {
            // Null-check failures and reflection errors, including InvocationTargetException
            // wrapping a failure inside addSuppressed, are rethrown unchanged and undeclared.
            throw sneakyThrow(th);
        }
    }

    public Random defaultPlatformRandom() {
        // A new instance is created on every call.
        return new FallbackThreadLocalRandom();
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        // Declared to return RuntimeException only so callers can write throw sneakyThrow(th); it
        // never returns.
        throw (T) th;
    }
}
