/*
 * Checks Main's first screen after start with two recipients: the list, the summary values and
 * their labels, and the meter level. Also checks that a cached scan older than a day is removed
 * when Main starts.
 */
package zalvenor.xmaslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import zalvenor.xmasdb.XmasDbHelper;
import zalvenor.xmasdb.model.DataService;

public class MainStartTest extends AppTest {

    @Test
    public void startShowsTheListTheSummaryAndTheMeterAndCleansOldScans() {
        addRecipient("Ann", 0, 6, 50, 20);
        addRecipient("Bob", 1, 7, 30);
        ContentValues oldScan = new ContentValues();
        oldScan.put("upccode", "036000291452");
        oldScan.put("name", "n");
        oldScan.put("description", "d");
        oldScan.put("price", 1.0);
        // Timestamps are in seconds. This row is 25 hours old, past a day, so the start-up cleanup
        // removes it.
        oldScan.put("timestamp", System.currentTimeMillis() / 1000 - 25 * 3600);
        // The row goes straight into the upcproduct table, bypassing DataService, so only the
        // cleanup can remove it.
        XmasDbHelper.getInstance(app).getWritableDatabase().insert("upcproduct", null, oldScan);
        startMain();

        assertNull(DataService.getInstance().DBFindUPCProductByCode("036000291452"));

        assertEquals(View.VISIBLE, list().getVisibility());
        assertTrue(listedNames().contains("Ann"));
        assertEquals(2, listedNames().size());
        // The budget is the sum of both recipients' budgets, 50 + 30 = 80. The actual cost, 20,
        // comes from the single gift.
        assertEquals("80", text(R.id.summarytextbudget));
        assertEquals("20", text(R.id.summarytextactual));
        assertEquals("1/2", text(R.id.summarytextstilltobuy));
        assertEquals("Ann", text(R.id.summarytextexpensivegift));
        int[] values = {R.id.summarytextbudget, R.id.summarytextactual, R.id.summarytextstilltobuy,
                R.id.summarytextoverbudget, R.id.summarytextexpensivegift};
        String[] labels = {"Budget", "Actual cost", "Still to buy", "Over budget", "Most expensive gift for"};
        for (int i = 0; i < values.length; i++) {
            // Each value view sits in a row whose first child is its label.
            ViewGroup row = (ViewGroup) main.findViewById(values[i]).getParent();
            assertEquals(labels[i], ((TextView) row.getChildAt(0)).getText().toString());
        }
        // The summary title is the first child of the grid that holds these rows.
        ViewGroup grid = (ViewGroup) main.findViewById(R.id.summarytextbudget).getParent().getParent();
        assertEquals("Summary", ((TextView) grid.getChildAt(0)).getText().toString());
        assertEquals(5, ((ImageView) main.findViewById(R.id.santameterview)).getDrawable().getLevel());
    }
}
