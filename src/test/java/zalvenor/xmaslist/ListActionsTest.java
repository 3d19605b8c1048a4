/*
 * Tests Main's options-menu actions. Renaming categories is for paid users only, and a blank name
 * keeps the old one. Clearing the list waits for a confirmation. Emailing writes a CSV to external
 * storage and sends it through a chooser, with a toast when storage isn't mounted. Share and help
 * are checked too.
 */
package zalvenor.xmaslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import zalvenor.xmasdb.model.DataService;

import java.io.File;
import java.nio.file.Files;

public class ListActionsTest extends AppTest {

    /**
     * Opens the category dialog, picks an entry, checks that the field is filled with the entry's
     * name, types the new name and presses the positive button.
     */
    private void renameCategory(int index, String name) {
        shadowOf(main).clickMenuItem(R.id.action_editcategories);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        // This check only holds for a category that hasn't been renamed yet, because the expected
        // text comes from the resource array.
        assertEquals(main.getResources().getStringArray(R.array.array_category)[index], main.categoryDialogText.getText().toString());
        main.categoryDialogText.setText(name);
        main.setCategoryDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void editCategoryShowsInTheRecipientForm() {
        setPaid();
        startMain();
        renameCategory(3, "Colleagues");
        renameCategory(4, "");
        // Category 4 still reads Teacher after the blank rename, so a blank name doesn't replace
        // it.
        assertEquals("Teacher", DataService.getInstance().getCategories(main)[4]);

        shadowOf(main).clickMenuItem(R.id.action_addrecipient);
        RecipientActivity form = startedActivity(RecipientActivity.class);
        Spinner categories = (Spinner) form.findViewById(R.id.entryrecspinnercat);
        // The recipient form's spinner reads its names from the renamed categories.
        assertEquals("Colleagues", categories.getAdapter().getItem(3));
    }

    @Test
    public void unpaidCategoryEditIsRefused() {
        startMain();
        renameCategory(3, "Colleagues");
        assertEquals(main.getString(R.string.msg_must_buy), ShadowToast.getTextOfLatestToast());
        // Unpaid users get the must-buy toast, and category 3 keeps the name Neighbor.
        assertEquals("Neighbor", DataService.getInstance().getCategories(main)[3]);
    }

    @Test
    public void clearListAfterConfirm() {
        setPaid();
        addRecipient("Ann", 0, 6, 50, 10);
        addRecipient("Bob", 0, 7, 50);
        startMain();
        // The extra value given to addRecipient adds a gift with that actual cost, and that gift
        // makes the first recipient the one named here.
        assertEquals("Ann", text(R.id.summarytextexpensivegift));
        shadowOf(main).clickMenuItem(R.id.action_clearlist);
        accept();
        assertEquals(0, listedNames().size());
        // Clearing resets the actual-cost total to 0 and empties the dearest-gift name.
        assertEquals("0", text(R.id.summarytextactual));
        assertEquals("", text(R.id.summarytextexpensivegift));
    }

    @Test
    public void emailListWritesTheCsvAndSendsIt() throws Exception {
        setPaid();
        addRecipient("Smith, Ann", 0, 6, 50, 10);
        addRecipient("Bob", 0, 7, 50);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        startMain();
        shadowOf(main).clickMenuItem(R.id.action_emaillist);
        idle();

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The CSV is written at the root of external storage under a fixed name.
        File csv = new File(Environment.getExternalStorageDirectory(), "iwuanaxmas.csv");
        assertEquals(Uri.fromFile(csv), send.getParcelableExtra(Intent.EXTRA_STREAM));
        String content = new String(Files.readAllBytes(csv.toPath()));
        // Cells that contain a comma are quoted. Costs are written without decimals. A recipient
        // with no gifts gets one row whose gift cells read null.
        assertEquals("RECIPIENT,GIFT,DESCRIPTION,GIFT_BUDGET,ACTUAL,ESTIMATED,READY,TYPE\n"
                + "\"Smith, Ann\",\"Smith, Ann gift 10.0\",,0,10,0,Ready,Gift\n"
                + "Bob,null,null,null,null,null,Not Ready,Gift\n", content);
    }

    @Test
    public void emailListWithStorageUnmounted() {
        setPaid();
        // Shared storage counts as not mounted, so no file is written and a toast asks for USB
        // storage to be unmounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_SHARED);
        startMain();
        shadowOf(main).clickMenuItem(R.id.action_emaillist);
        idle();
        assertEquals(main.getString(R.string.msg_unmount_usb), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareAndHelp() throws Exception {
        startMain();
        shadowOf(main).clickMenuItem(R.id.action_share);
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text ends with the app's package id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=zalvenor.xmaslist"));

        shadowOf(main).clickMenuItem(R.id.action_help);
        WebHelp help = startedActivity(WebHelp.class);
        String url = shadowOf((WebView) help.findViewById(R.id.webbrowser)).getLastLoadedUrl();
        assertEquals("file:///android_asset/help.html", url);
        // The help page is loaded from the bundled asset, and the asset is not empty.
        assertTrue(help.getAssets().open("help.html").read() > 0);
    }
}
