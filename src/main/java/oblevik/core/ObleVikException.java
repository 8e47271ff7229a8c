package oblevik.core;

/** Exception class for ObleVik-NG. Will have a some error codes to easen handling for upper layers
 */

@SuppressWarnings("serial")
public class ObleVikException extends Exception {
	
	/**
	 * Stays 0 when a constructor without a code is used.
	 */
	private int errorCode;
	
	public ObleVikException() {
		super();
	}
	
	public ObleVikException(int errorCode) {
		super();
		this.errorCode = errorCode;
	}
	
	public ObleVikException(String message) {
		super(message);
	}
	
	public ObleVikException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}
	
	public int getErrorCode() {
		return this.errorCode;
	}
	
	@Override
	public void printStackTrace() {
		super.printStackTrace();
		// The code follows the trace on standard error, so both land in the same stream.
		System.err.println("\tErrorcode: " + this.errorCode);
	}
}
