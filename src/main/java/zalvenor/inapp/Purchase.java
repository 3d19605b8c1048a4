package zalvenor.inapp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store describes it in its purchase JSON.
 */
public class Purchase {
	private String productId;
	private int state;
	private String token;

	/**
	 * Reads productId, purchaseState (0 bought) and purchaseToken; returns null when the text is
	 * not such JSON.
	 */
	public static Purchase getPurchaseFromJsonString(String json) {
		try {
			JSONObject jsobj = new JSONObject(json);
			Purchase purchase = new Purchase();
			purchase.productId = jsobj.getString("productId");
			purchase.state = jsobj.getInt("purchaseState");
			purchase.token = jsobj.optString("purchaseToken");
			return purchase;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getProductId() {
		return productId;
	}

	public int getState() {
		return state;
	}

	public String getToken() {
		return token;
	}
}
