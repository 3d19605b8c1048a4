package zalvenor.xmaslist;

import android.app.Activity;
import android.os.Bundle;

/**
 * Only shows the mainsummary layout.
 */
public class SummaryActivity extends Activity {
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainsummary);

    }
 
}
