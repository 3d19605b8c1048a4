/*
 * Form for adding or editing one gift. onResume picks the gift: for an add it is a new Gift,
 * prefilled from the static jsgift draft when one exists, otherwise it is the service's current
 * gift. populateView copies the gift into the widgets, and onClick copies the widgets back, with
 * fallbacks for bad numbers, before handing the gift to the host activity through
 * OnGifttEntryListener. Typing in the actual-cost field ticks or clears the Ready box, and
 * onSaveInstanceState writes part of the form to jsgift as JSON.
 */
package zalvenor.xmaslist;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import zalvenor.xmasdb.model.DataService;
import zalvenor.xmasdb.model.Gift;
import zalvenor.xmasdb.model.ServiceAction;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftEntryFragment extends Fragment implements View.OnClickListener, TextWatcher 
{	
	private View					giftView;
	Gift							gift;
	OnGifttEntryListener			mCallback;	
	CheckBox						cbReady;
	/**
	 * Draft of name, description, budget and actual as a JSON string; being static it is shared by
	 * every instance and outlives a recreated fragment. This class assigns it only in
	 * onSaveInstanceState.
	 */
	public static String			jsgift;
	
    // Container Activity must implement this interface
    public interface OnGifttEntryListener 
    {
        public void onSaveGift(Gift gift);
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{					
		Log.i("ZalvenorLog", "onCreateView...");
		
		giftView = inflater.inflate(R.layout.entrygift, null);
    
		Button saveButton = (Button)giftView.findViewById(R.id.entrygiftsavebutton);        
		saveButton.setOnClickListener(this);
		
		EditText etext = (EditText)giftView.findViewById(R.id.entrygiftactual);
		// Only the actual-cost field gets the watcher, so afterTextChanged reacts to that field
		// alone.
		etext.addTextChangedListener(this);
				
		cbReady = (CheckBox) giftView.findViewById(R.id.entrygiftcheckready);
		
		return giftView;
	}
	 
    @Override
    public void onAttach(Activity activity) 
    {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        mCallback = (OnGifttEntryListener) activity;
    }
    
    @Override
    public void onPause()
    {
    	super.onPause();
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	boolean keepFields = false;
    	
    	if( DataService.getInstance().getAction() == ServiceAction.ADD_GIFT )
    	{
    		// In the add case keepFields stays false, so populateView always runs and shows either
    		// the draft or a blank Gift.
    		gift = new Gift();
    		
    		if( jsgift != null )
    		{
				JSONObject jsdata = null;
				try {
					// Keys are read in order and a missing one throws, so fields read before it
					// keep their values and the rest keep Gift defaults; quantity and the check
					// boxes are never in the draft.
					jsdata = new JSONObject( jsgift );

			    	gift.setName( jsdata.getString( "name" ) );
			    	gift.setDescription( jsdata.getString( "description" ) );
			    	gift.setBudget( jsdata.getDouble( "budget" ) );
			    	gift.setActual( jsdata.getDouble( "actual" ) );	
				} catch( JSONException e ) {
					e.printStackTrace();
				}
    			
    		}
    	}
    	else
    	{
    		// An edit already on screen, or restored after its draft was saved, keeps what its
    		// fields hold.
    		keepFields = gift != null || jsgift != null;
    		// The gift is replaced even when the fields are kept, so onClick copies the screen
    		// into the service's current gift object.
    		gift = DataService.getInstance().getCurrentGift();
    	}   		
    	
    	if( !keepFields )
    		populateView();
    }
    
    /**
     * Populates the current view with values from gift
     */
    public void populateView()
    {
    	// Requires onCreateView to have run and gift to be non-null.
    	EditText etext = (EditText)giftView.findViewById(R.id.entrygiftname);
    	etext.setText(gift.getName());
    	
    	EditText etext1 = (EditText)giftView.findViewById(R.id.entrygiftdescription);
    	etext1.setText(gift.getDescription());
    	
    	EditText etext2 = (EditText)giftView.findViewById(R.id.entrygiftbudget);
    	etext2.setText(Double.toString(gift.getBudget()));
    	
    	EditText etext3 = (EditText)giftView.findViewById(R.id.entrygiftactual);
    	etext3.setText(Double.toString(gift.getActual()));

    	EditText etext4 = (EditText)giftView.findViewById(R.id.entrygiftquantity);
    	etext4.setText(Integer.toString(gift.getQuantity()));
    	
    	CheckBox cb = (CheckBox) giftView.findViewById(R.id.entrygiftcheckwrap);
    	cb.setChecked(gift.isWrap());
    	
    	// Must come after the actual field is set: that setText fires afterTextChanged, which
    	// ticks Ready from the cost, and this line then restores the gift's own flag.
    	CheckBox cb1 = (CheckBox) giftView.findViewById(R.id.entrygiftcheckready);
    	cb1.setChecked(gift.isReady());
    	
    	CheckBox cb2 = (CheckBox) giftView.findViewById(R.id.entrygiftcheckidea);
    	cb2.setChecked(gift.isIdea());
    }

	@Override
	public void onClick(View v) {
		
		EditText etext = (EditText)giftView.findViewById(R.id.entrygiftname);
		
		// A blank or whitespace-only name shows a toast and saves nothing; a non-blank name is
		// stored untrimmed.
		if( etext.getText().toString().trim().length() == 0 )
		{
			Toast.makeText(getActivity(), R.string.msg_giftname_empty, Toast.LENGTH_SHORT).show();
		}
		else
		{		
			gift.setName(etext.getText().toString());
			EditText etext1 = (EditText)giftView.findViewById(R.id.entrygiftdescription);
	    	gift.setDescription(etext1.getText().toString());
	    	
	    	EditText etext2 = (EditText)giftView.findViewById(R.id.entrygiftbudget);
	    	try
	    	{
	    		// An unparsable budget or actual, such as an empty field or abc, is saved as 0.0.
	    		gift.setBudget(Double.parseDouble(etext2.getText().toString()));
	    	}
			catch(NumberFormatException e)
			{
				gift.setBudget(0.0);
			}
	    	
	    	
	    	EditText etext3 = (EditText)giftView.findViewById(R.id.entrygiftactual);
	    	try
	    	{
	    		gift.setActual(Double.parseDouble(etext3.getText().toString()));
	    	}
	    	catch(NumberFormatException e)
	    	{
	    		gift.setActual(0.0);
	    	}
	    	
	    	EditText etext4 = (EditText)giftView.findViewById(R.id.entrygiftquantity);
	    	try
	    	{
	    		// Quantity falls back to 1, not 0; for example 2.5 fails Integer.parseInt and
	    		// becomes 1.
	    		gift.setQuantity(Integer.parseInt(etext4.getText().toString()));
	    	}
	    	catch(NumberFormatException e)
	    	{
	    		gift.setQuantity(1);
	    	}
	    	
	    	CheckBox cb = (CheckBox) giftView.findViewById(R.id.entrygiftcheckwrap);
	    	gift.setWrap(cb.isChecked());
	    	
	    	CheckBox cb1 = (CheckBox) giftView.findViewById(R.id.entrygiftcheckready);
	    	gift.setReady(cb1.isChecked());
	    	
	    	CheckBox cb2 = (CheckBox) giftView.findViewById(R.id.entrygiftcheckidea);
	    	gift.setIdea(cb2.isChecked());
	    	
			// With GiftActivity as host, this save runs in the background and the activity then
			// closes.
			mCallback.onSaveGift(gift);	
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}


	@Override
	public void afterTextChanged(Editable s) {
		double dtemp;
		
		int length = s.length();
		
		try
		{
			// Empty or unparsable text, such as a lone minus sign, leaves Ready unchanged; 15
			// ticks it, and 0 or any negative value clears it.
			if( length > 0 )
			{
				dtemp = Double.parseDouble(s.toString());
				
				if( dtemp > 0 )
					cbReady.setChecked(true);
				else
					cbReady.setChecked(false);
			}
		}
		catch( NumberFormatException e)
		{
			
		}
	}


	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		JSONObject jsdata = new JSONObject();
			
		// jsgift is assigned only after every put succeeds; put rejects NaN or infinite values, so
		// typing NaN as the budget throws here and keeps the previous draft.
		try {
			jsdata.put("name", ((EditText)giftView.findViewById(R.id.entrygiftname)).getText().toString());
			jsdata.put("description", ((EditText)giftView.findViewById(R.id.entrygiftdescription)).getText().toString());
			
	    	EditText etext = (EditText)giftView.findViewById(R.id.entrygiftbudget);
	    	// An unparsable budget or actual is stored in the draft as 0.0.
	    	double dtemp = 0.0;
	    	
	    	try { dtemp = Double.parseDouble(etext.getText().toString()); } 
	    	catch( NumberFormatException e ) {}

	    	jsdata.put("budget", dtemp);
	    	
	    	EditText etext1 = (EditText)giftView.findViewById(R.id.entrygiftactual);
	    	dtemp = 0.0;
	    	
	    	try { dtemp = Double.parseDouble(etext1.getText().toString()); } 
	    	catch( NumberFormatException e ) {}
	    	
	    	jsdata.put("actual", dtemp);
	    	
	    	// onResume reads this static copy; the same JSON also goes into the state bundle under
	    	// jsgift.
	    	jsgift = jsdata.toString();
	    	
			Log.i("ZalvenorLog", "onSaveInstanceState" + jsdata.toString() );
	    	
	    	outState.putString("jsgift", jsdata.toString() );
		} catch (JSONException e) {
			e.printStackTrace();
		}

		super.onSaveInstanceState(outState);
	}
}
