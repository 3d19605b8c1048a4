/*
 * Hosts the gift entry screen and saves the gift it submits: the save and a reload of the current
 * recipient's gifts run on a background thread, then the activity closes.
 */
package zalvenor.xmaslist;

import android.app.Activity;
import android.os.Bundle;

import zalvenor.xmasdb.model.DataService;
import zalvenor.xmasdb.model.Gift;

public class GiftActivity extends Activity implements GiftEntryFragment.OnGifttEntryListener 
{

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maingift);
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
	}
	

	@Override
	protected void onResume() 
	{
		super.onResume();
	}

	@Override
	public void onSaveGift(final Gift gift) {
		DbTask task = new DbTask(new DbCallback(){
			@Override
			public boolean backgroundCall() {
				// Saving before reloading means the reloaded list includes this gift; if either
				// call throws, DbTask reports false, yet postExecuteCall still finishes the
				// activity.
				DataService.getInstance().DBSaveGift(DataService.getInstance().getCurrentRecipient(), gift);
				DataService.getInstance().DBLoadGiftsToRecipient(DataService.getInstance().getCurrentRecipient());
				return true;
			}
			@Override
			public void postExecuteCall(boolean bResult) 
			{
				GiftActivity.this.finish();				
			}}, this);
		task.execute();
	}

}
