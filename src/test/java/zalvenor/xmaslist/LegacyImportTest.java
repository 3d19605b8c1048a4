/*
 * Covers the old XML list format and how it moves into the database. Main imports a saved old list
 * at start and deletes the file. A value that isn't valid base64 ends the read, but whatever was
 * read before it is kept. The old list also builds its own summary and CSV export. The upgrade
 * copies the SD-card copy to internal storage and only deletes the SD copy once that write has
 * worked.
 */
package zalvenor.xmaslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import zalvenor.util.Encoder;
import zalvenor.xmasdb.model.DataService;
import zalvenor.xmasdb.model.Gift;
import zalvenor.xmasdb.model.Recipient;
import zalvenor.xmaslegacy.XmasList;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

public class LegacyImportTest extends AppTest {

    private File legacyFile() {
        // The internal old-format file lives in the app's files directory, under the name given by
        // the filename resource.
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

        // Starting Main runs the import, which shows the restore toast and removes the old file.
        startMain();
        assertFalse(legacyFile().exists());
        assertEquals(app.getString(R.string.restore_ok), ShadowToast.getTextOfLatestToast());
        assertEquals("[Ann <3, Tom]", listedNames().toString());
        Recipient[] recs = DataService.getInstance().getRecipients();
        // Age ranges are renumbered on import: old range 3 comes out as 6, and old range 6 comes
        // out as 3.
        assertEquals(6, recs[0].getAgerange());
        assertEquals(3, recs[1].getAgerange());
        Gift[] gifts = recs[0].getGifts();
        assertEquals("Scarf", gifts[0].getName());
        assertEquals(2, gifts[0].getQuantity());
        assertTrue(gifts[0].isReady() && !gifts[0].isIdea());
        // The idea added with addIdea becomes a gift flagged as an idea, listed after the real
        // gift.
        assertTrue(gifts[1].isIdea());
        assertEquals("Family & Friends", DataService.getInstance().getCategories(app)[0]);
        // The actual-cost total shows 15 even though the quantity is 2.
        assertEquals("15", text(R.id.summarytextactual));
    }

    @Test
    public void valueThatIsNotBase64EndsTheRead() throws Exception {
        try (FileWriter out = new FileWriter(legacyFile())) {
            // Names are written through Encoder, with an empty encrypt setting. The second gift's
            // name isn't base64, and that is what stops the read.
            out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?><xmaslist><settings><encrypt></encrypt></settings>"
                    + "<recipients><recipient><recipient-name>" + Encoder.encode("Ann") + "</recipient-name>"
                    + "<gifts><gift><gift-name>" + Encoder.encode("Scarf") + "</gift-name></gift>"
                    + "<gift><gift-name>#not base64#</gift-name></gift></gifts></recipient>"
                    + "<recipient><recipient-name>" + Encoder.encode("Tom") + "</recipient-name></recipient>"
                    + "</recipients></xmaslist>");
        }
        // Loading reports failure at the bad value.
        assertFalse(new XmasList(app).loadXMLFile());

        startMain();
        // The recipient after the bad value is lost. The first recipient and its first gift
        // survive, and the file is deleted anyway.
        assertEquals("[Ann]", listedNames().toString());
        assertEquals("Scarf", DataService.getInstance().getRecipients()[0].getGifts()[0].getName());
        assertFalse(legacyFile().exists());
    }

    @Test
    public void oldListSummaryNamesTheDearestGiftAndItsCsvQuotesCommas() throws Exception {
        XmasList old = new XmasList(app);
        // The first recipient spends 60 in total, but the single dearest gift (40) belongs to the
        // second. The summary names the owner of the dearest gift, not the biggest spender.
        String[] names = { "Ann", "Bob, Jr.", "Cy" }; // Ann spends most, Bob's gift is the dearest
        double[][] costs = { { 30, 30 }, { 40 }, { 35 } };
        for (int i = 0; i < names.length; i++) {
            zalvenor.xmaslegacy.Recipient rec = old.addRecipient();
            rec.setName(names[i]);
            for (double cost : costs[i]) {
                zalvenor.xmaslegacy.Gift gift = rec.addGift();
                gift.setName("Scarf");
                gift.setDescription("red, large");
                gift.setActualCost(cost);
            }
        }
        assertTrue(old.getSummaryInfo().endsWith("Most Expensive gift for: Bob, Jr."));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File csv = new File(Environment.getExternalStorageDirectory(), old.writeListExternal());
        // The fourth line is the second recipient's row. Fields that contain commas are wrapped in
        // double quotes.
        assertEquals("\"Bob, Jr.\",Scarf,\"red, large\",0.0,40.0,true,false,false",
                Files.readAllLines(csv.toPath()).get(3));
    }

    @Test
    public void upgradeDeletesTheSdCopyOnlyOnceTheInternalFileIsWritten() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        XmasList old = new XmasList(app);
        old.addRecipient().setName("Ann");
        String sdName = app.getString(R.string.filenamesd);
        assertTrue(old.saveXMLFileSD(sdName));
        File sdFile = new File(new File(Environment.getExternalStorageDirectory(), app.getString(R.string.filedir)), sdName);
        // A directory at the internal file's path makes the write fail, so the upgrade must keep
        // the SD copy.
        assertTrue(legacyFile().mkdir()); // the internal file can't be written
        new XmasList(app).upgradeInfo();
        assertTrue(sdFile.exists());

        // Once the directory is removed, the upgrade writes the internal file and then deletes the
        // SD copy.
        assertTrue(legacyFile().delete());
        new XmasList(app).upgradeInfo();
        assertFalse(sdFile.exists());
        assertTrue(legacyFile().isFile());
    }
}
