package zalvenor.util;

import org.apache.commons.lang.StringEscapeUtils;

public class Encoder {

	/**
	 * @param str. Is a string in UTF-8. The result is a Base 64 encoded version escaped
	 * for XML.
	 * @return Base 64 encoded string
	 */
	public static String encode(String str) {
		// XML escaping happens before Base64, and getBytes uses the platform default charset;
		// decode must undo both steps in reverse order.
		return Base64.encode( 
			StringEscapeUtils.escapeXml(str).getBytes() );
	}
	
	/**
	 * @param ec. Is a Base 64 encoded string, which its xml formatting should be unescaped. The
	 * the resulting string is in UTF-8. If the input ec is not encoded in Base 64 format, it
	 * may throw an Base64DecoderException
	 * @return Decoded String
	 * @throws Base64DecoderException
	 */
	public static String decode(String ec) throws Base64DecoderException {
		// new String uses the default charset too, so the round trip depends on both sides sharing
		// it.
		String uncoded = new String(Base64.decode(ec.getBytes()));
		return StringEscapeUtils.unescapeXml(uncoded);
	}
	
}
