/*
 * Attaches one throwable to another as suppressed, through Throwable.addSuppressed.
 */
package exceptions;

public abstract class ThrowableUtil
{
	public static final void addSuppressed(final Throwable e, final Throwable suppressed) {
		e.addSuppressed(suppressed);
	}
}
