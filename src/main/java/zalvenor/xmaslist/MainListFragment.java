/*
 * Shows the recipient list as an ExpandableListView that stays invisible until DataService reports
 * the user as authenticated. reload is the refresh entry point: it reapplies that visibility,
 * tells RecipientExpandListAdapter its data changed, and expands the group the adapter has marked.
 */
package zalvenor.xmaslist;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import zalvenor.xmasdb.model.DataService;

public class MainListFragment extends Fragment implements View.OnClickListener 
{	
	RecipientExpandListAdapter 			adapter;
	ExpandableListView 					listView;
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v =  inflater.inflate(R.layout.recipientlist, null);
		
		listView = (ExpandableListView)v.findViewById(R.id.explist);
		Drawable icon = getResources().getDrawable(R.drawable.groupicon);
		listView.setGroupIndicator(icon);
		// Hidden from the start so nothing shows before onResume or reload checks authentication.
		listView.setVisibility(View.INVISIBLE);
		
		adapter = new RecipientExpandListAdapter(getActivity(), listView);
		listView.setAdapter(adapter);
		
	    return v;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		if( DataService.getInstance().isAuthenticated() )
			listView.setVisibility(View.VISIBLE);
		else
			listView.setVisibility(View.INVISIBLE);
		
		super.onResume();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	@Override
	public void onClick(View v)
	{
	
	}
	
	public void reload()
	{
		if( DataService.getInstance().isAuthenticated() )
			listView.setVisibility(View.VISIBLE);
		else
			listView.setVisibility(View.INVISIBLE);
		
		adapter.notifyDataSetChanged();
		
		// The marked group is expanded only if its index is still below the group count, then the
		// mark is cleared so later reloads leave the list alone; e.g. group 2 expands when there
		// are 3 groups, but with 2 groups the mark is kept for a later reload.
		if( (adapter.getCurrentListTag() != null) && (adapter.getCurrentListTag().getGroup() < adapter.getGroupCount()) )
		{
			listView.expandGroup(adapter.getCurrentListTag().getGroup());
			adapter.setCurrentListTag(null);
		}
	}
}
