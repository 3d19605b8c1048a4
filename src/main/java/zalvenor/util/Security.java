package zalvenor.util;

import android.text.TextUtils;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that a purchase result was signed by the store with the key of this app.
 */
public class Security {
	/**
	 * The app's public key from the store, Base64 (X.509). None ships, so every purchase result
	 * is refused.
	 */
	private static final String BASE64_PUBLIC_KEY = "";

	public static boolean verifyPurchase(String signedData, String signature) {
		if (TextUtils.isEmpty(BASE64_PUBLIC_KEY) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
			Log.e("ZalvenorLog", "Purchase verification failed: missing data or key");
			return false;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(BASE64_PUBLIC_KEY.getBytes())));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature.getBytes()));
		} catch (Exception e) {
			Log.e("ZalvenorLog", "Purchase verification failed", e);
			return false;
		}
	}
}
