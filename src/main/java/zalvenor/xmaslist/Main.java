/*
 * Runs the main gift-list screen. It opens the database through the shared DataService singleton
 * and puts the screen behind a password dialog. Menu and dialog choices become reloads that run
 * through DbTask callbacks and end in refreshList, which redraws the meter, the indicator icons
 * and both list fragments. Most actions first store their target in DataService (current recipient
 * or gift, option index, ServiceAction) before opening another activity or dialog, so those
 * singleton fields are the state shared between steps. Purchase requests go to a service started
 * with mMessenger, whose replies arrive in MessageHandler; scanned barcodes return through
 * onActivityResult and feed findByUPCTask.
 */
package zalvenor.xmaslist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import zalvenor.barcode.CaptureActivity;
import zalvenor.barcode.utils.BarcodeUtils;
import zalvenor.barcode.utils.UPCHandler;
import zalvenor.barcode.utils.UPCHandlerGoogle;
import zalvenor.inapp.Purchase;
import zalvenor.util.InAppUtils;
import zalvenor.xmasdb.model.DataService;
import zalvenor.xmasdb.model.Filter;
import zalvenor.xmasdb.model.ServiceAction;
import zalvenor.xmasdb.model.SortRecipient;
import zalvenor.xmasdb.model.Summary;
import zalvenor.xmasdb.model.UPCProduct;
import zalvenor.xmaslegacy.Gift;
import zalvenor.xmaslegacy.Recipient;
import zalvenor.xmaslegacy.XmasList;
import zalvenor.xmasservice.ServiceUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xml.sax.SAXException;

/**
 * The accelerometer listener is registered in onResume and unregistered in onPause, so
 * onSensorChanged fires only while the screen is in front, and stops early once a shake has been
 * handled.
 */
public class Main extends Activity implements SensorEventListener {

	final Handler handler = new Handler();

	/**
	 * onSaveInstanceState stores the login flag under this key. onCreate reads it back, so a
	 * recreated activity keeps an existing login, while a start with no saved state clears the
	 * flag.
	 */
	private static final String SAVEINSTANCE_KEY_AUTENTICATED = "authenticated";

	/**
	 * These values are compared against the position read from DataService.getOptionSelected in
	 * callOptionItemSelected, so they must stay in step with the order of entries offered by the
	 * options list screen.
	 */
	private static final int MNU_ACTIONBAR_ALL = 0;
	private static final int MNU_ACTIONBAR_SUMMARY = 1;
	private static final int MNU_ACTIONBAR_FILTER = 2;
	private static final int MNU_ACTIONBAR_SORT = 3;
	private static final int MNU_ACTIONBAR_LEFTTOSHOP = 4;

	Context mContext;
    /**
     * This wraps a MessageHandler and is attached to the service intents under the "messenger"
     * extra, so the purchase service can post its replies back to this activity.
     */
    Messenger mMessenger;

    /**
     * scannerLimit uses a strict greater-than against this value: a count of 60 scans in the last
     * hour still allows a lookup, and 61 blocks it.
     */
    public static int SCANNER_MAX_HOUR_LIMIT = 60;

	AlertDialog mnuRecipientDialog;
	AlertDialog setCategoryDialog;
    AlertDialog setPasswordDialog;
    AlertDialog entryPasswordDialog;
	EditText categoryDialogText;
    EditText passwordDialogText;
    EditText passwordcheckDialogText;
    EditText passwordemailDialogText;
    EditText entryPasswordDialogText;
    ImageView meterView;
    /**
     * Counts failed attempts in the login dialog. It is reset to zero only when that dialog is
     * built in onCreate, so attempts add up across resumes of the same activity instance.
     */
    int passwordCount;
	AlertDialog mnuGiftDialog;
	AlertDialog mnuSortDialog;
	AlertDialog mnuFilterDialog;
	AlertDialog categoriesDialog;
	AlertDialog agerangesDialog;
	/**
	 * These hold the check state of the two multi-choice filter dialogs. Their click listeners
	 * write into the arrays and callFilter reads them. Each array is replaced whenever its dialog
	 * is rebuilt, so its length follows the current number of categories or age ranges.
	 */
	boolean[] categoriesSelect;
	boolean[] agerangesSelect;
    /**
     * Counts how many resumes have shown the intro toast. onCreate resets it, so the limit of five
     * applies per activity instance.
     */
    int snowballCount;
/////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mContext = this;
        // Replies from the purchase service reach MessageHandler through this Messenger. The
        // handler holds the activity only weakly.
        mMessenger = new Messenger(new MessageHandler(this));

        // The database has to be started and its constants loaded before any other DataService
        // query, including the dialog builders below that read the category names.
        DataService.getInstance().startDatabase(mContext);
        DataService.getInstance().DBLoadAllConstants();

        // With no saved state the login flag is always cleared. With saved state it is cleared
        // only if the saved value is false; a saved true leaves the singleton's current flag
        // untouched.
        if (savedInstanceState!=null){
            boolean ret = savedInstanceState.getBoolean(SAVEINSTANCE_KEY_AUTENTICATED,false);
            if (!ret){
                DataService.getInstance().setAuthenticated(false);
            }
        }else{
            DataService.getInstance().setAuthenticated(false);
        }

		// All dialogs are built once here. onResume may show entryPasswordDialog immediately, so
		// they must exist before the first resume.
		createMnuRecipientDialog();
		createMnuGiftDialog();
		createMnuSortDialog();
		createMnuFilterDialog();
		createAgerangeDialog();
		createCategoryDialog();
        createSetPasswordDialog();
        createSetCategoryDialog();
        createEntryPasswordDialog();

        //////////////////////////Inapp ///////////////////////////////
        InappConnection inappConn = new InappConnection(this.getPackageName());

