package zalvenor.xmaslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import zalvenor.util.Encoder;
import zalvenor.xmasdb.model.DataService;
import zalvenor.xmasdb.model.Gift;
import zalvenor.xmasdb.model.Recipient;
import zalvenor.xmaslegacy.XmasList;

import java.io.File;
import java.io.FileWriter;

public class LegacyImportTest extends AppTest {

    private File legacyFile() {
        return new File(app.getFilesDir(), app.getString(R.string.filename));
    }

    @Test
    public void oldListIsImportedAtStart() {
        XmasList old = new XmasList(app);
        old.editCategory(0, "Family & Friends");
        zalvenor.xmaslegacy.Recipient ann = old.addRecipient();
        ann.setName("Ann <3");
        ann.setAgeRange(3); // woman
        ann.setBudget(40);
        ann.setCategory(0);
        zalvenor.xmaslegacy.Gift scarf = ann.addGift();
        scarf.setName("Scarf");
        scarf.setActualCost(15);
        scarf.setQuantity(2);
        scarf.setReady(true);
        ann.addIdea().setName("Perfume");
        zalvenor.xmaslegacy.Recipient tom = old.addRecipient();
        tom.setName("Tom");
        tom.setAgeRange(6); // boy
        assertTrue(old.saveXMLFile());

        startMain();
        assertFalse(legacyFile().exists());
        assertEquals(app.getString(R.string.restore_ok), ShadowToast.getTextOfLatestToast());
        assertEquals("[Ann <3, Tom]", listedNames().toString());
        Recipient[] recs = DataService.getInstance().getRecipients();
        assertEquals(6, recs[0].getAgerange());
        assertEquals(3, recs[1].getAgerange());
        Gift[] gifts = recs[0].getGifts();
        assertEquals("Scarf", gifts[0].getName());
        assertEquals(2, gifts[0].getQuantity());
        assertTrue(gifts[0].isReady() && !gifts[0].isIdea());
        assertTrue(gifts[1].isIdea());
        assertEquals("Family & Friends", DataService.getInstance().getCategories(app)[0]);
        assertEquals("15", text(R.id.summarytextactual));
    }

    @Test
    public void valueThatIsNotBase64EndsTheRead() throws Exception {
        try (FileWriter out = new FileWriter(legacyFile())) {
            out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?><xmaslist><settings><encrypt></encrypt></settings>"
                    + "<recipients><recipient><recipient-name>" + Encoder.encode("Ann") + "</recipient-name>"
                    + "<gifts><gift><gift-name>" + Encoder.encode("Scarf") + "</gift-name></gift>"
                    + "<gift><gift-name>#not base64#</gift-name></gift></gifts></recipient>"
                    + "<recipient><recipient-name>" + Encoder.encode("Tom") + "</recipient-name></recipient>"
                    + "</recipients></xmaslist>");
        }
        assertFalse(new XmasList(app).loadXMLFile());

        startMain();
        assertEquals("[Ann]", listedNames().toString());
        assertEquals("Scarf", DataService.getInstance().getRecipients()[0].getGifts()[0].getName());
        assertFalse(legacyFile().exists());
    }
}
