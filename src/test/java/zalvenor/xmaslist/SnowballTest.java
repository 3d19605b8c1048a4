/*
 * Tests the snowball screen under Robolectric by sending fake sensor readings and driving the GL
 * renderer by hand. A large enough accelerometer change after Main starts opens TopActivity. Its
 * renderer is taken by reflection and stepped with onDrawFrame. Touches add disks, and their
 * positions and velocities are checked against bounds derived from a 480 by 800 surface and the
 * display density.
 */
package zalvenor.xmaslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import zalvenor.graphics.Disk;

import java.lang.reflect.Field;

public class SnowballTest extends AppTest {
    /**
     * Shadow of the app's SensorManager. A reading sent through it reaches only the listeners
     * registered at that moment, so every test starts Main before its first reading.
     */
    private ShadowSensorManager sensors;
    private Sensor accelerometer;
    private Sensor gravity;

    @Before
    public void addSensors() {
        sensors = shadowOf(app.getSystemService(SensorManager.class));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        sensors.addSensor(accelerometer);
        sensors.addSensor(gravity);
    }

    private void sense(Sensor sensor, float x, float y) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(new float[] { x, y, 0 }).build());
    }

    /** The snowball screen Main opened, with its renderer past the GL thread's set-up. */
    private GLRenderer snowballScreen(GLSurf[] surface) throws Exception {
        TopActivity top = startedActivity(TopActivity.class);
        surface[0] = (GLSurf) ((ViewGroup) top.findViewById(R.id.gamelayout)).getChildAt(0);
        // mRenderer is private, so it is read by reflection; renaming that field breaks these
        // tests when they run, not when they compile.
        Field field = GLSurf.class.getDeclaredField("mRenderer");
        field.setAccessible(true);
        GLRenderer renderer = (GLRenderer) field.get(surface[0]);
        // The surface callbacks are called directly, created before changed, with null GL objects;
        // 480 by 800 is the size that every bound below is computed from.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 480, 800);
        return renderer;
    }

    /** Main started, then a shake along y. */
    private GLRenderer shakenOpen(GLSurf[] surface) throws Exception {
        startMain();
        sense(accelerometer, 0, 0);
        sense(accelerometer, 0, 20f);
        return snowballScreen(surface);
    }

    private void touch(GLSurf surface, float x, float y) {
        long now = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void shakeOpensSnowballsThatBounceOffTheEdges() throws Exception {
        startMain();
        sense(accelerometer, 0, 9.8f);
        sense(accelerometer, 0.5f, 9.8f);
        // A change of only 0.5 along x is too small to count as a shake, so nothing has started;
        // the jump to 20 that follows does open the screen.
        assertEquals(null, shadowOf(main).peekNextStartedActivity());
        sense(accelerometer, 20f, 9.8f);
        GLSurf[] surface = new GLSurf[1];
        GLRenderer renderer = snowballScreen(surface);

        touch(surface[0], 400, 400);
        Disk snowball = renderer.disks.get(0);
        assertEquals(400, snowball.getPoint().y, 1e-3);
        // Rightmost x a disk may reach: the surface width less 24 dp in pixels, for example 456 at
        // density 1.0.
        float right = 480 - 24 * app.getResources().getDisplayMetrics().density;
        boolean bounced = false;
        for (int frame = 0; frame < 200; frame++) {
            renderer.onDrawFrame(null);
            assertTrue(snowball.getPoint().x <= right && snowball.getPoint().x >= 0);
            assertTrue(snowball.getPoint().y >= 0);
            bounced |= snowball.getVelocity().x < 0;
        }
        assertTrue(bounced);
    }

    @Test
    public void tiltAndShakeChangeThePath() throws Exception {
        GLSurf[] surface = new GLSurf[1];
        GLRenderer renderer = shakenOpen(surface);
        touch(surface[0], 100, 400);
        Disk snowball = renderer.disks.get(0);

        renderer.onDrawFrame(null); // default fall: 0.99 * (50, 0) + (0, -3)
        assertEquals(49.5, snowball.getVelocity().x, 1e-3);
        assertEquals(-3, snowball.getVelocity().y, 1e-3);
        sense(gravity, 5f, 0f); // tilted: acceleration (-5, 0)
        renderer.onDrawFrame(null);
        // Worked: 0.99 times 49.5 minus 5 gives 44.005 for x, while y is only damped to -2.97,
        // because the tilt's acceleration replaces the default -3 rather than adding to it.
        assertEquals(0.99 * 49.5 - 5, snowball.getVelocity().x, 1e-3);
        assertEquals(0.99 * -3, snowball.getVelocity().y, 1e-3);

        sense(accelerometer, 0, 0);
        sense(accelerometer, 10f, 0); // a shake adds 10 * (0 - 10) to x
        // The shake changes the velocity at once, with no frame drawn in between: -100 + 44.005 =
        // -55.995.
        assertEquals(-100 + (0.99 * 49.5 - 5), snowball.getVelocity().x, 1e-3);
    }

    @Test
    public void snowballsThrownAnywhereStayOnTheScreenThroughAMinuteOfSmallShakes() throws Exception {
        GLSurf[] surface = new GLSurf[1];
        GLRenderer renderer = shakenOpen(surface);
        float density = app.getResources().getDisplayMetrics().density;
        float right = 480 - 24 * density;
        // Highest y a disk may reach, for example 755.5 at density 1.0, so the touches at 780 and
        // 799 start above it and must be back inside after frame 0.
        float top = 800 - 44.5f * density;
        for (float x : new float[] { 1, 150, 300, 475 }) { // 475 is in the right border strip
            for (float y : new float[] { 2, 200, 400, 600, 780, 799 }) { // 2 is in the top strip
                touch(surface[0], x, y);
            }
        }
        // Four x values by six y values give 24 disks; a touch in a border strip still adds one.
        assertEquals(24, renderer.disks.size());
        sense(accelerometer, 0, 9.8f); // held upright
        for (int frame = 0; frame < 3600; frame++) {
            if (frame % 60 == 0) { // a small shake each second, 5 away in a turning direction
                // frame / 60 is integer division, so the angle steps 0.7 rad each second. Each
                // shake is an offset of length 5 from the upright reading, undone five frames
                // later, and 3600 frames give 60 of them.
                double angle = frame / 60 * 0.7;
                sense(accelerometer, (float) (5 * Math.cos(angle)), (float) (9.8 + 5 * Math.sin(angle)));
            } else if (frame % 60 == 5) {
                sense(accelerometer, 0, 9.8f);
            }
            renderer.onDrawFrame(null);
            for (Disk snowball : renderer.disks) {
                float x = snowball.getPoint().x;
                float y = snowball.getPoint().y;
                assertTrue(frame + ": " + x + ", " + y, x >= 0 && x <= right && y >= 0 && y <= top);
            }
        }
    }
}
