package zalvenor.barcode.utils;

import zalvenor.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request addresses of the two product lookup services. The addresses and keys are settings
 * (system properties) whose defaults are the real services; no key ships.
 */
public class BarcodeUtils {
	public static final String SETTING_SIGNED_URL = "zalvenor.barcode.signed.url";
	public static final String SETTING_ACCESS_KEY = "zalvenor.barcode.access.key";
	public static final String SETTING_SECRET_KEY = "zalvenor.barcode.secret.key";
	public static final String SETTING_GOOGLE_URL = "zalvenor.barcode.google.url";
	public static final String SETTING_GOOGLE_KEY = "zalvenor.barcode.google.key";

	/**
	 * ItemLookup request for the UPC, signed with HMAC-SHA256 of the secret key; the answer is XML
	 * (UPCHandler). Throws when no secret key is set.
	 */
	public static String getSignedURL(String upc) throws Exception {
		URI endpoint = new URI(System.getProperty(SETTING_SIGNED_URL, "http://webservices.amazon.com/onca/xml"));
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		iso.setTimeZone(TimeZone.getTimeZone("UTC"));

		Map<String, String> params = new TreeMap<String, String>();
		params.put("Service", "AWSECommerceService");
		params.put("AWSAccessKeyId", System.getProperty(SETTING_ACCESS_KEY, ""));
		params.put("Operation", "ItemLookup");
		params.put("IdType", "UPC");
		params.put("SearchIndex", "All");
		params.put("ItemId", upc);
		params.put("ResponseGroup", "Medium");
		params.put("Timestamp", iso.format(new Date()));

		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (query.length() > 0) query.append('&');
			query.append(percent(param.getKey())).append('=').append(percent(param.getValue()));
		}
		String host = endpoint.getPort() < 0 ? endpoint.getHost() : endpoint.getHost() + ":" + endpoint.getPort();
		String toSign = "GET\n" + host + "\n" + endpoint.getPath() + "\n" + query;

		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(System.getProperty(SETTING_SECRET_KEY, "").getBytes("UTF-8"), "HmacSHA256"));
		String signature = Base64.encode(mac.doFinal(toSign.getBytes("UTF-8")));
		return endpoint + "?" + query + "&Signature=" + percent(signature);
	}

	/**
	 * Product search for the UPC in the second service; the answer is JSON (UPCHandlerGoogle).
	 */
	public static String getGoogleURL(String upc) throws UnsupportedEncodingException {
		return System.getProperty(SETTING_GOOGLE_URL, "https://www.googleapis.com/shopping/search/v1/public/products")
				+ "?key=" + percent(System.getProperty(SETTING_GOOGLE_KEY, ""))
				+ "&country=US&alt=json&q=" + percent(upc);
	}

	// RFC 3986 encoding, as the signature needs
	private static String percent(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}
}