        // A bind failure is only logged. The connection is still stored in DataService, and
        // onDestroy catches any exception from unbinding it.
        boolean ret = this.bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), inappConn, Context.BIND_AUTO_CREATE);
        if (!ret){
            Log.e("ZalvenorLog", "Error Binding Inapp connection");
        }
        DataService.getInstance().setInappConnection(inappConn);

        // Call in background getPurchases
        Intent msgIntent = InAppUtils.getServiceIntentForGetPurchases(this);
        // The service's reply arrives in MessageHandler; an arg1 of 2 with what 0 carries purchase
        // data that is registered through InAppUtils.
        msgIntent.putExtra("messenger", mMessenger);
        this.startService(msgIntent);

        //////////////////////////////////////////////////////////////
		// Initialization Task
        DbTask dbtask = new DbTask( new DbCallback() {

            @Override
            public boolean backgroundCall() {
                DataService.getInstance().DBLoadAllRecipients();
                return true;
            }

            @Override
            public void postExecuteCall(boolean result) {
                refreshList();
            }
        },mContext);
        dbtask.execute();

        // Each new activity instance starts with no last purchase and with the intro-toast counter
        // at zero.
        DataService.getInstance().setLastPurchased(null);
        snowballCount = 0;
	}


    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override
    protected void onPause(){
        // Unregistering here pairs with the registration in onResume, so the sensor stops
        // delivering events while the screen is not in front.
        SensorManager sm = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        sm.unregisterListener(this);
        super.onPause();
    }

    @Override
    protected void onResume(){
        super.onResume();

        ////////// Legacy file /////////////////////////
        if (hasLegacyFile()){
            new LoadLegacyListTask().execute();
        }

        //////////////// Init AsyncTask //////////

        (new initAsyncTask()).execute();

        //////////////// Autentication Dialog ///////////
        if (!DataService.getInstance().isAuthenticated()) {
            entryPasswordDialog.show();
        } else {
            refreshList();
        }

        SensorManager sm = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
        sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);

        // The intro toast shows on the first five resumes of this instance; the sixth and later
        // resumes skip it.
        if (snowballCount<5){
            Toast.makeText(this, R.string.snowball_intro, Toast.LENGTH_SHORT).show();
            snowballCount++;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This request code matches the one passed in callBarcodeScanner. An OK result with no
        // BARCODE_KEY extra does nothing, and any other result code shows the empty-code toast.
        if (requestCode == 195543262){
            if (resultCode == RESULT_OK) {
                String upc = data.getStringExtra("BARCODE_KEY");
                if(upc!=null){
                    Toast.makeText(this, upc, Toast.LENGTH_SHORT).show();
                    (new findByUPCTask()).execute(upc);
                }
            }else{
                Toast.makeText(this, R.string.msg_empty_code, Toast.LENGTH_SHORT).show();
            }
        }else if (requestCode == OptionsListActivity.REQUEST_CODE){
            if (resultCode ==RESULT_OK) {
                // The options screen leaves its chosen position in DataService, and this call acts
                // on it.
                callOptionItemSelected(DataService.getInstance().getOptionSelected());
            }
        } else if (resultCode == RESULT_OK && requestCode == 813614){
            InAppUtils.handleActivityResult(this, data);
        }
    }

    @Override
    protected void onDestroy(){
        InappConnection inappConn = DataService.getInstance().getInappConnection();
        // Unbinding is wrapped because the connection may never have been bound, for example when
        // bindService returned false in onCreate.
        try {
            unbindService(inappConn);
        }catch(Exception e){
            Log.e("ZalvenorLog", "Error unbiding inapp service");
        }
        DataService.getInstance().setInappConnection(null);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        // This is read back in onCreate when the activity is recreated.
        outState.putBoolean(SAVEINSTANCE_KEY_AUTENTICATED, DataService.getInstance().isAuthenticated());
        super.onSaveInstanceState(outState);
    }

/////////////////////////////////////////////////////////////
//////

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int menuid = item.getItemId();
		// Several entries are gated on isAdvancedFeatures. The purchase entry is refused once the
		// package is owned, while email and clear-list are refused until it is owned.
		switch (menuid) {
		case R.id.action_addrecipient:
			callShowRecipient(ServiceAction.ADD_RECIPIENT);
            break;
        case R.id.action_tools:
            callMenuOptions();
            break;
        case R.id.action_purchase:
        	if (!isAdvancedFeatures()){
        		callPurchaseService();
        	}else{
        		Toast.makeText(mContext, "You already bought the Advanced Package", Toast.LENGTH_SHORT).show();
        	}
            break;
        case R.id.action_share:
        	callShareIntent();
            break;
        case R.id.action_editcategories:
        	showMnuEditCategoryComboDialog();
            break;
        case R.id.action_emaillist:
        	if (!isAdvancedFeatures()){
        		Toast.makeText(mContext, R.string.msg_must_buy, Toast.LENGTH_SHORT).show();
        	}else{
        		callEmailOption();
        	}
            break;
        case R.id.action_clearlist:
	    	if (!isAdvancedFeatures()){
	    		Toast.makeText(mContext, R.string.msg_must_buy, Toast.LENGTH_SHORT).show();
	    	}else{
	    		callClearAll();
	    	}
            break;
        case R.id.action_setpassword:
            setPasswordDialog.show();
            break;
        case R.id.action_logout:
            callLogout();
            break;
        case R.id.action_help:
            callHelp();
            break;
        default:
        	break;
        }
		return true;
	}


/////////////////////////////////////////////////////////////

	public void refreshList() {

        ImageView iv = (ImageView) findViewById(R.id.santameterview);
		Summary summary = DataService.getInstance().getSummary();
		// The meter image is driven by its level, taken from the summary's meter value.
		iv.setImageLevel(summary.getMeter());
    
        iv = (ImageView) findViewById(R.id.imagefilter);
        if (DataService.getInstance().isFilteredList()){
            iv.setVisibility(View.VISIBLE);
        }else{
            iv.setVisibility(View.INVISIBLE);
        }

        iv = (ImageView) findViewById(R.id.imagepurchase);
        if (isAdvancedFeatures()){
            iv.setVisibility(View.VISIBLE);
        }else{
            iv.setVisibility(View.INVISIBLE);
        }

		// Either fragment may be absent from the current layout, so each reload is skipped when
		// findFragmentById returns null.
		MainListFragment mainFrag = (MainListFragment) getFragmentManager().findFragmentById(R.id.recipientlist_frag);
		if (mainFrag != null){
			mainFrag.reload();
		}
		SummaryFragment summaryFragment =  (SummaryFragment) getFragmentManager().findFragmentById(R.id.summarymain_frag);
		if (summaryFragment != null){
			summaryFragment.reload();
		}
		
	}
//////
	public void callShowRecipient(ServiceAction action){
		// The action is handed to RecipientActivity through the DataService singleton rather than
		// through the intent.
		DataService.getInstance().setAction(action);
		Intent intent = new Intent(this, RecipientActivity.class);
		startActivity(intent);
	}
//////
	public void callShowGift(ServiceAction action) {
        // As for recipients, the action goes through DataService. GiftEntryFragment.jsgift is set
        // to null before every gift screen opens.
        DataService.getInstance().setAction(action);
        GiftEntryFragment.jsgift = null;
		Intent intent = new Intent(this, GiftActivity.class);
		startActivity(intent);
	}
//////
	public void callShowSummary() {
		Intent intent = new Intent(this, SummaryActivity.class);
		startActivity(intent);
	}
