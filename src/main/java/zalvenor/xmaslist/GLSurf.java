/*
 * Transparent OpenGL ES 2 surface drawn above the rest of the window, rendering continuously
 * through GLRenderer and feeding it input. Touches go straight to the renderer. While resumed it
 * listens to the accelerometer and gravity sensors: accelerometer jumps become a velocity, and
 * both sensors pass their negated x and y on as an acceleration.
 */
package zalvenor.xmaslist;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import zalvenor.graphics.vec;

public class GLSurf extends GLSurfaceView implements SensorEventListener 
{
    private final GLRenderer		mRenderer;
    private boolean					mInitialized;
    private float 					mLastX;
    private float 					mLastY;
    private final float 			NOISE = 2.0f;
    Context				            mContext;
     
	public GLSurf(Context context) 
    {
        super(context);

        mContext = context;
        mInitialized = false;
        setEGLContextClientVersion(2);
        // RGBA with 8 bits per channel, 16-bit depth and no stencil; the alpha channel is what
        // lets the transparent surface show the views beneath it.
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        mRenderer = new GLRenderer(context);
        setRenderer(mRenderer);
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        setZOrderOnTop(true);
    }

	@Override
	public void onPause() 
	{
		super.onPause();
		
		mRenderer.onPause();
		
        SensorManager sm = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);				
		sm.unregisterListener(this);
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		
		mRenderer.onResume();
		
        SensorManager sm = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);	
			// Aceleration sensor
		sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
			// Gravity sensor
		sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_GRAVITY), SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
    public boolean onTouchEvent(MotionEvent e) 
    {
		mRenderer.processTouchEvent(e);
        return true;
    }

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) 
	{
	}

	@Override
	public void onSensorChanged(SensorEvent event) 
	{
		float x = event.values[0];
		float y = event.values[1];
	 		
		switch (event.sensor.getType()) 
		{
			case Sensor.TYPE_ACCELEROMETER:
			{  
				// Only the first reading seeds the last values; mInitialized is not reset on
				// pause, so the first reading after a resume is compared with the last one before
				// the pause.
				if (!mInitialized) 
				{
					mLastX = x;
					mLastY = y;
					mInitialized = true;
				}
				else
				{
					float deltaX = Math.abs(mLastX - x);
					float deltaY = Math.abs(mLastY - y);
					
					// Example: last x 1.0 and new x 4.5 give a delta of 3.5 > 2, so velocity x is
					// 10*(1.0-4.5) = -35.
					if ((deltaX > NOISE) || (deltaY > NOISE)) 
					{
						vec velocity = new vec(10*(mLastX - x), 10*(mLastY - y));
						mRenderer.onVelocityChanged(velocity);
					}
					
					// Updated on every reading, including ones below NOISE, so only a change
					// within one reading interval counts as a jump.
					mLastX = x;
					mLastY = y;
				}
			}
			// falls through: the acceleration is also passed on
			case Sensor.TYPE_GRAVITY:
			{
				vec accel = new vec(-1.0f*x, -1.0f*y);
				mRenderer.onAccelerationChanged(accel);
			} break;
		}
	}
}
