/*
 * Holds the Play billing service binder between onServiceConnected and onServiceDisconnected and
 * wraps its calls for InappService. Each call that answers the activity goes through
 * sendMessageToActivity, which puts the billing response code in the message's what field, the
 * request type in arg1 and any result bundle as data. mService is volatile so a binder set by the
 * connection callbacks is seen by InappService's worker thread; every request method except
 * isBillingSupported uses it without a null check, and InappService calls isBillingSupported
 * first.
 */
package zalvenor.xmaslist;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import zalvenor.xmasdb.model.DataService;

import java.util.ArrayList;
import java.util.Arrays;

public class InappConnection implements ServiceConnection {
    
	final static public int REQUEST_PURCHASE = 813614;
	/**
	 * -1 is what getResponseFromBundle returns for a code of unknown type; the others are compared
	 * with codes returned by the billing service.
	 */
	final static public int BILLING_RESPONSE_UNDEFINED = -1;
	final static public int BILLING_RESPONSE_RESULT_OK = 0;
	final static public int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	final static public int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	final static public int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	final static public int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
	final static public int BILLING_RESPONSE_RESULT_ERROR = 6;
	final static public int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	final static public int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	final static public int BILLING_SUPPORTED = 0;
	
	/**
	 * Key under which getPurchases puts one purchase's data string in the reply bundle.
	 */
	final static public String MSG_KEY_PURCHASEDATA = "pdata";
	
	/**
	 * Null until connected and again after a disconnect; isDisconnected reports exactly that.
	 */
	volatile IInAppBillingService 	mService;
	
	
	String packageName;
	
	public InappConnection(String packagename)
	{
		packageName = packagename;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		mService = IInAppBillingService.Stub.asInterface(service);				
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		mService = null;				
	}
	
	public boolean isDisconnected()
	{
		return mService == null;
	}
	
	public boolean isBillingSupported()
	{
		if( mService != null )
		{
			try
			{
				// Only a response of 0 counts as supported; no binder or a RemoteException also
				// gives false.
				int response = mService.isBillingSupported(3, packageName, "inapp");
				
				if( response == 0 )
					return true;  
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}		
		}
		
		return false;
	}
	
	private int getResponseFromBundle( Bundle bundle ) {
	    // A missing code counts as OK, an Integer is used as is, a Long is cast down to int, and
	    // any other type gives -1; for example Long 7 gives 7.
	    Object code = bundle.get("RESPONSE_CODE");
	    if (code == null) {
	        return BILLING_RESPONSE_RESULT_OK;
	    } else if (code instanceof Integer) {
	        return ((Integer) code).intValue();
	    } else if (code instanceof Long) {
	        return (int) ((Long) code).longValue();
	    } else {
	        return BILLING_RESPONSE_UNDEFINED;
	    }
	}	
	
	public void sendPurchaseRequest(Messenger messenger, String sku )
	{
		try
		{
			Bundle buyIntent = mService.getBuyIntent(3, packageName, sku, "inapp", "zalvenor2");
			
			// On OK the whole buy-intent bundle goes to the activity as data; on any other code
			// only the code is sent, and a RemoteException sends nothing.
			int reponseCode = getResponseFromBundle(buyIntent);
			
			if( reponseCode == BILLING_RESPONSE_RESULT_OK )
				sendMessageToActivity(messenger, InappService.INAPPTYPE_STARTPURCHASE, BILLING_RESPONSE_RESULT_OK, buyIntent);
			else
				sendMessageToActivity(messenger, InappService.INAPPTYPE_STARTPURCHASE, reponseCode, null);
		}
		catch (RemoteException e) 
		{
			e.printStackTrace();
		}
	}
	
	public void getPurchases(Messenger messenger)
	{
		try
		{
			Bundle ownedItems = mService.getPurchases(3, packageName, "inapp",null);
			
			// Bundle.getInt gives 0 for a missing key, so a reply with no code is read as success,
			// as getResponseFromBundle does.
			int response = ownedItems.getInt("RESPONSE_CODE");
			if (response==0) 
			{
				// For the moment has only one
				
				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			    // The signature list is only logged.
			    ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");

			    if( signatureList != null )
			    {		    	
			    	Log.i("ZalvenorLog", "getPurchases with signature");
			    }
			    else
			    {
			    	Log.i("ZalvenorLog", "getPurchases with not signature");
			    }


			    // Only the first purchase is forwarded, under MSG_KEY_PURCHASEDATA; a nonzero code
			    // or an empty list sends no reply.
			    if( (purchaseDataList != null) && ( purchaseDataList.size() > 0) )
			    {
			    	String purchaseData = purchaseDataList.get(0);
			    	Bundle data = new Bundle();
			    	data.putString(MSG_KEY_PURCHASEDATA, purchaseData);
			    	
			    	sendMessageToActivity(messenger, InappService.INAPPTYPE_GETPURCHASES, BILLING_RESPONSE_RESULT_OK, data);
			    }
			}
			
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}
	
	public void getItemList()
	{
		try
		{
			Bundle querySkus = new Bundle();
			querySkus.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(Arrays.asList(new String[] { "zalvenor.xmaslist.advanced" })));
			
			Bundle skuItems = mService.getSkuDetails(3, packageName, "inapp", querySkus);			
			
			int response = skuItems.getInt("RESPONSE_CODE");
			
			if (response==0) 
			{
				ArrayList<String> skus = skuItems.getStringArrayList("DETAILS_LIST");
				
				for( int i = 0; i < skus.size(); i++ )
				{
					
				}
			}
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}
	
	public void consumePurchases( Messenger messenger)
	{
		try {
			// Consumes the token of DataService's last purchase and forwards the raw response
			// code, whatever it is.
			int response = mService.consumePurchase(3, packageName, DataService.getInstance().getLastPurchased().getToken() );
			
			sendMessageToActivity(messenger, InappService.INAPPTYPE_CONSUME, response, null);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
	}
	
	public void sendMessageToActivity(Messenger messenger, int serviceType, int message, Bundle data)
	{
		if( messenger != null )
		{
			try {
				// For example a cancelled purchase arrives as what 1 with arg1
				// INAPPTYPE_STARTPURCHASE; a null messenger means no reply at all.
				Message msg = Message.obtain(null, message, serviceType, 0 );
				if( data != null )
					msg.setData(data);
				
				messenger.send(msg);
			}
			catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