//////
	public void callDeleteRecipient(){

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		
		// The title reads the current recipient when the dialog is built, but the background step
		// reads it again when it runs. The list is reloaded in full because a recipient row
		// disappears.
		builder.setTitle("Do you want to delete the recipient: "+ DataService.getInstance().getCurrentRecipient().getName());
		builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				DbTask dbtask = new DbTask(new DbCallback() {

					@Override
					public boolean backgroundCall() {
						DataService.getInstance().DBRemoveRecipient(DataService.getInstance().getCurrentRecipient());
						DataService.getInstance().DBLoadAllRecipients();
						return true;
					}

					@Override
					public void postExecuteCall(boolean result) {
						refreshList();
					}}, mContext);

				dbtask.execute();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// User cancelled the dialog
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
//////
	public void callDeleteGift(){

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		
		builder.setTitle("Do you want to delete the gift: "+ DataService.getInstance().getCurrentGift().getName());
		builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				DbTask dbtask = new DbTask(new DbCallback() {

					@Override
					public boolean backgroundCall() {
						// Only the current recipient's gifts are reloaded after the removal, not
						// the whole recipient list.
						DataService.getInstance().DBRemoveGift(DataService.getInstance().getCurrentGift());
						DataService.getInstance().DBLoadGiftsToRecipient(DataService.getInstance().getCurrentRecipient());
						return true;
					}

					@Override
					public void postExecuteCall(boolean result) {
						refreshList();
					}}, mContext);

				dbtask.execute();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// User cancelled the dialog
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
//////
	public void callClearGiftsForRecipient(){

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		
		builder.setTitle("Do you want to clear gifts for recipient: "+ DataService.getInstance().getCurrentRecipient().getName());
		builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				DbTask dbtask = new DbTask(new DbCallback() {

					@Override
					public boolean backgroundCall() {
						// This removes every gift of the current recipient, then reloads that
						// recipient's gifts so the list and the meter reflect the empty set.
						DataService.getInstance().DBRemoveAllGiftForRecipient(DataService.getInstance().getCurrentRecipient());
						DataService.getInstance().DBLoadGiftsToRecipient(DataService.getInstance().getCurrentRecipient());
						return true;
					}

					@Override
					public void postExecuteCall(boolean result) {
						refreshList();
					}}, mContext);

				dbtask.execute();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// User cancelled the dialog
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

//////
	public void  callLoadRecipientsAll(){

        DbTask dbtask = new DbTask( new DbCallback() {

            @Override
            public boolean backgroundCall() {
            	DataService.getInstance().DBLoadAllRecipients();
                return true;
            }

            @Override
            public void postExecuteCall(boolean result) {
                refreshList();
            }
        },mContext);
        dbtask.execute();
	}
//////
	public void callLoadLeftToShop(){

        DbTask dbtask = new DbTask( new DbCallback() {

            @Override
            public boolean backgroundCall() {
        		Filter filter = new Filter();
        		// The subquery collects recipients that have at least one gift with READY above
        		// zero. Excluding them leaves recipients with no ready gift, including those with
        		// no gifts at all.
        		filter.setWhereClause("_ID NOT IN (SELECT DISTINCT RECIPIENT FROM GIFT WHERE READY > 0)");
        		DataService.getInstance().DBLoadFilterRecipients(filter);
                return true;
            }

            @Override
            public void postExecuteCall(boolean result) {
                refreshList();
            }
        },mContext);
        dbtask.execute();
	}
//////
	public void callBarcodeScanner() {
        Intent intent = new Intent(this, CaptureActivity.class);
        // onActivityResult matches this request code to read the scanned code.
        startActivityForResult(intent, 195543262);

	}
//////
	public void callClearAll(){

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		
		builder.setTitle("Do you want to clear recipients and gifts?");
		builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				DbTask dbtask = new DbTask(new DbCallback() {

					@Override
					public boolean backgroundCall() {
						// Everything is cleared before the reload, so the list redraws empty.
						DataService.getInstance().DBClearAll();
			    		DataService.getInstance().DBLoadAllRecipients();
						return true;
					}

					@Override
					public void postExecuteCall(boolean result) {
						refreshList();
					}}, mContext);

				dbtask.execute();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// User cancelled the dialog
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
//////
    public boolean scannerLimit(){
        // Returns true when the last-hour scan count exceeds SCANNER_MAX_HOUR_LIMIT. findByUPCTask
        // checks this before every lookup.
        int count = DataService.getInstance().DBCountLastHourScanners ();
        return count > SCANNER_MAX_HOUR_LIMIT;
    }
//////
	public void callShareIntent() {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		// The share text carries the app's store page link built from this package name.
		String shareBody = "Check this Christmas List app https://play.google.com/store/apps/details?id=" +this.getPackageName();
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Christmas Gift List App");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}
//////
    public void callEmailIntent(){
    	// The CSV is written to shared external storage, so the screen only toasts the
    	// unmounted-storage message when no medium is mounted.
    	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

    	    File root = Environment.getExternalStorageDirectory();
    		try {
    			// This uses a fixed file name in the storage root. FileWriter without append
    			// truncates it, so each export replaces the last one. An IOException is only
    			// printed and no chooser opens.
    			File outfile = new File(root, "iwuanaxmas.csv");
    			
    			FileWriter fw = new FileWriter(outfile.getAbsoluteFile());
    	        BufferedWriter bw = new BufferedWriter(fw);
    	        bw.write(DataService.getInstance().getPrintedList());
    	        Uri uri = Uri.fromFile(outfile);
    	        // close flushes the buffered text, so the file is complete before the chooser
    	        // hands its Uri to the mail app.
    	        bw.close();
    	        
    	        Intent emailIntent = new Intent(Intent.ACTION_SEND);
    			emailIntent.setType("text/plain");
    			String shareBody = "Christmas List is attached";
    			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Christmas Gift List App");
    			emailIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
    			emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
    			startActivity(Intent.createChooser(emailIntent, "Send mail..."));

    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    		
    	}else{
    		Toast.makeText(mContext, R.string.msg_unmount_usb, Toast.LENGTH_SHORT).show();
    	}

    }
/////////
    public void  callEmailOption(){

        DbTask dbtask = new DbTask( new DbCallback() {

            @Override
            public boolean backgroundCall() {
        		// Builds the printed list inside DataService. postExecuteCall then reads it
        		// through getPrintedList in callEmailIntent, so the order of these two steps
        		// matters.
        		DataService.getInstance().DBGetPrintedList();
        		Log.i("ZalvenorLog", DataService.getInstance().getPrintedList());
                return true;
            }

            @Override
            public void postExecuteCall(boolean result) {
                callEmailIntent();
            }
        },mContext);
        dbtask.execute();
	}
//////
    public void  callLogout(){
        // Clearing the flag before finishing makes the next launch ask for the password again.
        DataService.getInstance().setAuthenticated(false);
    	this.finish();
    }
/////////
    public void callPurchaseService(){
        // Add Purchase Service
        Intent msgIntent= InAppUtils.getServiceIntentForPurchase(this, "zalvenor.xmaslist.advanced");
        msgIntent.putExtra("messenger", mMessenger);
        this.startService(msgIntent);
    }
/////////
    public boolean isAdvancedFeatures(){
        SharedPreferences sharedPrefs = this.getSharedPreferences(this.getPackageName(), Context.MODE_PRIVATE);
        // The purchase state is stored as an int under the product id, and -1 is returned when it
        // is absent. Only 0 counts as owned, so a stored 1 or a missing entry both give false.
        int state = sharedPrefs.getInt("zalvenor.xmaslist.advanced", -1);
        return (state==0);
    }
//////
    public void callConsumePurchase(){
        Intent msgIntent = InAppUtils.getServiceIntentForConsumePurchases(this);
        // Unlike the purchase and query intents, no messenger extra is attached here.
        this.startService(msgIntent);
    }
////////
    public void callHelp(){
        Intent intent = new Intent(this, WebHelp.class);
        startActivity(intent);
    }
////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////
	private void callMenuRecipient(int item){
		// item is the row index from mnuRecipientDialog and is matched against the MNU_ constants
		// below.
		switch (item) {
		case MNU_EDITRECIPIENT:
			callShowRecipient(ServiceAction.EDIT_RECIPIENT);
			break;
		case MNU_ADDGIFT:
			callShowGift(ServiceAction.ADD_GIFT);
			break;
		case MNU_DELETERECIPIENT:
			callDeleteRecipient();
			break;
		case MNU_CLEARGIFTS:
			callClearGiftsForRecipient();
			break;
		case MNU_ADDGIFTBYBARCODE:
	    	// Barcode entry needs both the advanced package and an active network. The lookup goes
	    	// online unless the code is already cached.
	    	if (!isAdvancedFeatures()){
	    		Toast.makeText(mContext, R.string.msg_must_buy, Toast.LENGTH_SHORT).show();
	    	}else{
	    		if (isNetworkAvailable()){
	    			callBarcodeScanner();
	    		}else{
	    			Toast.makeText(mContext, mContext.getResources().getString(R.string.msg_internet_required), Toast.LENGTH_LONG).show();
	    		}
	    	}
	    	break;
		default:
			break;
		}
	}
///
	private static final int MNU_EDITRECIPIENT = 0;
	private static final int MNU_ADDGIFT = 1;
	private static final int MNU_DELETERECIPIENT = 2;
	private static final int MNU_CLEARGIFTS = 3;
	private static final int MNU_ADDGIFTBYBARCODE = 4;
	
	private void createMnuRecipientDialog(){

		// Row order here fixes the indices matched in callMenuRecipient, from edit at 0 to
		// add-by-barcode at 4.
		CharSequence[] items = {		mContext.getResources().getString(R.string.recipientoption0), 
										mContext.getResources().getString(R.string.recipientoption1), 
										mContext.getResources().getString(R.string.recipientoption2),
										mContext.getResources().getString(R.string.recipientoption3),
										mContext.getResources().getString(R.string.recipientoption4)
								};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.menu_title);
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	callMenuRecipient(item);
		    }
		});
		mnuRecipientDialog = builder.create();
	}
	//////
	public void showMnuRecipientDialog(){
		mnuRecipientDialog.show();
	}
	////////////////////////////////////////////////////////////////////////
	public void showMnuGiftDialog(){
		mnuGiftDialog.show();
	}
	////////////////////////////////////////////////////////////////////////
	public void callMnuGift(int item){
		// item is the row index from mnuGiftDialog: 0 edits and 1 deletes, matching the items
		// order in createMnuGiftDialog.
		switch (item) {
		case MNU_EDITGIFT:
			callShowGift(ServiceAction.EDIT_GIFT);
			break;
		case MNU_DELETEGIFT:
			callDeleteGift();
			break;
		default:
			break;
		}
	}
	///
	private static final int MNU_EDITGIFT = 0;
	private static final int MNU_DELETEGIFT = 1;

	public void createMnuGiftDialog(){

		CharSequence[] items = {		mContext.getResources().getString(R.string.edit_gift), 
										mContext.getResources().getString(R.string.del_gift)};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.menu_title);
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	callMnuGift(item);
		    }
		});
		mnuGiftDialog = builder.create();
	}

	////////////////////////////////////////////////////////////////////////
	public void callMnuSort(int item){
		// Each sort reloads the recipient list ordered by the matching SortRecipient value.
		// Without the advanced package only a toast is shown.
		if (!isAdvancedFeatures()){
			Toast.makeText(mContext, R.string.msg_must_buy, Toast.LENGTH_SHORT).show();
		}else{
			switch (item) {
			case MNU_SORTNAME:{
				DbTask dbtask = new DbTask(new DbCallback() {

					@Override
					public boolean backgroundCall() {
						DataService.getInstance().DBLoadSortRecipients(SortRecipient.NAME);
						return true;
					}

					@Override
					public void postExecuteCall(boolean result) {
						refreshList();
					}}, mContext);
				dbtask.execute();
			}
				break;
			case MNU_SORTAGE:{
				DbTask dbtask = new DbTask(new DbCallback() {

					@Override
					public boolean backgroundCall() {
						DataService.getInstance().DBLoadSortRecipients(SortRecipient.AGE);
						return true;
					}

					@Override
					public void postExecuteCall(boolean result) {
						refreshList();
					}}, mContext);
				dbtask.execute();
			}
				break;
			case MNU_SORTGIFT:{
				DbTask dbtask = new DbTask(new DbCallback() {

					@Override
					public boolean backgroundCall() {
						DataService.getInstance().DBLoadSortRecipients(SortRecipient.GIFT);
						return true;
					}

					@Override
					public void postExecuteCall(boolean result) {
						refreshList();
					}}, mContext);
				dbtask.execute();
			}
				break;
			default:
				break;
			}
		}
	}
	///
		private static final int MNU_SORTNAME = 0;
		private static final int MNU_SORTAGE = 1;
		private static final int MNU_SORTGIFT = 2;

		public void createMnuSortDialog(){

			// The rows map to MNU_SORTNAME, MNU_SORTAGE and MNU_SORTGIFT by position.
			CharSequence[] items = {		mContext.getResources().getString(R.string.sort_name), 
											mContext.getResources().getString(R.string.sort_age),
			                                mContext.getResources().getString(R.string.sort_gift)};
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.sort);
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	callMnuSort(item);
			    }
			});
			mnuSortDialog = builder.create();
		}

		public void createMnuFilterDialog(){

			CharSequence[] items = {		mContext.getResources().getString(R.string.filter_category), 
											mContext.getResources().getString(R.string.filter_agerange)};
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.filter);
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	callMnuFilter(item);
			    }
			});
			mnuFilterDialog = builder.create();
		}
		
		public void callMnuFilter(int item) {
			// Choice 0 rebuilds the category dialog on each use, so renamed categories appear and
			// the selection starts fully checked. Choice 1 reuses the age-range dialog and checks
			// every row in its list view.
			switch (item) {
			case 0:
				createCategoryDialog();
				categoriesDialog.show();
				break;
			case 1:
				
				int i;
				for(i = 0; i < agerangesDialog.getListView().getCount(); i++) {
				    agerangesDialog.getListView().setItemChecked(i, true);
				}
				agerangesDialog.show();
				break;
			default:
				break;
			}
		}
		
		public void callDialogEditCategory(int item){
			// item is the row chosen in showMnuEditCategoryComboDialog, which has already stored
			// the same index with setOptionSelected for the Save handler.
			String[] categories = DataService.getInstance().getCategories(this);
			categoryDialogText.setText(categories[item]);
			setCategoryDialog.show();
		}
		
		public void callSendEmailPassword(){
			   
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
  
			emailIntent.setType("plain/text");   
			// The mail is prefilled with the stored address as recipient and the stored password
			// in the body, and is handed to whatever app accepts the send intent.
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{DataService.getInstance().getEmail()});    
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getResources().getString(R.string.mail_subject));  
			emailIntent.putExtra(Intent.EXTRA_TEXT, mContext.getResources().getString(R.string.mail_text_pwd)+"\n"+DataService.getInstance().getPassword());   
			mContext.startActivity(emailIntent);   
			
		}

		
		//////
		public void createCategoryDialog() {
			
			String[] categories = DataService.getInstance().getCategories(this);

			// The selection array is rebuilt with one flag per category, all true, so a new dialog
			// forgets earlier unchecks.
			categoriesSelect = new boolean[categories.length];
			Arrays.fill(categoriesSelect, true);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.filter_category);
			builder.setMultiChoiceItems(categories, categoriesSelect, new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					categoriesSelect[which] = isChecked;
				}
			});
			builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					callFilter();
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});

			categoriesDialog = builder.create();
		}
		//////
		public void createAgerangeDialog() {

			String[] ageranges = ServiceUtils.getAgeRanges(this);

			// One flag per age range, all initially checked, is shared with the dialog so
			// callFilter sees the same values.
			agerangesSelect = new boolean[ageranges.length];
			Arrays.fill(agerangesSelect, true);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.filter_agerange);
			builder.setMultiChoiceItems(ageranges, agerangesSelect, new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					agerangesSelect[which] = isChecked;
				}
			});
			builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					callFilter();
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});

			agerangesDialog = builder.create();
		}
		//////
		public void  callFilter(){
			if (isAdvancedFeatures()){
				// Indices of checked rows become the filter lists. For example, with categories 0
				// to 4 and only 2 unchecked, the categories are [0, 1, 3, 4]. When nothing is
				// checked, the setter is not called and that part of the filter stays unset.
				final Filter filter = new Filter();
				
				ArrayList<Integer> list = new ArrayList<Integer>();
				
				int i;
				for(i = 0;i<categoriesSelect.length; i++){
					if (categoriesSelect[i]){
						list.add(i);
					}
				}
				if (list.size()>0){
					Integer[] values = new Integer[list.size()];
					list.toArray(values);
					filter.setCategories(values);
				}

				list.clear();
				for(i = 0;i<agerangesSelect.length; i++){
					if (agerangesSelect[i]){
						list.add(i);
					}
				}
				if (list.size()>0){
					Integer[] values = new Integer[list.size()];
					list.toArray(values);
					filter.setAgeranges(values);
				}
				
		        DbTask dbtask = new DbTask( new DbCallback() {

		            @Override
		            public boolean backgroundCall() {
		    			DataService.getInstance().DBLoadFilterRecipients(filter);
		                return true;
		            }

		            @Override
		            public void postExecuteCall(boolean result) {
		                refreshList();
		            }
		        },mContext);
		        dbtask.execute();
				
			}else{
				Toast.makeText(mContext, R.string.msg_must_buy, Toast.LENGTH_SHORT).show();
			}
		}
		// option menu
		public void showMnuEditCategoryComboDialog(){
			// The chosen index is saved with setOptionSelected, and the category Save handler
			// reads it back. The same DataService slot is also used by the options list flow.
			String[] categories = DataService.getInstance().getCategories(this);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle(R.string.menu_title);
			builder.setItems(categories, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	DataService.getInstance().setOptionSelected(item);
			    	callDialogEditCategory(item);
			    }
			});
			AlertDialog mnuEditCategoryDialog = builder.create();
			mnuEditCategoryDialog.show();
		}

        public void createSetPasswordDialog(){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            LayoutInflater factory = getLayoutInflater();
            
            View textEntryView = factory.inflate(R.layout.dialogpassword, null);

            passwordDialogText = (EditText) textEntryView.findViewById(R.id.passwordtext1);
            passwordcheckDialogText = (EditText) textEntryView.findViewById(R.id.passwordtext2);
            passwordemailDialogText = (EditText) textEntryView.findViewById(R.id.emailtext);

            builder.setView(textEntryView)
                   .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                       	 if (!isAdvancedFeatures()){
                       		Toast.makeText(mContext, R.string.msg_must_buy, Toast.LENGTH_SHORT).show();
                       	 }else{
	                         final String pwd = passwordDialogText.getText().toString();
	                         final String pwdCheck = passwordcheckDialogText.getText().toString();
	                         final String email = passwordemailDialogText.getText().toString();
	                         // Checks run in order. A password of "ab" fails the length check.
	                         // "abc" with a check of "abd" fails the match. An empty password with
	                         // an empty check passes every check, because the email rule only
	                         // applies when a password is given, and it is saved empty.
	                         if ((pwd.length()<3) && (pwd.length()!=0)){
	                        	Toast.makeText(mContext, R.string.msg_min_pwd, Toast.LENGTH_LONG).show();
	                         }else if (!pwd.equals(pwdCheck)){
	                         	Toast.makeText(mContext, R.string.msg_dif_pwd, Toast.LENGTH_LONG).show();
	                         }else if ((email.length()<3) && (pwd.length()!=0)){
	                          	Toast.makeText(mContext, R.string.msg_email_pwd, Toast.LENGTH_LONG).show();
	                         }else{
	     		        		DbTask dbtask = new DbTask( new DbCallback() {
	
	     		                    @Override
	     		                    public boolean backgroundCall() {
	     		                		// The new password is saved together with the email, then
	     		                		// authenticated at once so the current session stays
	     		                		// logged in.
	     		                		DataService.getInstance().DBSavePassword(pwd, email);
	     		                		DataService.getInstance().authenticate(pwd);
		     					 		return true;
	     		                    }
	
	     		                    @Override
	     		                    public void postExecuteCall(boolean result) {
	     		                		refreshList();
	     		                		try {
	     		                			// After saving, a password that is reported as enabled
	     		                			// opens the mail with the password, and any other
	     		                			// outcome shows the disabled toast. Exceptions from
	     		                			// starting the mail activity are caught and printed.
	     		                			if (DataService.getInstance().isPasswordEnabled()){
	     		                				// password entered.
	     		                				callSendEmailPassword();
	     		                			}else{
		         		                		Toast.makeText(mContext, R.string.msg_disabled_pwd, Toast.LENGTH_LONG).show();
	     		                			}
	     		                		}catch(Exception e){
	     		                			e.printStackTrace();
	     		                		}
	     		                    }
	     		                },mContext);
	     				        dbtask.execute();
	                         }
                       	 }
                       }
                   })
                   .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                    	   
                       }
                   });      
            setPasswordDialog = builder.create();

        }
        
        
        public void createSetCategoryDialog(){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            LayoutInflater factory = getLayoutInflater();
            
            View textEntryView = factory.inflate(R.layout.dialogcategory, null);

            categoryDialogText = (EditText) textEntryView.findViewById(R.id.categorytext1);

            builder.setView(textEntryView)
                   .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                       	if (!isAdvancedFeatures()){
                       		Toast.makeText(mContext, R.string.msg_must_buy, Toast.LENGTH_SHORT).show();
                       	}else{
	                         final String value = categoryDialogText.getText().toString();
	                         // An empty name is ignored without a message. Otherwise the name is
	                         // saved at the index stored by showMnuEditCategoryComboDialog.
	                         if (value.length()>0){
	     		        		DbTask dbtask = new DbTask( new DbCallback() {
	
	     		                    @Override
	     		                    public boolean backgroundCall() {
	     		                		DataService.getInstance().DBSaveCategory(DataService.getInstance().getOptionSelected(),value);
	     		                        return true;
	     		                    }
	
	     		                    @Override
	     		                    public void postExecuteCall(boolean result) {
	     		                		refreshList();
	     		                    }
	     		                },mContext);
	     				        dbtask.execute();
	                         }
                       	}
                       }
                   })
                   .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                    	   
                       }
                   });      
            setCategoryDialog = builder.create();

        }

        public void createEntryPasswordDialog(){
        	
        	// The attempt counter starts at zero only here, when the dialog is built in onCreate.
        	passwordCount = 0;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setTitle("Log In");
            
            LayoutInflater factory = getLayoutInflater();
            
            View entryView = factory.inflate(R.layout.entrypassword, null);

            entryPasswordDialogText = (EditText) entryView.findViewById(R.id.entrypasswordtext1);
            
            Button button = (Button) entryView.findViewById(R.id.buttonentry);
            
            button.setOnClickListener(new View.OnClickListener() {
                
    	        public void onClick(View v) {
                	// Attempts one to three that fail clear the field and toast. A fourth failure
                	// (count 4 > 3) dismisses the dialog and finishes the activity.
                	passwordCount++;
                	if (DataService.getInstance().authenticate(entryPasswordDialogText.getText().toString())){
                		refreshList();
                		entryPasswordDialog.dismiss();
                	}else{
                		if (passwordCount>3){
                			entryPasswordDialog.dismiss();
                			finish();
                		}else{
                			entryPasswordDialogText.setText("");
                			Toast.makeText(mContext, R.string.msg_wrong_pwd, Toast.LENGTH_SHORT).show();
                		}
                	}
                }
            });
            builder.setView(entryView);
            entryPasswordDialog = builder.create();
            // Any dismissal, including back, finishes the activity unless isAuthenticated reports
            // true. A successful authenticate call therefore has to leave that flag set before the
            // button's dismiss runs.
            entryPasswordDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                @Override public void onDismiss(DialogInterface dialog) {
                	if (!DataService.getInstance().isAuthenticated()){
                		finish();
                	}
                }
            });
        }

		/////////////////////////////////////////////////////////
		//
		// Menu Options 
		//
		/////////////////////////////////////////////////////////

		public void  callOptionItemSelected(int itemPosition){

			// itemPosition comes from DataService.getOptionSelected. The filter entry resets both
			// selection arrays to all true before showing the filter menu, and left-to-shop needs
			// the advanced package.
			switch (itemPosition) {
			case MNU_ACTIONBAR_ALL:
		        DbTask dbtask = new DbTask( new DbCallback() {

		            @Override
		            public boolean backgroundCall() {
		        		DataService.getInstance().DBLoadAllRecipients();
		                return true;
		            }

		            @Override
		            public void postExecuteCall(boolean result) {
		                refreshList();
		            }
		        },mContext);
		        dbtask.execute();
				break;
			case MNU_ACTIONBAR_SUMMARY:
				callShowSummary();
				break;
			case MNU_ACTIONBAR_FILTER:
				Arrays.fill(categoriesSelect, true);
				Arrays.fill(agerangesSelect, true);
				mnuFilterDialog.show();
				break;
			case MNU_ACTIONBAR_SORT:
				mnuSortDialog.show();
				break;
			case MNU_ACTIONBAR_LEFTTOSHOP:
		    	if (!isAdvancedFeatures()){
		    		Toast.makeText(mContext, R.string.msg_must_buy, Toast.LENGTH_SHORT).show();
		    	}else{
		    		callLoadLeftToShop();
		    	}
				break;
			default:
				break;
			}
		}
		
	///
	private void callMenuOptions(){
		Intent intent = new Intent(this, OptionsListActivity.class);
		startActivityForResult(intent, OptionsListActivity.REQUEST_CODE);
	}

