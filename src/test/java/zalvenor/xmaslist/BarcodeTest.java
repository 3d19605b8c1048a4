/*
 * Drives the barcode path end to end: the recipient menu starts the capture activity, its result
 * goes back into Main, and Main looks the code up against a stub lookup server. The stub counts
 * its requests, which shows how many lookup services were asked. Each test starts a new stub
 * before it runs and stops it afterwards. The scan helper returns the first recipient's gifts once
 * the result has been handled. Other tests cover the refusals (unpaid, offline, cancelled), the
 * not-found, failed-request and hourly-limit toasts, and the capture activity decoding a drawn
 * preview frame.
 */
package zalvenor.xmaslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.UPCAWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import zalvenor.barcode.CaptureActivity;
import zalvenor.stubs.ProductLookupServer;
import zalvenor.xmasdb.model.DataService;
import zalvenor.xmasdb.model.Gift;
import zalvenor.xmasdb.model.UPCProduct;

import java.lang.reflect.Field;
import java.util.Arrays;

public class BarcodeTest extends AppTest {
    private ProductLookupServer lookup;

    @Before
    public void lookupServices() throws Exception {
        // A new stub for every test means the requests counter read by the assertions counts only
        // this test's lookups.
        lookup = new ProductLookupServer();
        lookup.configureApp();
    }

    @After
    public void stopLookup() {
        lookup.stop();
    }

    /** Scans a code for the first recipient: the scanner answers Main as the host would. */
    private Gift[] scan(String code) {
        // In these tests, recipient menu position 4 is the scan entry, and it starts the capture
        // activity for a result.
        recipientMenu(0, 4);
        Intent scanner = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        // Clearing the toasts means the latest toast can only come from this scan's handling.
        ShadowToast.reset();
        // Hands back the code under the same extra key that the capture activity uses for its
        // result, as the last test checks.
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("BARCODE_KEY", code));
        // Lets the lookup and the database insert finish before the gifts are read back.
        idle();
        return DataService.getInstance().getRecipients()[0].getGifts();
    }

    private void paidWithRecipient() {
        setPaid();
        addRecipient("Ann", 0, 6, 50);
        startMain();
    }

    @Test
    public void codeFoundByTheFirstServiceIsCachedAndAdded() {
        paidWithRecipient();
        Gift[] gifts = scan("036000291452");
        // One request means the first service answered on its own.
        assertEquals(1, lookup.requests.get());
        assertEquals("Health and Beauty", gifts[0].getName());
        assertEquals("Facial Tissues, 3 boxes", gifts[0].getDescription());
        assertEquals(5.49, gifts[0].getBudget(), 1e-9);
        assertEquals(1, list().getExpandableListAdapter().getChildrenCount(0));
        UPCProduct cached = DataService.getInstance().DBFindUPCProductByCode("036000291452");
        assertEquals("Health and Beauty", cached.getName());

        // A second scan of the same code is answered from the cached row. The counter stays at one
        // and a second gift is appended at index 1.
        gifts = scan("036000291452");
        assertEquals(1, lookup.requests.get());
        assertEquals("Health and Beauty", gifts[1].getName());
    }

    @Test
    public void codeOnlyTheSecondServiceKnows() {
        paidWithRecipient();
        Gift[] gifts = scan("9780140449136");
        // Two requests: the first service misses and the second one answers.
        assertEquals(2, lookup.requests.get());
        assertEquals("Penguin Classics", gifts[0].getName());
        assertEquals("Crime and Punishment", gifts[0].getDescription());
        assertEquals(12.5, gifts[0].getBudget(), 1e-9);
    }

    @Test
    public void unknownCodeFailedRequestAndHourlyLimit() {
        paidWithRecipient();
        assertEquals(0, scan("000000000000").length);
        assertEquals(main.getString(R.string.msg_product_not_found), ShadowToast.getTextOfLatestToast());

        // With the stub stopped, the request itself fails, and that gives a different toast from a
        // code that isn't found.
        lookup.stop();
        assertEquals(0, scan("036000291452").length);
        assertEquals(main.getString(R.string.msg_obtain_data_fail), ShadowToast.getTextOfLatestToast());

        // The loop runs from 0 to the limit inclusive, so it inserts one row more than the limit.
        // With a limit of 10 that is 11 recent rows, which is enough for a scan to be refused even
        // for a code that is already cached.
        for (int i = 0; i <= Main.SCANNER_MAX_HOUR_LIMIT; i++) {
            UPCProduct product = new UPCProduct();
            product.setCode("code" + i);
            product.setName("n");
            product.setDescription("d");
            DataService.getInstance().DBInsertUPCProduct(product);
        }
        assertEquals(0, scan("code1").length);
        assertEquals(main.getString(R.string.msg_max_scans), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scannerRefusedUnpaidOfflineOrCancelled() {
        addRecipient("Ann", 0, 6, 50);
        startMain();
        recipientMenu(0, 4);
        assertEquals(main.getString(R.string.msg_must_buy), ShadowToast.getTextOfLatestToast());

        setPaid();
        // A null active network makes the app report that there is no connection.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        recipientMenu(0, 4);
        assertEquals(main.getString(R.string.msg_internet_required), ShadowToast.getTextOfLatestToast());

        // A cancelled result with no data intent gives the empty-code toast.
        main.onActivityResult(195543262, Activity.RESULT_CANCELED, null);
        assertEquals(main.getString(R.string.msg_empty_code), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void captureDecodesAPreviewFrame() throws Exception {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // The private camera field is read through reflection so that frames can be fed to the
        // shadow camera directly.
        Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(capture);
        Camera.Size size = camera.getParameters().getPreviewSize();

        // The buffer size is width times height bytes of luma plus half that again for chroma, as
        // a 4:2:0 frame needs. For example, 640x480 gives 460800 bytes. A flat grey frame decodes
        // to nothing, so the activity must stay open.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(!capture.isFinishing());

        // The code is drawn 40 pixels narrower than the frame and half its height, then placed 20
        // pixels in from the left and a quarter of the height down, so it sits centred.
        BitMatrix code = new UPCAWriter().encode("036000291452", BarcodeFormat.UPC_A, size.width - 40, size.height / 2);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                int cx = x - 20, cy = y - size.height / 4;
                boolean black = cx >= 0 && cx < code.getWidth() && cy >= 0 && cy < code.getHeight() && code.get(cx, cy);
                // Only the luma plane is written here; the chroma bytes keep their value of 128.
                frame[y * size.width + x] = (byte) (black ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals("036000291452", shadowOf(capture).getResultIntent().getStringExtra("BARCODE_KEY"));
    }
}
