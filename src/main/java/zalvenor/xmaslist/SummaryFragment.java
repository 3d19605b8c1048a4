/*
 * Shows totals from the DataService summary in a grid of text views: the budget, actual spending,
 * recipients still to buy for, recipients over budget, and the name of the most expensive gift.
 * The values are refreshed on every resume and whenever reload is called. reload also hides the
 * whole view when DataService reports that no one is signed in.
 */
package zalvenor.xmaslist;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zalvenor.xmasdb.model.DataService;
import zalvenor.xmasdb.model.Summary;
import zalvenor.xmasservice.ServiceUtils;

public class SummaryFragment extends Fragment {
    /**
     * Set in onCreateView; reload checks it for null because it may be called before the view
     * exists.
     */
    private View summaryView;

    /** Inflates the summary view. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		summaryView = inflater.inflate(R.layout.summarygrid, null);
        return summaryView;
    }
 
	@Override
	public void onPause() {
		super.onPause();	    
	}
	
	@Override
	public void onResume() {
		super.onResume();		
		populateView();
	}	

	public void populateView(){
		//Show it all and calculate values		
		DataService service = DataService.getInstance();    	
		Summary summary = service.getSummary();			
		
        //Budget
    	TextView etext = (TextView) summaryView.findViewById(R.id.summarytextbudget);
    	// Both money values are formatted by ServiceUtils.getRounded.
    	etext.setText(ServiceUtils.getRounded(summary.getBudget()));
        //Actual
    	TextView etext1 = (TextView) summaryView.findViewById(R.id.summarytextactual);
    	etext1.setText(ServiceUtils.getRounded(summary.getActual()));
    	//To buy
    	TextView etext2 = (TextView) summaryView.findViewById(R.id.summarytextstilltobuy);
    	// Counts are shown as "part/total", for example 2 of 5 recipients shows as "2/5".
    	etext2.setText(summary.getStillToBuyRecipientCount()+"/"+summary.getRecipientCount());
    	//Over budget
    	TextView etext3 = (TextView) summaryView.findViewById(R.id.summarytextoverbudget);
    	etext3.setText(summary.getOverBudgetRecipientCount()+"/"+summary.getRecipientCount());
    	//Most Expensive Gift
    	TextView etext4 = (TextView) summaryView.findViewById(R.id.summarytextexpensivegift);
    	// With no most expensive gift the label is cleared, so it does not keep a name from an
    	// earlier refresh.
    	if (summary.getMostExpensive()!=null){
        	etext4.setText(summary.getMostExpensive().getName());
    	} else {
    		etext4.setText("");
    	}
	}

	public void reload() {			
		if (summaryView!=null){
			if (DataService.getInstance().isAuthenticated()){
				summaryView.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE keeps the view's layout space while hiding its content.
				summaryView.setVisibility(View.INVISIBLE);
			}
			// The values are refreshed even while the view is hidden.
			populateView();
		}
	}


}