/////////////////////////////////////////////////////////////
	private boolean hasLegacyFile(){
		// The legacy list is looked for in the app's internal files directory, under the name held
		// in the filename string resource.
		String filename = mContext.getResources().getString(R.string.filename);
		File root;
		root = mContext.getFilesDir();
		if (root.canRead()){
			File sdfile = new File(root, filename);
			if (sdfile.exists()){
				return true;
			}
		}
		return false;
	}

/////////////////////////////////////////////////////////////
	
	private class LoadLegacyListTask extends AsyncTask<Void, Void, Boolean> {
		  private ProgressDialog progressDialog;
		  XmasList xmaslist;
		  @Override
		  protected Boolean doInBackground(Void... params) {
			// This array maps each legacy age-range index to the value stored on the new
			// recipient. For example, a legacy index of 3 is stored as 6 and 5 as 1. Index 0 is
			// never assigned, so it maps to 0.
			int ageranges[]=new int[10];
			ageranges[1]=2;
			ageranges[2]=4;
			ageranges[3]=6;
			ageranges[4]=8;
			ageranges[5]=1;
			ageranges[6]=3;
			ageranges[7]=5;
			ageranges[8]=7;
			ageranges[9]=9;

			try {
				DataService service = DataService.getInstance();

				xmaslist = new XmasList(mContext);
				xmaslist.loadXMLFile();

				// Each recipient is saved before its gifts so DBSaveGift receives the saved
				// recipient. Regular gifts are stored with idea false and ideas with idea true.
				for (int i = 0; i<xmaslist.getRecipientsCount(); i++){
					Recipient reclegacy = xmaslist.getRecipient(i);
					zalvenor.xmasdb.model.Recipient recipient = new zalvenor.xmasdb.model.Recipient();
					recipient.setName(reclegacy.getName());
					recipient.setBudget(reclegacy.getBudget());
					recipient.setAgerange(ageranges[reclegacy.getAgeRange()]);
					recipient.setCategory(reclegacy.getCategory());
					recipient.setShip(reclegacy.isShip());
					service.DBSaveRecipient(recipient);
					for (int j = 0; j< reclegacy.getGiftCount(); j++){
						Gift giftlegacy = reclegacy.getGift(j);
						zalvenor.xmasdb.model.Gift gift = new zalvenor.xmasdb.model.Gift();
						gift.setName(giftlegacy.getName());
						gift.setDescription(giftlegacy.getDescription());
						gift.setBudget(giftlegacy.getEstimatedCost());
						gift.setActual(giftlegacy.getActualCost());
						// Legacy quantities are rounded to the nearest int, so 2.5 becomes 3 and
						// 2.4 becomes 2.
						gift.setQuantity((int) Math.round(giftlegacy.getQuantity()));
						gift.setReady(giftlegacy.isReady());
						gift.setWrap(giftlegacy.isWrap());
						gift.setIdea(false);
						service.DBSaveGift(recipient, gift);
					}
					for (int j = 0; j< reclegacy.getIdeaCount(); j++){
						Gift giftlegacy = reclegacy.getIdea(j);
						zalvenor.xmasdb.model.Gift gift = new zalvenor.xmasdb.model.Gift();
						gift.setName(giftlegacy.getName());
						gift.setDescription(giftlegacy.getDescription());
						gift.setBudget(giftlegacy.getEstimatedCost());
						gift.setActual(giftlegacy.getActualCost());
						gift.setQuantity((int) Math.round(giftlegacy.getQuantity()));
						gift.setReady(giftlegacy.isReady());
						gift.setWrap(giftlegacy.isWrap());
						gift.setIdea(true);
						service.DBSaveGift(recipient, gift);
					}
				}
				String[] categories = xmaslist.getCategories();
				
				// Legacy categories are written by array position, so legacy category i replaces
				// category slot i.
				for (int i = 0; i<categories.length;i++){
					DataService.getInstance().DBSaveCategory(i,categories[i]);
				}
				// The file is removed only after every save above succeeded. Any exception skips
				// this and returns FALSE, leaving the file for the next resume.
				removeLegacyFile();
				service.DBLoadAllRecipients();
			}catch(Exception e){
				return Boolean.FALSE;
			}
	    return Boolean.TRUE;
	  }

	  @Override
	  protected void onPreExecute() {
	    progressDialog = ProgressDialog.show(
				mContext, mContext.getResources().getString(R.string.msg_wait), mContext.getResources().getString(R.string.msg_load_info), true);
	  }

	  @Override
	  protected void onPostExecute(Boolean result) {
		  try{
		      // Cancelling is wrapped because the dialog's window may no longer be attached when
		      // the task finishes.
		      progressDialog.cancel();
		  }catch(Exception e){
		  	  e.printStackTrace();
		  }
	      if (result){
	    	  Toast.makeText(mContext, mContext.getResources().getString(R.string.restore_ok), Toast.LENGTH_LONG).show();
	    	  refreshList();
	    	  
	      }else{
	    	  Toast.makeText(mContext, mContext.getResources().getString(R.string.restore_error), Toast.LENGTH_LONG).show();
	      }
	  }

	}
	////
	private void removeLegacyFile(){
		String filename = mContext.getResources().getString(R.string.filename);
		File root;
		root = mContext.getFilesDir();
		if (root.canRead()){
			File sdfile = new File(root, filename);
			if (sdfile.exists()){
				sdfile.delete();
			}
		}
	}
	
