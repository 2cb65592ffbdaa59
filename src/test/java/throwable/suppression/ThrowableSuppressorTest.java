/*
 * Checks that ThrowableSuppressor attaches the second Throwable to the first as suppressed,
 * rejects a null first argument, and returns a random source with in-range bounded draws.
 */
package throwable.suppression;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ThrowableSuppressorTest {
    @Test
    public void attachesSecondToFirst() {
        Throwable cause = new Exception("cause");
        Throwable exception = new IllegalStateException("later");
        ThrowableSuppressor suppressor = new ThrowableSuppressor();
        suppressor.addSuppressed(cause, exception);
        assertArrayEquals(new Throwable[] {exception}, cause.getSuppressed());
        // A null first argument must throw NullPointerException.
        assertThrows(NullPointerException.class, () -> suppressor.addSuppressed(null, exception));
        // nextInt(10) must give a value from 0 through 9.
        int n = suppressor.defaultPlatformRandom().nextInt(10);
        assertTrue(n >= 0 && n < 10);
    }
}
