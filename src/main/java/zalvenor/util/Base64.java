package zalvenor.util;

/**
 * Base64 of the legacy list file (RFC 4648 alphabet, with padding).
 */
public class Base64 {

	public static String encode(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	/**
	 * Line breaks and spaces are skipped; any other character outside the alphabet throws.
	 */
	public static byte[] decode(byte[] source) throws Base64DecoderException {
		String text = new String(source).replaceAll("\\s", "");
		try {
			return java.util.Base64.getDecoder().decode(text);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