////
	private class initAsyncTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
			// Runs on every resume to clean the cached UPC products, and has no post step.
			DataService.getInstance().DBCleanUPCProducts();
            return Boolean.TRUE;
        }
	}

////
private class findByUPCTask extends AsyncTask<String, Void, Boolean> {
	  /**
	   * These are set in doInBackground and read in onPostExecute. A true result guarantees
	   * product is non-null.
	   */
	  UPCProduct product;
	  private ProgressDialog progressDialog;
	  String backMessage;
	  // Returns null when the request fails or has no body
	  private InputStream OpenHttpConnection(String urlString) 
		        throws IOException, URISyntaxException {
		  HttpParams httpParameters = new BasicHttpParams();
		  // Both connect and read timeouts are 3000 ms. On a timeout or any other error the method
		  // falls through to return null.
		  int timeoutConnection = 3000;
		  HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		  int timeoutSocket = 3000;
		  HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		  DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		  HttpGet httpget = new HttpGet();
		  try {
			  httpget.setURI(new URI(urlString));
			  HttpEntity entity = httpclient.execute(httpget).getEntity();
			  if (entity != null) {
				  return entity.getContent();
			  }
		  } catch (Exception e) {
		  }
		  return null;
		}
	  @Override
	  protected Boolean doInBackground(String... upccodes) {
			String upc = null;
			try {
				product = null;
				backMessage = null;
				// The lookup runs in a fixed order: the hourly scan limit is checked first, then
				// the database cache by code, then the first online lookup, then the fallback
				// lookup. Each network step only runs when the previous one produced no product.
				if (upccodes.length > 0){
					upc = upccodes[0];
			    	if (scannerLimit()){
			    		backMessage = mContext.getResources().getString(R.string.msg_max_scans);
			    		return Boolean.FALSE;
			    	}
					if (upc != null){
						product = DataService.getInstance().DBFindUPCProductByCode(upc);
				        if (product==null) {
							// The signed URL's XML response is parsed into the handler. A product
							// is built only when both group and title were found, and the group
							// becomes the name.
							String uriString = BarcodeUtils.getSignedURL(upc);
				        	InputStream is = OpenHttpConnection(uriString);
				        	UPCHandler handler = new UPCHandler();
				        	Xml.parse(is, Xml.Encoding.UTF_8, handler);
				        	if (handler.getGroup() != null && handler.getTitle() != null){
					        	product = new UPCProduct();
					        	product.setName(handler.getGroup());
					        	// Titles are cut to their first 70 characters for the description;
					        	// for example, a 100-character title keeps characters 0 to 69.
					        	product.setDescription(handler.getTitle().length()>70?handler.getTitle().substring(0,70):handler.getTitle());
					        	product.setPrice(handler.getPrice());
					        	product.setProvider("Amazon");
				        	}else{
				        		// Google
				        		uriString = BarcodeUtils.getGoogleURL(upc);
					        	is = OpenHttpConnection(uriString);
					        	UPCHandlerGoogle googlehandler = new UPCHandlerGoogle();
					        	if (googlehandler.fillInfo(is)){
						        	if (googlehandler.getTitle() != null && googlehandler.getGroup() != null){
							        	product = new UPCProduct();
							        	product.setName(googlehandler.getGroup());
							        	product.setDescription(googlehandler.getTitle().length()>70?googlehandler.getTitle().substring(0,70):googlehandler.getTitle());
							        	product.setPrice(googlehandler.getPrice());
							        	product.setProvider("Google");
						        	}
					        	}
				        	}
	
				        }

					}

				}
			} catch (IOException e1) {
				backMessage = mContext.getResources().getString(R.string.msg_obtain_data_fail);
				e1.printStackTrace();
			} catch (URISyntaxException e) {
				backMessage = mContext.getResources().getString(R.string.msg_obtain_data_fail);
				e.printStackTrace();
			} catch (SAXException e) {
				backMessage = mContext.getResources().getString(R.string.msg_obtain_data_fail);
				e.printStackTrace();
			} catch (NullPointerException np){
				backMessage = mContext.getResources().getString(R.string.msg_obtain_data_fail);
				np.printStackTrace();
			} catch(Exception ex){
				backMessage = mContext.getResources().getString(R.string.msg_obtain_data_fail);
				ex.printStackTrace();
			}
			// Any caught exception leaves a failure message and returns false. With no error, a
			// missing product becomes the not-found message. A found product gets the scanned code
			// before it is stored.
			if (backMessage==null){
				if (product!=null){
					product.setCode(upc);
					// Products whose provider is "Database" are not inserted again. The freshly
					// built products carry the name of their online lookup and are cached.
					if (!product.getProvider().equalsIgnoreCase("Database")){
						DataService.getInstance().DBInsertUPCProduct(product);
					}
				}else{
					backMessage = mContext.getResources().getString(R.string.msg_product_not_found);
					return Boolean.FALSE;
				}
			}else{
				return Boolean.FALSE;
			}
			return Boolean.TRUE;
	  }

