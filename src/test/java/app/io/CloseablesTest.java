/*
 * Checks that Closeables.closeSuppressed takes two nulls without throwing, and adds a close
 * failure as the first suppressed exception.
 */
package app.io;

import static org.junit.Assert.*;

import java.io.IOException;

import org.junit.Test;

public class CloseablesTest {
	@Test
	public void closeSuppressed() throws IOException {
		Closeables.closeSuppressed(null, null);
		IOException failure = new IOException();
		Exception e = new Exception();
		Closeables.closeSuppressed(() -> {
			throw failure;
		}, e);
		assertSame(failure, e.getSuppressed()[0]);
	}
}
