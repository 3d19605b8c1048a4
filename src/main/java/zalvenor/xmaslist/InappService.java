/*
 * Entry point for billing requests. Each intent carries a JSON string under KEY_JSONDATA whose
 * type picks an InappConnection call, plus an optional Messenger under messenger for the reply;
 * IntentService handles the intents one at a time on its worker thread. Nothing is done when
 * DataService has no connection, and when billing is unsupported the sender gets
 * BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE tagged with the request type.
 */
package zalvenor.xmaslist;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Messenger;

import zalvenor.xmasdb.model.DataService;

import org.json.JSONException;
import org.json.JSONObject;

public class InappService extends IntentService
{
	final static public String KEY_JSONTYPE = "type";
	final static public String KEY_JSONSKU = "sku";
	final static public String KEY_JSONDATA = "jsondata";
	
	/**
	 * Request types, read from the JSON type field and echoed back in arg1 of replies.
	 */
	final static public int INAPPTYPE_NONE = -1;
	final static public int INAPPTYPE_SUPPORTED= 0;
	final static public int INAPPTYPE_STARTPURCHASE = 1;
	final static public int INAPPTYPE_GETPURCHASES = 2;
	final static public int INAPPTYPE_SKUDETAILS = 3;
	final static public int INAPPTYPE_CONSUME = 4;
	
	public InappService()
	{
		super("Zalvenor Ianpp Service");
	}
	
	private void callServiceSupported()
	{
		// The result is discarded, so this request type sends no reply.
		DataService.getInstance().getInappConnection().isBillingSupported();
	}
	
	private void callServicePurchase( Messenger messenger, String product )
	{
		DataService.getInstance().getInappConnection().sendPurchaseRequest(messenger, product);
	}
	
	private void callServiceGetPurchases( Messenger messenger )
	{
		DataService.getInstance().getInappConnection().getPurchases(messenger);
	}
	
	private void callServiceGetSkus( )
	{
		DataService.getInstance().getInappConnection().getItemList();
	}
	
	private void callServiceConsume( Messenger messenger )
	{
		DataService.getInstance().getInappConnection().consumePurchases(messenger);
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		Messenger messenger = null;
		
		String msg = intent.getStringExtra(KEY_JSONDATA);
		
		Bundle bundle = intent.getExtras();
		if( bundle.containsKey("messenger") )
		{
			messenger = (Messenger)bundle.get("messenger");
		}
			
		try
		{
			JSONObject jsobj = new JSONObject(msg);
			
			// A missing or non-integer type throws JSONException, which is printed, and no reply
			// is sent; the same happens when a purchase request has no sku.
			int serviceType = jsobj.getInt(KEY_JSONTYPE);
			
			if( DataService.getInstance().getInappConnection() != null )
			{
				if( DataService.getInstance().getInappConnection().isBillingSupported() )
				{
					// Types not listed here do nothing and send no reply.
					switch( serviceType )
					{
						case INAPPTYPE_SUPPORTED:
							callServiceSupported();
							break;
						case INAPPTYPE_STARTPURCHASE:
							{
								String product = jsobj.getString(KEY_JSONSKU);
								callServicePurchase(messenger, product);
							}
							break;
						case INAPPTYPE_GETPURCHASES:
							callServiceGetPurchases(messenger);
							break;
						case INAPPTYPE_SKUDETAILS:
							callServiceGetSkus();
							break;
						case INAPPTYPE_CONSUME:
							callServiceConsume(messenger);
							break;
					}
				}
				else
				{
					DataService.getInstance().getInappConnection().sendMessageToActivity(messenger, serviceType, InappConnection.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
}