	  @Override
	  protected void onPreExecute() {
	    progressDialog = ProgressDialog.show(
				mContext, mContext.getResources().getString(R.string.msg_scan_wait),  mContext.getResources().getString(R.string.msg_scan_request), true);
	  }

	  @Override
	  protected void onPostExecute(Boolean result) {
		  try{
		      progressDialog.cancel();
		  }catch(Exception e){
		  	  e.printStackTrace();
		  }
	      if (result){
			// The found product becomes a new gift for the current recipient, with its price as
			// budget. It is saved and that recipient's gifts are reloaded here on the UI thread.
			zalvenor.xmasdb.model.Gift gift = new zalvenor.xmasdb.model.Gift();
	    	gift.setName(product.getName());
    		gift.setDescription(product.getDescription());
	    	gift.setBudget(product.getPrice());
	    	
			DataService.getInstance().DBSaveGift(DataService.getInstance().getCurrentRecipient(), gift);
			DataService.getInstance().DBLoadGiftsToRecipient(DataService.getInstance().getCurrentRecipient());
	        refreshList();
	      }else{
	    	  if (backMessage != null){
	    		  Toast.makeText(mContext, backMessage, Toast.LENGTH_SHORT).show();
	    	  }
	      }
	  }

	}
////////
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    // Returns false when there is no active network or it is not connected. The barcode menu
	    // uses this before starting the scanner.
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
////////
    private final float NOISE = 15.0f;    
    private float mLastX , mLastY;
    private boolean mInitialized;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
       
    }
    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        // The first reading after registration only sets the baseline and cannot trigger a shake.
        if (!mInitialized){
            mLastX=x;
            mLastY=y;
            mInitialized = true;
        }else{
            float deltaX = Math.abs(mLastX-x);
            float deltaY = Math.abs(mLastY-y);
            if (deltaX > NOISE || deltaY > NOISE){
                Log.i("ZalvenorLog","!!!! Shake it !!!!!");
                // Unregistering stops repeated triggers while TopActivity opens. Clearing
                // mInitialized makes the next registration in onResume start from a fresh
                // baseline.
                SensorManager sm = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
                sm.unregisterListener(this);
                Intent intent = new Intent(this, TopActivity.class);
                mInitialized = false;
                startActivity(intent);
            }
            mLastX = x;
            mLastY = y;
        }
    }
