/*
 * Closes a Closeable, null being a no-op, while a primary error may be in flight. With no prior
 * error a close failure propagates; otherwise the failure is caught and passed to
 * ThrowableUtil.addSuppressed with that error.
 */
package app.io;

import java.io.Closeable;
import java.io.IOException;

import exceptions.ThrowableUtil;

public abstract class Closeables
{
    public Closeables() {
    }
    public static final void closeSuppressed(final Closeable closeable, final Throwable e) throws IOException {
        if (closeable != null) {
            if (e == null) {
                closeable.close();
            }
            else {
                try {
                    closeable.close();
                }
                catch (final Throwable closeException) {
                    ThrowableUtil.addSuppressed(e, closeException);
                }
            }
        }
    }
}
