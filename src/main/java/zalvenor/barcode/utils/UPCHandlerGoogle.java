package zalvenor.barcode.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the first product of the second service's JSON answer: its brand as group, its title
 * and the price of its first inventory.
 */
public class UPCHandlerGoogle {
	private String group;
	private String title;
	private double price;

	/**
	 * @return false when the answer holds no product; throws when there is no answer.
	 */
	public boolean fillInfo(InputStream is) throws IOException {
		if (is == null) {
			throw new IOException("No answer from the product service");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = is.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		is.close();
		try {
			JSONArray items = new JSONObject(out.toString("UTF-8")).optJSONArray("items");
			if (items == null || items.length() == 0) {
				return false;
			}
			JSONObject product = items.getJSONObject(0).getJSONObject("product");
			title = product.getString("title");
			group = product.getString("brand");
			JSONArray inventories = product.optJSONArray("inventories");
			price = (inventories != null && inventories.length() > 0) ? inventories.getJSONObject(0).optDouble("price", 0) : 0;
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}

	public String getGroup() {
		return group;
	}

	public String getTitle() {
		return title;
	}

	public double getPrice() {
		return price;
	}
}
