/*
 * Shows the recipient entry layout and, when the entry fragment hands back a recipient, saves it
 * and reloads all recipients through a DbTask before closing.
 */
package zalvenor.xmaslist;

import android.app.Activity;
import android.os.Bundle;

import zalvenor.xmasdb.model.DataService;
import zalvenor.xmasdb.model.Recipient;

public class RecipientActivity extends Activity implements RecipientEntryFragment.OnRecipientEntryListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainrecipient);
	}
	
	public void onSaveRecipient(final Recipient rec) {
		DbTask task = new DbTask(new DbCallback() {
			@Override
			public boolean backgroundCall() {
				DataService.getInstance().DBSaveRecipient(rec);
				// The reload follows the save so that the shared DataService instance includes the
				// new recipient.
				DataService.getInstance().DBLoadAllRecipients();
				return true;
			}
			
			@Override
			public void postExecuteCall(boolean result) {
				// Closing only after the DbTask's work finishes returns to the previous screen
				// with the reload already done.
				finish();
			}
			
		}, this);
		task.execute();	
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
