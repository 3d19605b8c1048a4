/*
 * Loads the address held in string resource webhelp into the layout's WebView, which keeps its
 * default settings.
 */
package zalvenor.xmaslist;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the help page named by string webhelp.
 */
public class WebHelp extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpbrowser);
		WebView browser = (WebView) findViewById(R.id.webbrowser);
		browser.loadUrl(getResources().getString(R.string.webhelp));
	}
}
