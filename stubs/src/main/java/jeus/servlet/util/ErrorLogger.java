package jeus.servlet.util;

import java.io.PrintStream;

/**
 * Stand-in for the JEUS servlet error log: writes each entry to a print stream (stderr by default).
 */
public class ErrorLogger {
	private final PrintStream out;

	public ErrorLogger() {
		this(System.err);
	}

	public ErrorLogger(PrintStream out) {
		this.out = out;
	}

	public void log(String message) {
		out.println(message);
	}

	public void log(String message, Throwable t) {
		out.println(message);
		if (t != null)
			t.printStackTrace(out);
	}
}
