/*
 * Shows a list of options and hands the tapped position back through DataService with RESULT_OK.
 */
package zalvenor.xmaslist;

import android.app.Activity;
import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import zalvenor.xmasdb.model.DataService;

public class OptionsListActivity extends ListActivity 
{
	OptionsAdapter adapter;
	public static final int REQUEST_CODE = 18192;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.optiondialog);	
		
		adapter = new OptionsAdapter(this);
		setListAdapter(adapter);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Cancelled is the default each time the screen resumes, so leaving without a tap reports
		// RESULT_CANCELED.
		setResult(Activity.RESULT_CANCELED);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		// The choice travels through DataService, not through the result, which carries only the
		// code.
		DataService.getInstance().setOptionSelected(position);
		
		setResult(Activity.RESULT_OK);
		finish();
	}
}
