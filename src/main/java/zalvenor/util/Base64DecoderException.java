package zalvenor.util;

/**
 * Thrown when a text that should be Base64 is not.
 */
public class Base64DecoderException extends Exception {
	private static final long serialVersionUID = 1L;

	public Base64DecoderException(String message) {
		super(message);
	}
}
