/*
 * Fills gamelayout with a GLSurf view created in code, and passes the activity's pause and resume
 * on to that view.
 */
package zalvenor.xmaslist;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

/**
 * The snowball screen Main opens on a shake: a GLSurf inside gamelayout.
 */
public class TopActivity extends Activity {
	private GLSurf mGLView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topactivity);
		mGLView = new GLSurf(this);
		((ViewGroup) findViewById(R.id.gamelayout)).addView(mGLView);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The view's onPause and onResume each run after the matching super call.
		mGLView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLView.onResume();
	}
}
