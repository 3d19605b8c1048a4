/*
 * Covers the list password. Setting it through the dialog is for paid users only, is validated and
 * then sent by email, and blank fields turn it off. The login dialog at start clears the field and
 * shows a toast on a wrong entry, closes Main on the fourth wrong entry or on dismissal, and after
 * a logout the next Main asks again.
 */
package zalvenor.xmaslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import zalvenor.xmasdb.model.DataService;

public class PasswordTest extends AppTest {

    /**
     * Fills the three dialog fields and clears old toasts, so the returned text is the toast
     * caused by this press.
     */
    private String save(String pwd, String check, String email) {
        shadowOf(main).clickMenuItem(R.id.action_setpassword);
        main.passwordDialogText.setText(pwd);
        main.passwordcheckDialogText.setText(check);
        main.passwordemailDialogText.setText(email);
        ShadowToast.reset();
        main.setPasswordDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private void storedPassword(String pwd) {
        addRecipient("Ann", 0, 6, 50);
        // Stores the password directly, and the added recipient gives a successful login something
        // to list.
        DataService.getInstance().DBSavePassword(pwd, "me@example.com");
    }

    private void enter(String pwd) {
        main.entryPasswordDialogText.setText(pwd);
        main.entryPasswordDialog.findViewById(R.id.buttonentry).performClick();
        idle();
    }

    @Test
    public void setPasswordChecksThenSendsIt() {
        setPaid();
        startMain();
        // The rules are checked in order: a two-character password is too short, then the two
        // entries must match, then the email must be valid.
        assertEquals(main.getString(R.string.msg_min_pwd), save("ab", "ab", "me@example.com"));
        assertEquals(main.getString(R.string.msg_dif_pwd), save("abc", "abd", "me@example.com"));
        assertEquals(main.getString(R.string.msg_email_pwd), save("abc", "abc", "me"));
        save("secret", "secret", "me@example.com");
        assertEquals("secret", DataService.getInstance().getPassword());
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("me@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mail goes to the given address, and its body ends with the password on its own line.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nsecret"));

        // All-blank fields turn the password off.
        assertEquals(main.getString(R.string.msg_disabled_pwd), save("", "", ""));
        assertFalse(DataService.getInstance().isPasswordEnabled());
    }

    @Test
    public void unpaidSetPasswordIsRefused() {
        startMain();
        assertEquals(main.getString(R.string.msg_must_buy), save("secret", "secret", "me@example.com"));
        assertFalse(DataService.getInstance().isPasswordEnabled());
    }

    @Test
    public void logInWithTheRightPasswordShowsTheList() {
        storedPassword("secret");
        startMain();
        assertTrue(main.entryPasswordDialog.isShowing());
        // The list stays hidden until the right password is entered.
        assertEquals(View.INVISIBLE, list().getVisibility());
        enter("wrong");
        assertEquals(main.getString(R.string.msg_wrong_pwd), ShadowToast.getTextOfLatestToast());
        // A wrong entry clears the field.
        assertEquals("", main.entryPasswordDialogText.getText().toString());
        enter("secret");
        assertFalse(main.entryPasswordDialog.isShowing());
        assertFalse(main.isFinishing());
        assertEquals(View.VISIBLE, list().getVisibility());
        assertEquals("[Ann]", listedNames().toString());
    }

    @Test
    public void fourthWrongPasswordCloses() {
        storedPassword("secret");
        startMain();
        // Three wrong entries leave Main open; the fourth one closes it.
        for (int i = 0; i < 3; i++) {
            enter("wrong");
            assertFalse(main.isFinishing());
        }
        enter("wrong");
        assertTrue(main.isFinishing());
    }

    @Test
    public void dismissingTheLogInCloses() {
        storedPassword("secret");
        startMain();
        main.entryPasswordDialog.dismiss();
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void logOutAsksForThePasswordAgain() {
        storedPassword("secret");
        startMain();
        enter("secret");
        shadowOf(main).clickMenuItem(R.id.action_logout);
        assertTrue(main.isFinishing());
        // The finished activity is torn down before a new Main is built, and that new one shows
        // the login dialog again.
        controller.pause().stop().destroy();

        Main next = Robolectric.buildActivity(Main.class).setup().get();
        idle();
        assertTrue(next.entryPasswordDialog.isShowing());
    }
}
