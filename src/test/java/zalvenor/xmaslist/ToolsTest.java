/*
 * Runs each entry of Main's tools menu through Robolectric. tool() opens the options list, checks
 * the row's label and icon, clicks it and passes the result back to Main; pick() then answers
 * whichever alert dialog follows. The tests read the listed names and the filter icon, and
 * setPaid() decides whether filter, sort and left-to-shop act or only show the must-buy toast.
 */
package zalvenor.xmaslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import zalvenor.xmasdb.model.DataService;
import zalvenor.xmasdb.model.Filter;

public class ToolsTest extends AppTest {

    /** Three recipients: categories, age ranges and gifts all differ. */
    private void threeRecipients() {
        addRecipient("bob", 1, 7, 50, 30);
        addRecipient("Ann", 0, 6, 50, 10, 0);
        addRecipient("carl", 2, 2, 50, 0);
        startMain();
    }

    /** Picks an entry of the tools list; Main gets the result as from the host. */
    private void tool(int position) {
        shadowOf(main).clickMenuItem(R.id.action_tools);
        OptionsListActivity options = startedActivity(OptionsListActivity.class);
        ListView list = options.getListView();
        // The list has five entries, used here by position: 0 shows all, 1 the summary, 2 the
        // filter, 3 the sort and 4 left to shop.
        assertEquals(5, list.getAdapter().getCount());
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(main.getResources().getStringArray(R.array.array_dropdownactionbar)[position],
                ((TextView) row.findViewById(R.id.dropdownactionitemtext)).getText().toString());
        assertTrue(((ImageView) row.findViewById(R.id.dropdownitemimage)).getDrawable() != null);
        shadowOf(list).performItemClick(position);
        assertTrue(options.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());
        // Robolectric does not return a result to the calling activity by itself, so the intent
        // Main started for a result is handed back with RESULT_OK.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        idle();
    }

    private void pick(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    @Test
    public void filterByCategoryThenAgeRangeThenAll() {
        setPaid();
        threeRecipients();
        tool(2);
        // In the filter dialogs the first pick chooses the kind, 0 for category and 1 for age
        // range, and later picks toggle entries.
        pick(0);
        pick(1); // untick the second category
        accept();
        assertEquals("[Ann, carl]", listedNames().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.imagefilter).getVisibility());

        tool(2);
        pick(1);
        pick(6); // untick woman
        accept();
        assertEquals("[bob, carl]", listedNames().toString());

        // Entry 0 clears the filter: all three recipients are listed and the icon hides again.
        tool(0);
        assertEquals(3, listedNames().size());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.imagefilter).getVisibility());
    }

    @Test
    public void summaryScreen() {
        threeRecipients();
        tool(1);
        SummaryActivity summary = startedActivity(SummaryActivity.class);
        // The budget of 150 is the three recipients' 50 each; 1/3 matches left-to-shop listing
        // only carl.
        assertEquals("150", ((TextView) summary.findViewById(R.id.summarytextbudget)).getText().toString());
        assertEquals("1/3", ((TextView) summary.findViewById(R.id.summarytextstilltobuy)).getText().toString());
    }

    @Test
    public void sortAfterAFilterByNameAgeAndMostExpensiveGift() {
        setPaid();
        addRecipient("dora", 0, 3, 50, 29.6); // less than 0.5 below bob's 30
        threeRecipients();
        tool(2);
        pick(0);
        pick(1);
        accept();
        tool(3);
        pick(0);
        // Sorting drops the earlier category filter: bob is listed again and the filter icon is
        // hidden.
        assertEquals("[Ann, bob, carl, dora]", listedNames().toString());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.imagefilter).getVisibility());
        tool(3);
        pick(1);
        // By age, from the third argument of addRecipient: 2, 3, 6 and 7.
        assertEquals("[carl, dora, Ann, bob]", listedNames().toString());
        tool(3);
        pick(2);
        // By most expensive gift, highest first: 30, 29.6, 10 and 0. bob ahead of dora shows the
        // amounts are compared exactly, since rounding would tie them.
        assertEquals("[bob, dora, Ann, carl]", listedNames().toString());
    }

    @Test
    public void leftToShop() {
        setPaid();
        threeRecipients();
        tool(4);
        assertEquals("[carl]", listedNames().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.imagefilter).getVisibility());

        Filter filter = new Filter(); // categories 0 and 1 hold bob and Ann, both with a ready gift
        filter.setCategories(new Integer[] { 0, 1 });
        filter.setWhereClause("_ID NOT IN (SELECT DISTINCT RECIPIENT FROM GIFT WHERE READY > 0)");
        // Calls the data layer directly, past the UI. Categories alone would list bob and Ann, so
        // the where clause applies as well, and the result is an empty array rather than null.
        DataService.getInstance().DBLoadFilterRecipients(filter);
        assertEquals(0, DataService.getInstance().getRecipients().length);
    }

    @Test
    public void unpaidFilterSortAndLeftToShopChangeNothing() {
        threeRecipients();
        String mustBuy = main.getString(R.string.msg_must_buy);
        tool(4);
        assertEquals(mustBuy, ShadowToast.getTextOfLatestToast());
        tool(3);
        // Toasts are reset just before the step under test, so the must-buy text comes from that
        // step; for the filter it appears on accept, not on pick.
        ShadowToast.reset();
        pick(0);
        assertEquals(mustBuy, ShadowToast.getTextOfLatestToast());
        tool(2);
        pick(0);
        ShadowToast.reset();
        accept();
        assertEquals(mustBuy, ShadowToast.getTextOfLatestToast());
        // When unpaid, the list keeps its original order, unfiltered, with the icon hidden.
        assertEquals("[bob, Ann, carl]", listedNames().toString());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.imagefilter).getVisibility());
    }
}
