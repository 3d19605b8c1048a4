package zalvenor.xmaslist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import zalvenor.stubs.UnpaidStore;
import zalvenor.xmasdb.XmasDbHelper;
import zalvenor.xmasdb.model.DataService;
import zalvenor.xmasdb.model.Gift;
import zalvenor.xmasdb.model.Recipient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared set-up of the tests: fresh singletons, background tasks run in place, the unpaid store
 * bound, and helpers that act on Main as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected ActivityController<Main> controller;
    protected Main main;

    @Before
    public void resetApp() throws Exception {
        for (Field field : new Field[] { DataService.class.getDeclaredField("instance"),
                XmasDbHelper.class.getDeclaredField("mInstance") }) {
            field.setAccessible(true);
            field.set(null, null);
        }
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        UnpaidStore.bind(app, new UnpaidStore());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Main startMain() {
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        idle();
        return main;
    }

    /** The package bought, as the store's answer would record it. */
    protected void setPaid() {
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putInt("zalvenor.xmaslist.advanced", 0).commit();
    }

    /** Stores a recipient with gifts of the given actual costs (0 = not ready) before the start. */
    protected Recipient addRecipient(String name, int category, int agerange, double budget, double... actuals) {
        DataService service = DataService.getInstance();
        if (!service.isConnected()) {
            service.startDatabase(app);
            service.DBLoadAllConstants();
        }
        Recipient rec = new Recipient();
        rec.setName(name);
        rec.setCategory(category);
        rec.setAgerange(agerange);
        rec.setBudget(budget);
        service.DBSaveRecipient(rec);
        for (double actual : actuals) {
            Gift gift = new Gift();
            gift.setName(name + " gift " + actual);
            gift.setActual(actual);
            gift.setReady(actual > 0);
            service.DBSaveGift(rec, gift);
        }
        return rec;
    }

    protected ExpandableListView list() {
        return (ExpandableListView) main.findViewById(R.id.explist);
    }

    /** The recipient names in the order the list adapter shows them. */
    protected List<String> listedNames() {
        ExpandableListView list = list();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            View row = list.getExpandableListAdapter().getGroupView(i, false, null, list);
            names.add(((TextView) row.findViewById(R.id.recipientname)).getText().toString());
        }
        return names;
    }

    /** Builds and shows the activity Main started last, which must be of the given class. */
    protected <T extends android.app.Activity> T startedActivity(Class<T> type) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Main comes back to the front, as after a child activity finishes. */
    protected void resumeMain() {
        controller.pause().resume();
        idle();
    }

    /** Opens a recipient's menu with its button in the list and picks an item. */
    protected void recipientMenu(int group, int item) {
        ExpandableListView list = list();
        list.getExpandableListAdapter().getGroupView(group, false, null, list).findViewById(R.id.recipientbutton).performClick();
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    /** Accepts the confirmation dialog shown last. */
    protected void accept() {
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected static void type(android.app.Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    protected String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Runs the intent the activity gave InappService, as the host would. */
    protected void runInappService() {
        Intent intent = shadowOf(app).getNextStartedService();
        while (intent.getComponent() == null) { // the billing bind is recorded too
            intent = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(InappService.class, intent).create().get().onHandleIntent(intent);
        idle();
    }
}
