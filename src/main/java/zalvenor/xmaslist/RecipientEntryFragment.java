/*
 * Builds the form for adding or editing one gift recipient and hands the filled-in recipient back
 * to the host activity. The view is inflated once in onCreateView. Each onResume then takes either
 * a new Recipient or the DataService's current recipient, depending on the pending action, and
 * copies its fields into the widgets. Pressing save checks the name, copies the widget values back
 * into that same Recipient and passes it to the activity's listener. The host activity must
 * implement OnRecipientEntryListener, because onAttach casts it.
 */
package zalvenor.xmaslist;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import zalvenor.xmasdb.model.DataService;
import zalvenor.xmasdb.model.Recipient;
import zalvenor.xmasdb.model.ServiceAction;
import zalvenor.xmasservice.ServiceUtils;

public class RecipientEntryFragment extends Fragment implements View.OnClickListener {
	/**
	 * Chosen again in every onResume; onClick writes the widget values into this object and then
	 * passes it on.
	 */
	Recipient recipient;
	/**
	 * The host activity, cast in onAttach; it receives the recipient when save is pressed.
	 */
	OnRecipientEntryListener mCallback;
    /**
     * Root of the inflated layout, kept so that listeners and populateView can find child widgets
     * after onCreateView has returned.
     */
    private View recipientView;
	
	/** Interface for parent */
	public interface OnRecipientEntryListener {
		/**
		 * Called only after the name has passed validation, with every widget value already copied
		 * into the recipient.
		 */
		public void onSaveRecipient(Recipient recipient);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		// Inflated without a parent; the fragment framework attaches the returned view to the
		// container.
		recipientView = inflater.inflate(R.layout.entryrecipient, null);
		//////
		//Agerange spinner
		//////
		ArrayAdapter<String> radapter = new ArrayAdapter<String>(getActivity(),
				R.layout.iwu_spinner, ServiceUtils.getAgeRanges(getActivity()));
		radapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		//Get agerange spinner
		Spinner spranges = (Spinner) recipientView.findViewById(R.id.entryrecspinnerage);
	    // The age range list is set once here, while the category spinner gets a new adapter on
	    // every populateView.
	    spranges.setAdapter(radapter);	
	    //Image for agerange
	    spranges.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				ImageView iv = (ImageView)recipientView.findViewById(R.id.entryrecimageage);
				// The spinner position doubles as the drawable level, so picking position 2 shows
				// image level 2. populateView sets the same level on resume.
				iv.setImageLevel(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing
				
			}	    	
	    });
	    //Ok button
	    Button saveButton = (Button) recipientView.findViewById(R.id.entryrecsavebutton);	    
	    // The fragment is registered only on this button, so onClick does not check which view was
	    // clicked.
	    saveButton.setOnClickListener(this);
        return recipientView;
    }

	// Called when the save button is clicked. Validates the entries,
	// copies them into the recipient and sends it to the parent.
	public void onClick(View buttonview) {

		//Validation
		//Name is empty
        EditText etext = (EditText) recipientView.findViewById(R.id.entryrecname);
		// A whitespace-only name counts as empty: "  " trims to length 0, a toast shows, and
		// nothing is saved. When the name is accepted, the untrimmed text is stored.
		if (etext.getText().toString().trim().length()==0){
        	Toast.makeText(getActivity(), R.string.msg_recname_empty, Toast.LENGTH_SHORT).show();		
		} else {

			//Set values    	
			recipient.setName(etext.getText().toString());

			//Spinner
			Spinner sp = (Spinner)recipientView.findViewById(R.id.entryrecspinnercat);	
			// The category is stored as the spinner position, so it indexes the order of
			// DataService.getCategories. populateView restores it with setSelection.
			recipient.setCategory(sp.getSelectedItemPosition());

			//Budget
			etext = (EditText) recipientView.findViewById(R.id.entryrecbudget);
			try {			
				// Empty or non-numeric text such as "" or "abc" throws NumberFormatException. The
				// catch stores 0.0 instead of blocking the save.
				recipient.setBudget(Double.parseDouble(etext.getText().toString()));
			} catch (NumberFormatException nfe) {
				recipient.setBudget(0d);
			}

			//Send by parcel?
	        CheckBox cb = (CheckBox) recipientView.findViewById(R.id.entryreccheckship);	        
			recipient.setShip(cb.isChecked());

			//Set agerange
			Spinner sp1 = (Spinner)recipientView.findViewById(R.id.entryrecspinnerage);
		    // Same position index that the listener above uses as the image level.
		    recipient.setAgerange(sp1.getSelectedItemPosition());
		    
		       
			//Send recipient to parent
			mCallback.onSaveRecipient(recipient);
		}
	}

	/**
	 * Used to make sure that the container activity has implemented OnRecipientEntryListener
	 * so we can communicate to the parent activity
	 **/
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException at attach time if the host activity does not implement the
		// listener.
		mCallback = (OnRecipientEntryListener)activity;
	}

	@Override
	public void onPause() {
		super.onPause();	    
	}

	@Override
	public void onResume() {
		super.onResume();

		//which recipient?
		if (DataService.getInstance().getAction()==ServiceAction.ADD_RECIPIENT){
			//Add recipient
			recipient = new Recipient();	
		}else{
			//Edit recipient
			recipient = DataService.getInstance().getCurrentRecipient();		
		}

		//Populate view with recipient values
		populateView();
	}

	/**
	 * Needs recipientView from onCreateView and recipient from onResume, so it must run after
	 * both.
	 */
	public void populateView(){


		//////
		//Category spinner
		//////
		ArrayAdapter<String> cadapter = new ArrayAdapter<String>(getActivity(),
				R.layout.iwu_spinner, DataService.getInstance().getCategories(getActivity()));		
		cadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		//Get category spinner
		Spinner spcat = (Spinner) recipientView.findViewById(R.id.entryrecspinnercat);
		// The adapter is set before setSelection below, so the stored category position exists in
		// the spinner.
		spcat.setAdapter(cadapter);

		//Name
		EditText etext = (EditText) recipientView.findViewById(R.id.entryrecname);
		etext.setText(recipient.getName());

		//Spinner
		Spinner sp = (Spinner)recipientView.findViewById(R.id.entryrecspinnercat);	
		sp.setSelection(recipient.getCategory());		

		//Budget
		etext = (EditText) recipientView.findViewById(R.id.entryrecbudget);		
		// Double.toString gives text such as "25.0", which the parse in onClick reads back
		// unchanged.
		etext.setText(Double.toString(recipient.getBudget()));		

		//Send by parcel?
        CheckBox cb = (CheckBox) recipientView.findViewById(R.id.entryreccheckship);
		cb.setChecked(recipient.isShip());
		
		//Set agerange
		Spinner sp1 = (Spinner)recipientView.findViewById(R.id.entryrecspinnerage);
		sp1.setSelection(recipient.getAgerange());
	    
	    //Image for agerange
		ImageView iv = (ImageView)recipientView.findViewById(R.id.entryrecimageage);
		// Set directly as well as through the spinner listener, so the image matches the stored
		// age range at once.
		iv.setImageLevel(recipient.getAgerange());
	    
	}

}
