/*
 * Runs a DbCallback's background step on an AsyncTask worker thread, then hands its success flag
 * to the callback's post step on the UI thread.
 */
package zalvenor.xmaslist;

import android.content.Context;
import android.os.AsyncTask;

public class DbTask extends AsyncTask<Void, Void, Boolean> 
{
	private final DbCallback callback;
	private final Context		context;
	
	public DbTask(DbCallback callback, Context c)
	{
		this.callback = callback;
		this.context = c;
	}
	
	@Override
    protected Boolean doInBackground(Void... params) 
	{
		// An exception from the background step is printed and reported as false, so
		// postExecuteCall still runs.
		try
		{
			if (callback.backgroundCall())
			{
				return true;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return false;
	}

    @Override
    protected void onPostExecute(Boolean result) 
    {
    	callback.postExecuteCall(result);
    }
}
