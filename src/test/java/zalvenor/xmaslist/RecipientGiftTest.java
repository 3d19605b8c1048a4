/*
 * Drives the recipient and gift forms from Main. Recipients are added from the action bar, a blank
 * name is refused, and they are edited, deleted or have their gifts cleared through the recipient
 * menu after confirmation. Gifts are added with ready set automatically by an actual cost, ideas
 * get their own icon, and gifts are edited or deleted through the gift menu. Typed values survive
 * pause, resume and recreation. After each save, resumeMain refreshes Main before the list and
 * summary are checked.
 */
package zalvenor.xmaslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import zalvenor.xmasdb.model.DataService;
import zalvenor.xmasdb.model.Recipient;

public class RecipientGiftTest extends AppTest {

    private View giftRow(int group, int child) {
        ExpandableListView list = list();
        // Builds the child view straight from the adapter, so a gift row can be checked without
        // laying out the list.
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    @Test
    public void addRecipientFromTheActionBar() {
        startMain();
        shadowOf(main).clickMenuItem(R.id.action_addrecipient);
        RecipientActivity form = startedActivity(RecipientActivity.class);
        type(form, R.id.entryrecname, "Carol");
        type(form, R.id.entryrecbudget, "45");
        ((Spinner) form.findViewById(R.id.entryrecspinnercat)).setSelection(2);
        ((Spinner) form.findViewById(R.id.entryrecspinnerage)).setSelection(6);
        idle();
        // The age image's level follows the selected age position, 6 here.
        assertEquals(6, ((ImageView) form.findViewById(R.id.entryrecimageage)).getDrawable().getLevel());
        form.findViewById(R.id.entryrecsavebutton).performClick();
        idle();
        assertTrue(form.isFinishing());
        // Main shows saved changes only once it resumes.
        resumeMain();

        assertEquals("[Carol]", listedNames().toString());
        Recipient carol = DataService.getInstance().getRecipients()[0];
        assertEquals(2, carol.getCategory());
        assertEquals(6, carol.getAgerange());
        View row = list().getExpandableListAdapter().getGroupView(0, false, null, list());
        assertTrue(((TextView) row.findViewById(R.id.recipientsummary)).getText().toString().startsWith("Budget 45"));
        assertEquals("45", text(R.id.summarytextbudget));
    }

    @Test
    public void blankRecipientNameIsRefused() {
        startMain();
        shadowOf(main).clickMenuItem(R.id.action_addrecipient);
        RecipientActivity form = startedActivity(RecipientActivity.class);
        type(form, R.id.entryrecname, "   ");
        form.findViewById(R.id.entryrecsavebutton).performClick();
        idle();
        assertEquals(form.getString(R.string.msg_recname_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals(0, DataService.getInstance().getRecipients().length);
    }

    @Test
    public void editRecipientFromItsMenu() {
        addRecipient("Dan", 1, 3, 20);
        startMain();
        // In these tests, recipient menu positions are 0 edit, 1 add gift, 2 delete and 3 clear
        // gifts.
        recipientMenu(0, 0);
        RecipientActivity form = startedActivity(RecipientActivity.class);
        assertEquals("Dan", ((TextView) form.findViewById(R.id.entryrecname)).getText().toString());
        assertEquals(1, ((Spinner) form.findViewById(R.id.entryrecspinnercat)).getSelectedItemPosition());
        type(form, R.id.entryrecname, "Daniel");
        type(form, R.id.entryrecbudget, "35");
        form.findViewById(R.id.entryrecsavebutton).performClick();
        idle();
        resumeMain();
        assertEquals("[Daniel]", listedNames().toString());
        assertEquals("35", text(R.id.summarytextbudget));
        // The age range isn't touched by the edit and stays at 3.
        assertEquals(3, DataService.getInstance().getRecipients()[0].getAgerange());
    }

    @Test
    public void deleteRecipientAndClearGifts() {
        addRecipient("Eve", 0, 0, 10, 5, 0);
        addRecipient("Fay", 0, 0, 10, 7);
        startMain();
        // Clearing the second recipient's gifts keeps the recipient. Deleting the first then
        // removes its gift too, so the actual-cost total drops to 0.
        recipientMenu(1, 3);
        accept();
        assertEquals(0, list().getExpandableListAdapter().getChildrenCount(1));
        assertEquals("[Eve, Fay]", listedNames().toString());

        recipientMenu(0, 2);
        accept();
        assertEquals("[Fay]", listedNames().toString());
        assertEquals("0", text(R.id.summarytextactual));
    }

    @Test
    public void addGiftShowsItUnderItsRecipient() {
        addRecipient("Gus", 0, 5, 30);
        startMain();
        recipientMenu(0, 1);
        GiftActivity form = startedActivity(GiftActivity.class);
        CheckBox ready = (CheckBox) form.findViewById(R.id.entrygiftcheckready);
        assertFalse(ready.isChecked());
        type(form, R.id.entrygiftname, "Train");
        type(form, R.id.entrygiftdescription, "Wooden");
        type(form, R.id.entrygiftbudget, "30");
        type(form, R.id.entrygiftactual, "42.4");
        // Typing an actual cost checks the ready box by itself.
        assertTrue(ready.isChecked());
        type(form, R.id.entrygiftquantity, "2");
        form.findViewById(R.id.entrygiftsavebutton).performClick();
        idle();
        assertTrue(form.isFinishing());
        resumeMain();

        // the recipient whose menu was used is expanded to show the new gift
        assertTrue(list().isGroupExpanded(0));
        View row = giftRow(0, 0);
        assertEquals("Train", ((TextView) row.findViewById(R.id.giftname)).getText().toString());
        // The actual cost of 42.4 is shown as the whole number 42, and the quantity of 2 doesn't
        // multiply the costs.
        assertEquals("Qty 2\nEstim 30\nActual 42", ((TextView) row.findViewById(R.id.giftvalues)).getText().toString());
        // Icon level 1 marks a ready gift; the idea test below gets level 2.
        assertEquals(1, ((ImageView) row.findViewById(R.id.giftready)).getDrawable().getLevel());
        // An actual cost of 42.4 against a budget of 30 puts one of the one recipients over
        // budget.
        assertEquals("1/1", text(R.id.summarytextoverbudget));
        assertEquals(10, ((ImageView) main.findViewById(R.id.santameterview)).getDrawable().getLevel());
        // The group view is built as expanded, and each click on its expand control toggles the
        // group.
        View expand = list().getExpandableListAdapter().getGroupView(0, true, null, list()).findViewById(R.id.recipientexpand);
        expand.performClick();
        assertFalse(list().isGroupExpanded(0));
        expand.performClick();
        assertTrue(list().isGroupExpanded(0));
    }

    @Test
    public void ideaAndBlankGiftName() {
        addRecipient("Hal", 0, 5, 30);
        startMain();
        recipientMenu(0, 1);
        GiftActivity form = startedActivity(GiftActivity.class);
        // An empty gift name is refused and the form stays open.
        form.findViewById(R.id.entrygiftsavebutton).performClick();
        assertEquals(form.getString(R.string.msg_giftname_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        type(form, R.id.entrygiftname, "Book?");
        ((CheckBox) form.findViewById(R.id.entrygiftcheckidea)).setChecked(true);
        form.findViewById(R.id.entrygiftsavebutton).performClick();
        idle();
        resumeMain();
        assertEquals(2, ((ImageView) giftRow(0, 0).findViewById(R.id.giftready)).getDrawable().getLevel());
    }

    @Test
    public void editAndDeleteGiftFromTheGiftMenu() {
        addRecipient("Ivy", 0, 6, 30, 12);
        startMain();
        // Clicking a gift row opens its menu, where 0 is edit and 1 is delete.
        giftRow(0, 0).findViewById(R.id.giftrowlayout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Builds the edit form from the intent Main started, so the form loads the clicked gift.
        ActivityController<GiftActivity> edit = Robolectric.buildActivity(GiftActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // The stored actual cost of 12 comes back as 12.0.
        assertEquals("12.0", ((TextView) edit.get().findViewById(R.id.entrygiftactual)).getText().toString());
        type(edit.get(), R.id.entrygiftname, "Necklace");
        edit.pause().resume(); // the typed name stays when the form comes back and when it is turned
        assertEquals("Necklace", ((TextView) edit.get().findViewById(R.id.entrygiftname)).getText().toString());
        // Recreation keeps the typed name as well.
        edit.recreate();
        GiftActivity form = edit.get();
        assertEquals("Necklace", ((TextView) form.findViewById(R.id.entrygiftname)).getText().toString());
        form.findViewById(R.id.entrygiftsavebutton).performClick();
        idle();
        resumeMain();
        assertEquals("Necklace", ((TextView) giftRow(0, 0).findViewById(R.id.giftname)).getText().toString());

        giftRow(0, 0).findViewById(R.id.giftrowlayout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        accept();
        assertEquals(0, list().getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void giftFormKeepsTypedValuesWhenRecreated() {
        addRecipient("Jo", 0, 6, 30);
        startMain();
        recipientMenu(0, 1);
        ActivityController<GiftActivity> gift = Robolectric.buildActivity(GiftActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        type(gift.get(), R.id.entrygiftname, "Drum");
        type(gift.get(), R.id.entrygiftactual, "9.5");
        // Recreation brings back both typed values.
        gift.recreate();
        assertEquals("Drum", ((TextView) gift.get().findViewById(R.id.entrygiftname)).getText().toString());
        assertEquals("9.5", ((TextView) gift.get().findViewById(R.id.entrygiftactual)).getText().toString());
    }
}
