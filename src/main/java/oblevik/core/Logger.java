package oblevik.core;

/** The logger of ObleVik (singleton): messages go to standard error.
 */
public class Logger {

	/**
	 * Created on the first getInstance call rather than when the class loads.
	 */
	private static Logger instance = null;

	private Logger() {
	}

	/** Creates the class (singleton) */
	public static Logger getInstance() {
		if (instance == null) {
			instance = new Logger();
		}
		return instance;
	}

	/** Writes one message line on standard error. */
	public void write(String message) {
		System.err.println(message);
	}
}