////////  

    private static class MessageHandler extends Handler {
        /**
         * Being held weakly, the activity can be collected while messages are pending. get then
         * returns null and the message is dropped.
         */
        private final WeakReference<Main> mainRef;

        public MessageHandler(Main main){
            mainRef = new WeakReference<Main>(main);
        }

        @Override
        public void handleMessage(Message msg){

            Main main = mainRef.get();
            if (main != null){

                // arg1 1 is the reply to a purchase request: what 0 carries a BUY_INTENT and other
                // values pick a toast. arg1 2 with what 0 carries purchase data.
                if (msg.arg1 == 1){
                    switch (msg.what){
                        case 0:
	                        try {
	                            PendingIntent pendingIntent  = msg.getData().getParcelable("BUY_INTENT");
	                            // The purchase flow is launched with request code 813614, which
	                            // onActivityResult passes to InAppUtils.handleActivityResult.
	                            main.startIntentSenderForResult(pendingIntent.getIntentSender(), 813614, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
	                        }catch (IntentSender.SendIntentException e) {
	                            e.printStackTrace();
	                        }
	                        break;

	                        case 1:
	                        	Toast.makeText(main, R.string.msg_purchase_cancel, Toast.LENGTH_LONG).show();
	                        	break;
	
	                        case 3:
	                            Toast.makeText(main, R.string.msg_bill_not_sup, Toast.LENGTH_LONG).show();
	                            break;
	
	                        case 7:
	                        	Toast.makeText(main, R.string.msg_purchase_fail, Toast.LENGTH_LONG).show();
	                        	break;
	
	                        default:
	                        	Toast.makeText(main, R.string.msg_purchase_later, Toast.LENGTH_LONG).show();
	                        	break;
                    }
                }else if (msg.arg1 == 2){
                    switch (msg.what){
                        case 0:
                            String purchaseData = msg.getData().getString("pdata");
                            // The JSON in "pdata" is parsed into a Purchase and recorded through
                            // InAppUtils.registerPurchase.
                            Purchase purchase = Purchase.getPurchaseFromJsonString(purchaseData);
                            InAppUtils.registerPurchase(main, purchase);
                            break;
                    }
                }
            }
        }
    }
}
