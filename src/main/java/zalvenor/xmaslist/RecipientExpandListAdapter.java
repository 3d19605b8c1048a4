/*
 * Feeds an ExpandableListView with one group row per recipient and one child row per gift of that
 * recipient. Both come from an array that is reloaded from DataService whenever
 * notifyDataSetChanged is called. Each clickable view carries a ListTag holding its group index,
 * and its child index for gift rows. The adapter's own onClick reads that tag to expand or
 * collapse a group, or to store the chosen recipient and gift in DataService and ask the Main
 * activity for the matching menu dialog. The context passed in must therefore be the Main
 * activity. A helper measures the combined height of a group's child rows.
 */
package zalvenor.xmaslist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zalvenor.xmasdb.model.DataService;
import zalvenor.xmasdb.model.Gift;
import zalvenor.xmasdb.model.Recipient;

public class RecipientExpandListAdapter extends BaseExpandableListAdapter implements View.OnClickListener {
	/**
	 * Upper limit on the number of child rows that measureChildrenHeightA builds and measures.
	 */
	private static final int MAX_ITEMS_MEASURED = 15;

	/**
	 * Tag of the last clicked view, kept after onClick so that other code can read it through
	 * getCurrentListTag.
	 */
	private ListTag currentListTag;	
	Context context;
	Recipient[] recipients;
	ExpandableListView listView;

	public RecipientExpandListAdapter(Context context, ExpandableListView listView){
		this.context = context;
		this.listView = listView;
		// Starts empty, so the group count is 0 until the first notifyDataSetChanged.
		recipients = new Recipient[0];
	}


	public Object getChild(int groupPosition, int childPosition) {
		// Child data is read straight from recipients in getChildView, so no child object is
		// returned here.
		return null;
	}

	public long getChildId(int groupPosition, int childPosition) {
		// Packs both indices into one id, for example group 3, child 7 gives 3007. Ids stay
		// distinct only while a group has fewer than 1000 gifts.
		return groupPosition*1000+childPosition;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v==null){
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated only when no recycled row is supplied; a recycled row gets its content, tag
			// and listener replaced below.
			v = vi.inflate(R.layout.gift, null);
		}

		//Get gift
		Gift dbgift = recipients[groupPosition].getGifts()[childPosition];

