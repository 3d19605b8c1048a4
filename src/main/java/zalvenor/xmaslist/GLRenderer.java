/*
 * Keeps the snowballs in one list shared by two threads. The UI thread adds disks and pushes shake
 * velocity and tilt acceleration into them. On each frame the GL thread steps every disk against
 * the screen edges and draws its centre as one point. onSurfaceCreated builds the shader program,
 * and onSurfaceChanged sets its uniforms and sizes the edges, so frames depend on that order.
 * Pausing freezes motion but drawing goes on.
 */
package zalvenor.xmaslist;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import zalvenor.graphics.CF;
import zalvenor.graphics.Collision;
import zalvenor.graphics.Disk;
import zalvenor.graphics.vec;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Moves the snowballs (Disk) inside the screen edges (Collision) and draws each one as a white
 * round point. Touches, shakes and tilt arrive on the UI thread, frames on the GL thread.
 */
public class GLRenderer implements GLSurfaceView.Renderer {
	// Radius of a snowball, in units of ssu
	private static final float RADIUS = 8.0f;

	/**
	 * Maps pixel positions to clip space: with a width of 480, x=0 gives -1, x=240 gives 0 and
	 * x=480 gives 1. y is mapped the same way, so y grows upward. The point size is the diameter
	 * in pixels.
	 */
	private static final String VERTEX_SHADER =
			"uniform vec2 uScreen; uniform float uSize; attribute vec2 aPos;" +
			"void main() { gl_Position = vec4(aPos / uScreen * 2.0 - 1.0, 0.0, 1.0); gl_PointSize = uSize; }";
	/**
	 * Fragments farther than 0.5 from the point's centre in gl_PointCoord are discarded, so each
	 * square point shows as a white disk.
	 */
	private static final String FRAGMENT_SHADER =
			"precision mediump float;" +
			"void main() { if (length(gl_PointCoord - vec2(0.5)) > 0.5) discard; gl_FragColor = vec4(1.0); }";

	/**
	 * Touches add disks on the UI thread while the GL thread iterates. This list type lets each
	 * iteration read a snapshot, so adding never breaks a running loop.
	 */
	final CopyOnWriteArrayList<Disk> disks = new CopyOnWriteArrayList<Disk>();
	private final Collision collision = new Collision();
	private final float ssu;
	/**
	 * Written on the GL thread in onSurfaceChanged and read on the UI thread when a touch arrives.
	 */
	private volatile float mWidth;
	private volatile float mHeight;
	private volatile boolean mPaused;
	private int mProgram;
	private FloatBuffer mPositions;

	public GLRenderer(Context context) {
		ssu = context.getResources().getDisplayMetrics().density;
	}

	public void onPause() {
		mPaused = true;
	}

	public void onResume() {
		mPaused = false;
	}

	/**
	 * A touch throws a new snowball from that point, or from the nearest point a radius inside the
	 * edges; the disks' y axis points up.
	 */
	public void processTouchEvent(MotionEvent e) {
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// With a density of 2, RADIUS*ssu is 16, so x is clamped to between 16 and width -
			// (WIDTH_BORDER + 8) * 2.
			float x = Math.max(RADIUS * ssu, Math.min(e.getX(), mWidth - (Collision.WIDTH_BORDER + RADIUS) * ssu));
			// Touch y grows downward, so it is flipped with mHeight - getY(). A touch at the very
			// top gives mHeight, which is then clamped below the top border.
			float y = Math.max(RADIUS * ssu, Math.min(mHeight - e.getY(), mHeight - (Collision.TOP_BORDER + RADIUS) * ssu));
			disks.add(new Disk(CF.P(x, y), RADIUS * ssu, "snowball" + disks.size()));
		}
	}

	/** A shake adds its velocity to every snowball. */
	public void onVelocityChanged(vec velocity) {
		for (Disk disk : disks) {
			disk.addVelocity(velocity);
		}
	}

	/** The tilt becomes every snowball's acceleration. */
	public void onAccelerationChanged(vec accel) {
		for (Disk disk : disks) {
			// Each disk gets its own copy, because vec is mutable and a shared instance would tie
			// all disks' accelerations together.
			disk.setAcel(CF.V(accel));
		}
	}

	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		GLES20.glClearColor(0f, 0f, 0f, 0f);
		mProgram = GLES20.glCreateProgram();
		GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(mProgram);
	}

	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		mWidth = width;
		mHeight = height;
		collision.initSnowEdges(width, height, ssu);
		GLES20.glUseProgram(mProgram);
		GLES20.glUniform2f(GLES20.glGetUniformLocation(mProgram, "uScreen"), width, height);
		// Point size is twice the scaled radius, so each drawn disk matches its collision radius.
		GLES20.glUniform1f(GLES20.glGetUniformLocation(mProgram, "uSize"), 2 * RADIUS * ssu);
	}

	@Override
	public void onDrawFrame(GL10 unused) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		// Drawing works on one fixed array, so a disk added mid-frame waits for the next frame.
		Disk[] snowballs = disks.toArray(new Disk[0]);
		// The buffer grows only when too small, with room for 16 more disks at 8 bytes (two
		// floats) each. For example, 5 disks need 10 floats, so the new buffer holds 8 * 21 = 168
		// bytes, or 42 floats.
		if (mPositions == null || mPositions.capacity() < 2 * snowballs.length) {
			mPositions = ByteBuffer.allocateDirect(8 * (snowballs.length + 16)).order(ByteOrder.nativeOrder()).asFloatBuffer();
		}
		mPositions.clear();
		for (Disk disk : snowballs) {
			// While paused, the positions are still drawn but left unchanged.
			if (!mPaused) {
				disk.updateVelocity();
				disk.move(collision);
			}
			mPositions.put(disk.getPoint().x).put(disk.getPoint().y);
		}
		// flip sets the limit to the floats written, and that limit divided by 2 gives the point
		// count used by glDrawArrays.
		mPositions.flip();
		int position = GLES20.glGetAttribLocation(mProgram, "aPos");
		GLES20.glEnableVertexAttribArray(position);
		GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, mPositions);
		GLES20.glDrawArrays(GLES20.GL_POINTS, 0, mPositions.limit() / 2);
	}

	private static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}
}
