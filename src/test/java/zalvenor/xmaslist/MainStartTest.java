package zalvenor.xmaslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

public class MainStartTest extends AppTest {

    @Test
    public void startShowsTheListTheSummaryAndTheMeter() {
        addRecipient("Ann", 0, 6, 50, 20);
        addRecipient("Bob", 1, 7, 30);
        startMain();

        assertEquals(View.VISIBLE, list().getVisibility());
        assertTrue(listedNames().contains("Ann"));
        assertEquals(2, listedNames().size());
        assertEquals("80", text(R.id.summarytextbudget));
        assertEquals("20", text(R.id.summarytextactual));
        assertEquals("1/2", text(R.id.summarytextstilltobuy));
        assertEquals("Ann", text(R.id.summarytextexpensivegift));
        assertEquals(5, ((ImageView) main.findViewById(R.id.santameterview)).getDrawable().getLevel());
    }
}
