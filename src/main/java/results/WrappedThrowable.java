/*
 * A failed result that carries its error; AppUtils.throwIfFailed rethrows it.
 */
package results;

public final class WrappedThrowable {
    public final Throwable error;

    public WrappedThrowable(Throwable error) {
        this.error = error;
    }
}
