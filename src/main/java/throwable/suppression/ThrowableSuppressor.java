package throwable.suppression;

import java.lang.reflect.Method;

import strategy.DefaultStrategy;
import strategy.Strategy;
import util.PreferenceHelper;

public class ThrowableSuppressor {

    /**
     * Attaches exception to cause as suppressed, and does nothing when the reflective method was
     * not found.
     */
    public void addSuppressed(Throwable cause, Throwable exception) {
        try {
            PreferenceHelper.checkParameterNotNull(cause, "cause");
            PreferenceHelper.checkParameterNotNull(exception, "exception");
            Method method = SuppressionMethods.addSuppressedMethod;
            if (method != null) {
                method.invoke(cause, exception);
            }
        } catch (Throwable th) {
            // Null-argument failures and the InvocationTargetException from invoke are rethrown
            // unchanged and unchecked.
            throw sneakyThrow(th);
        }
    }

    public Strategy newStrategy() {
        return new DefaultStrategy();
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }
}
