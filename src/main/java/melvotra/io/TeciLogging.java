package melvotra.io;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logging helpers shared by the framework.
 */
public final class TeciLogging
{
	private TeciLogging()
	{
	}

	/** Logs a problem that was caught and recovered from, with its stack trace. */
	public static void log(Logger logger, Throwable t)
	{
		logger.log(Level.WARNING, String.valueOf(t), t);
	}
}
