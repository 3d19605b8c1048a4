package zalvenor.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import zalvenor.inapp.Purchase;
import zalvenor.xmasdb.model.DataService;
import zalvenor.xmaslist.InappService;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppUtils {


	/***
	 * Handles onActivityResult in the Activity.
	 * This will verify the signature and, if successful,
	 * register the purchase.
	 * 
	 * @param context
	 * @param data
	 */
	public static void handleActivityResult( Context context, Intent data ) {
		// Verify if payment was successful, if yes, store it
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		// data must not be null, since it is read before any check.
		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		
		// An unverified result is dropped silently and nothing is stored.
		if( Security.verifyPurchase(purchaseData, dataSignature) ) {
			Purchase purchase = Purchase.getPurchaseFromJsonString(purchaseData);
			registerPurchase(context,purchase);
		}
		
	}
	
	/*
	 *  Record when Purchase is successful ( bought or refunded )
	 */
	public static void registerPurchase( Context context, Purchase purchase ) {

		// The in-memory record is set before the preferences are written.
		DataService.getInstance().setLastPurchased(purchase);

		// The preferences file is named after the package, and mode 0 keeps it private to the app.
		SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), 0);
		// you register if purchase was bought or not
		SharedPreferences.Editor editor = settings.edit();
		// The key is the product id, so a later purchase of the same product overwrites its state.
		editor.putInt(purchase.getProductId(), purchase.getState() ); 

		// commit writes on the calling thread; its boolean result is ignored.
		editor.commit(); 
	}

	public static Intent getServiceIntentForSupported(Context context) {
		Intent serviceIntent = null;
		try {
			// Intent is create to get information if purchases are available in current billing plan
			serviceIntent = new Intent(context,
					InappService.class);
			JSONObject jsobj = new JSONObject();
			// The service tells requests apart only by this number: 0 here, 1 purchase, 2 get
			// purchases, 4 consume.
			jsobj.put("type", 0);
			serviceIntent.putExtra("jsondata", jsobj.toString());
		} catch (JSONException e) {
			// Every builder returns null on a JSONException, so callers must check for null.
			serviceIntent = null;
		}
		return serviceIntent;
	}

	public static Intent getServiceIntentForGetPurchases(Context context) {

		Intent serviceIntent = null;
		try {
			// Intent is to get the purchases
			serviceIntent = new Intent(context,
					InappService.class);

			JSONObject jsobj = new JSONObject();
			jsobj.put("type", 2);
			serviceIntent.putExtra("jsondata", jsobj.toString());
		} catch (JSONException e) {
			serviceIntent = null;
		}

		return serviceIntent;
	}

	public static Intent getServiceIntentForConsumePurchases(Context context) {

		Intent serviceIntent = null;
		try {
			// Intent is to consume the purchases
			serviceIntent = new Intent(context,
					InappService.class);

			JSONObject jsobj = new JSONObject();
			jsobj.put("type", 4);
			serviceIntent.putExtra("jsondata", jsobj.toString());
		} catch (JSONException e) {
			serviceIntent = null;
		}


		return serviceIntent;
	}


	public static Intent getServiceIntentForPurchase(Context context, String sku) {

		Intent serviceIntent = null;
		try {
			// Intent is to purchase the given sku
			serviceIntent = new Intent(context,
					InappService.class);

			JSONObject jsobj = new JSONObject();
			jsobj.put("type", 1);
			jsobj.put("sku", sku );
			serviceIntent.putExtra("jsondata", jsobj.toString());
		} catch (JSONException e) {
			serviceIntent = null;
		}

		return serviceIntent;
	}

	public static double getPriceFromString( String priceStr ) {
		// Remove all non digits characters
		priceStr = priceStr.replaceAll("[^\\d]", "" );
		return Double.parseDouble(priceStr);
	}
}
