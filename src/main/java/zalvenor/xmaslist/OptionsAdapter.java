package zalvenor.xmaslist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import zalvenor.xmasservice.ServiceUtils;

/**
 * The tools list: one row per entry of array_dropdownactionbar, in the order of Main's
 * MNU_ACTIONBAR_* (all, summary, filter, sort, left to shop), each with its icon.
 */
public class OptionsAdapter extends ArrayAdapter<String> {
	private static final int[] ICONS = { R.drawable.dd_allrecipients, R.drawable.dd_summary,
			R.drawable.dd_filter, R.drawable.dd_sort, R.drawable.dd_lefttoshop };

	public OptionsAdapter(Context context) {
		super(context, R.layout.dropdownitem, R.id.dropdownactionitemtext, ServiceUtils.getDropdownMenuStrings(context));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		ImageView iv = (ImageView) v.findViewById(R.id.dropdownitemimage);
		iv.setImageResource(ICONS[position]);
		return v;
	}
}
