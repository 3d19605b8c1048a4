/*
 * Prepares the host before Main exists, because Main reads the store binding, the lookup settings
 * and the stored list as it starts. Background tasks are set to run in place, services are bound,
 * and the database is opened and filled. Then Main is built and its queued work drained, the first
 * service intent with a component is run by hand, and the finished window is dumped as text and as
 * a picture. The lookup server is stopped last.
 */
package zalvenor.xmaslist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import zalvenor.stubs.ProductLookupServer;
import zalvenor.stubs.UnpaidStore;
import zalvenor.xmasdb.model.DataService;
import zalvenor.xmasdb.model.Gift;
import zalvenor.xmasdb.model.Recipient;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app (Main) under Robolectric as its Android host, with the stand-ins of stubs/
 * bound: the unpaid store and the product lookup services. The host's database starts empty, so a
 * small list is stored first. Prints what the main screen shows and saves target/main-screen.png.
 * Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Every AsyncTask runs at once on the calling thread, so work Main starts in the
        // background has finished once the looper is idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        UnpaidStore.bind(app, new UnpaidStore());
        ProductLookupServer lookup = new ProductLookupServer();
        lookup.configureApp();

        DataService service = DataService.getInstance();
        service.startDatabase(app);
        // Constants are loaded before any recipient is saved, in the same order that
        // AppTest.addRecipient uses.
        service.DBLoadAllConstants();
        // Mum has category 0, age range 6 and budget 60, with a ready Scarf costing 25. Leo has an
        // unready Kite at 0 against a budget of 40.
        storeRecipient(service, "Mum", 0, 6, 60, "Scarf", 25, true);
        storeRecipient(service, "Leo", 2, 3, 40, "Kite", 0, false);

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Drains the main looper, so work posted while Main starts has run before the started
        // services are read.
        shadowOf(Looper.getMainLooper()).idle();
        // the host runs what Main gave InappService: restore owned purchases from the store
        Intent intent = shadowOf(app).getNextStartedService();
        while (intent.getComponent() == null) { // the billing bind is recorded too
            intent = shadowOf(app).getNextStartedService();
        }
        // The service is created and its onHandleIntent is called directly on this thread, so its
        // result is in place before the next idle.
        Robolectric.buildService(InappService.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();

        View screen = main.getWindow().getDecorView();
        System.out.println("== Main screen ==");
        print(screen);
        // The bitmap is sized to the laid-out decor view, and Bitmap.createBitmap throws if either
        // side is 0.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screenshot: " + png.getAbsolutePath());
        lookup.stop();
    }

    /**
     * The recipient is saved before its gift, and DBSaveGift then takes that recipient together
     * with the gift.
     */
    private static void storeRecipient(DataService service, String name, int category, int agerange, double budget,
            String giftName, double actual, boolean ready) {
        Recipient rec = new Recipient();
        rec.setName(name);
        rec.setCategory(category);
        rec.setAgerange(agerange);
        rec.setBudget(budget);
        service.DBSaveRecipient(rec);
        Gift gift = new Gift();
        gift.setName(giftName);
        gift.setActual(actual);
        gift.setReady(ready);
        service.DBSaveGift(rec, gift);
    }

    /**
     * Walks the view tree depth first in child order. A view that is not VISIBLE hides its whole
     * subtree. Every TextView subclass with text, buttons included, is printed.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