		if (dbgift != null) {
			//Name
			TextView tv = (TextView) v.findViewById(R.id.giftname);
			tv.setText(dbgift.getName());

			//Quantity
			TextView tv1 = (TextView) v.findViewById(R.id.giftvalues);
			// Amounts are rounded to whole numbers with Math.round, so 12.5 shows as 13 and 12.4
			// as 12.
			String values = "Qty " + Integer.toString(dbgift.getQuantity()) +
							"\nEstim " + Integer.toString((int)Math.round(dbgift.getBudget())) + 
							"\nActual " + Integer.toString((int)Math.round(dbgift.getActual()));
			tv1.setText(values);			

			//Description
			TextView tv2 = (TextView) v.findViewById(R.id.giftdescription);					
			tv2.setText(dbgift.getDescription());

			//Ready?
			ImageView iv = (ImageView) v.findViewById(R.id.giftready);

			// Level 1 means ready and level 0 means not ready.
			if (dbgift.isReady()) {
				iv.setImageLevel(1);
			} else {
				iv.setImageLevel(0);
			}

			// Checked after the ready flag, so a gift marked as an idea shows level 2 even when it
			// is also ready.
			if (dbgift.isIdea()) {
				iv.setImageLevel(2);
			} 

			//Row colour				
			v.setBackgroundColor(v.getResources().getColor(R.color.giftdefault));

			//Click
			RelativeLayout layout  = (RelativeLayout) v.findViewById(R.id.giftrowlayout);		
			// A new tag on every bind keeps the indices right when a recycled row is reused for
			// another position; onClick uses both indices.
			ListTag tag = new ListTag(groupPosition, childPosition);
			layout.setTag(tag);
			layout.setOnClickListener(this);
		}
		return v;
	}

	public int getChildrenCount(int groupPosition) {
		// Indexes recipients directly, so groupPosition must be below recipients.length.
		return recipients[groupPosition].getGifts().length;
	}


	public Object getGroup(int groupPosition) {
		// The group object is just the boxed position; group data is read from recipients instead.
		return groupPosition;
	}

	public int getGroupCount() {
		return recipients.length;
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;	
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v==null){
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.recipient, null);
		}

		//Recipient index is outside the array?
		if (groupPosition<recipients.length){
			//Get recipient
			Recipient dbrecipient = recipients[groupPosition];

			if (dbrecipient != null) {
				//Name
				TextView tv = (TextView) v.findViewById(R.id.recipientname);
				tv.setText(dbrecipient.getName());

				//Summary
				TextView tv1 = (TextView) v.findViewById(R.id.recipientsummary);
				// The budget is rounded, while the actual total and the gift counts are printed as
				// the Recipient returns them, for example "Gifts  2/5" from 2 ready and 5 real
				// gifts.
				String summary = "Budget " + Integer.toString((int)Math.round(dbrecipient.getBudget())) +
				"\nActual " +  dbrecipient.getTotalActual() +
				"\nGifts  " + dbrecipient.getTotalReadyGifts() +"/"+ dbrecipient.getTotalRealGifts();	
				tv1.setText(summary);				

				//Age Range
				ImageView iv  = (ImageView) v.findViewById(R.id.recipientage);	
				// The age range is used as the image level, as in the entry form.
				iv.setImageLevel(dbrecipient.getAgerange());

				//Expand button		
				ImageButton ib = (ImageButton) v.findViewById(R.id.recipientexpand);
				// Both buttons share one tag, and onClick tells them apart by view id.
				ListTag tag = new ListTag(groupPosition);
				ib.setTag(tag);
				ib.setOnClickListener(this);

				//Select. Configuration button.						
				ImageButton ib1 = (ImageButton) v.findViewById(R.id.recipientbutton);
				ib1.setTag(tag);
				ib1.setOnClickListener(this);	
			}
		}
		return v;
	}

	public boolean hasStableIds() {
		// Ids are positions, so they change when the recipient array changes.
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are not selectable; clicks are handled by the row layout's own listener
		// instead.
		return false;
	}


    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }


    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }
    
    /**
     * Builds each child row of a group in a temporary vertical LinearLayout, measures it without
     * size limits and adds up the heights, leaving out the last row measured. With 4 gifts, end is
     * min(4, 15) = 4, so rows 0 to 3 are measured and rows 0 to 2 are added. With 20 gifts, rows 0
     * to 14 are measured and rows 0 to 13 are added. A group with zero or one child gives 0.
     */
    int measureChildrenHeightA(final int groupPosition) {

        int height = 0;
        View itemView = null;
        LinearLayout viewGroup = new LinearLayout(context);
        viewGroup.setOrientation(LinearLayout.VERTICAL);

        // Measure the views without any size constraint.
        final int widthMeasureSpecA = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpecA = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        // Create a new view hierarchy similar to other item views of ListView.
        int start = 0;
        int end = Math.min(getChildrenCount(groupPosition), start + MAX_ITEMS_MEASURED);
        
        // If the range is less than MAX_ITEMS_MEASURED we try to expand it both directions.
        final int itemCount = end - start;
        start = Math.max(0, start - (MAX_ITEMS_MEASURED - itemCount));
        
        // The previous itemView is passed as convertView, so one view is rebound for each row
        // instead of inflating many.
        for (int i=start; i<end; i++) {
            // Re-use views in order to prevent slowing down or OutOfMemoryExceptions.
            itemView = getChildView(groupPosition, i, (i+1==end), itemView, viewGroup);                

            // Layout params must be set before the view can be measured.
            if (itemView.getLayoutParams()== null) {
            	//No layout params yet.
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));            	
            }
            // Force that the view is measured using predefined spec
            itemView.measure(widthMeasureSpecA, heightMeasureSpecA);

            // The last measured child is not added to the height.
            if (i+1 != end) height += itemView.getMeasuredHeight();
        }
        return height;
    }
    

	@Override
	public void onClick(View v) {
		// Stored before any id check, so every click through this listener replaces the last tag.
		currentListTag = (ListTag) v.getTag();

		if (v.getId()==R.id.recipientexpand){
			//Expand list
			if (currentListTag != null) {
				// Toggles the group: an expanded group collapses and a collapsed one expands.
				if (listView.isGroupExpanded(currentListTag.getGroup())){
					//collapse group
					listView.collapseGroup(currentListTag.getGroup());
				}else{
					//Expand
					listView.expandGroup(currentListTag.getGroup());
					
				}
			}
		}else if (v.getId()==R.id.recipientbutton){
			//Select Recipient
			//Send recipient selection to activities
    		if (currentListTag != null) {
        		// Uses the group index from when the row was bound, against the array as it is at
        		// click time.
        		Recipient rec = recipients[currentListTag.getGroup()];
        		//Send selection to activity
        		DataService.getInstance().setCurrentRecipient(rec);
        		//Trigger menu
        		Main main = (Main)context;
        		// Casting the context throws ClassCastException if the adapter was built with
        		// anything other than Main.
        		main.showMnuRecipientDialog();
    		}
    	} else if (v.getId()==R.id.giftrowlayout){
    		//Select gift
    		if (currentListTag != null) {
        		Recipient rec = recipients[currentListTag.getGroup()];
            	//Send recipient selection to activity
        		DataService.getInstance().setCurrentRecipient(rec);
        		//Get gift
        		Gift gift = rec.getGifts()[currentListTag.getChild()];
        		//Send gift selection to activity
        		DataService.getInstance().setCurrentGift(gift);
        		//Trigger menu
        		Main main = (Main)context;
        		main.showMnuGiftDialog();
    		}
    	}//gift row
	}

	/**
	 * @return the currentListTag
	 */
	public ListTag getCurrentListTag() {
		return currentListTag;
	}


	/**
	 * @param currentListTag the currentListTag to set
	 */
	public void setCurrentListTag(ListTag currentListTag) {
		this.currentListTag = currentListTag;
	}
	
	/**
	 * Reloads the array before the base class notifies observers, so the list redraws with current
	 * data.
	 */
	public void notifyDataSetChanged()
	{
		//Get recipients
		recipients =  DataService.getInstance().getRecipients();
		//Do normal
		super.notifyDataSetChanged();
	}
}
