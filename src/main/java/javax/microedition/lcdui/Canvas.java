package javax.microedition.lcdui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.solsatra.android.wrapper.AppContext;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDP Canvas: the game draws each frame into a bitmap of the MIDlet's virtual screen size,
 * and an Android View shows it scaled to fit and hands back touches and keys.
 */
public abstract class Canvas {

	// The game screen is the MIDlet's virtual screen, from the settings file.
	private final int width = Integer.parseInt(MIDlet.attributes.getProperty("microedition.width"));
	private final int height = Integer.parseInt(MIDlet.attributes.getProperty("microedition.height"));
	private final Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	private final Graphics graphics = new Graphics(frame);
	private final FrameView view = new FrameView(AppContext.getContext());
	private volatile boolean repaintPending;
	private int pointerIndex;

	protected Canvas() {
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	protected void paint(Graphics g) {
	}

	public void repaint() {
		repaintPending = true;
	}

	/**
	 * Paints a pending frame on the calling thread, then shows it.
	 */
	public void serviceRepaints() {
		if (!repaintPending)
			return;
		repaintPending = false;
		synchronized (frame) {
			graphics.setClip(0, 0, width, height);
			paint(graphics);
		}
		view.postInvalidate();
	}

	protected void keyPressed(int keyCode) {
	}

	protected void keyReleased(int keyCode) {
	}

	protected void pointerPressed(int x, int y) {
	}

	protected void pointerDragged(int x, int y) {
	}

	protected void pointerReleased(int x, int y) {
	}

	/**
	 * The Android pointer id of the pointer being reported: 0 for the first finger down, 1 for
	 * the second, kept while the finger stays down.
	 */
	protected final int getPointerIndex() {
		return pointerIndex;
	}

	protected void sizeChanged(int w, int h) {
	}

	protected void showNotify() {
	}

	protected void hideNotify() {
	}

	public View getView() {
		return view;
	}

	// MIDP key codes; 0 for keys the game does not take. BACK is the right soft key.
	private static int midpKey(int keyCode) {
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
			return '0' + keyCode - KeyEvent.KEYCODE_0;
		switch (keyCode) {
		case KeyEvent.KEYCODE_STAR: return '*';
		case KeyEvent.KEYCODE_POUND: return '#';
		case KeyEvent.KEYCODE_DPAD_UP: return -1;
		case KeyEvent.KEYCODE_DPAD_DOWN: return -2;
		case KeyEvent.KEYCODE_DPAD_LEFT: return -3;
		case KeyEvent.KEYCODE_DPAD_RIGHT: return -4;
		case KeyEvent.KEYCODE_DPAD_CENTER: return -5;
		case KeyEvent.KEYCODE_MENU: return -6;
		case KeyEvent.KEYCODE_BACK: return -7;
		default: return 0;
		}
	}

	private final class FrameView extends View {

		// Where the frame is shown on the view.
		private final RectF shown = new RectF();
		private final Paint scaling = new Paint(Paint.FILTER_BITMAP_FLAG);
		// Last position reported per pointer id (Android ids are 0..31).
		private final int[] lastX = new int[32];
		private final int[] lastY = new int[32];

		FrameView(Context context) {
			super(context);
			setBackgroundColor(Color.BLACK);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			float scale = Math.min((float) w / width, (float) h / height);
			shown.set((w - width * scale) / 2, (h - height * scale) / 2, (w + width * scale) / 2, (h + height * scale) / 2);
			sizeChanged(width, height);
		}

		@Override
		protected void onDraw(android.graphics.Canvas canvas) {
			synchronized (frame) {
				canvas.drawBitmap(frame, null, shown, scaling);
			}
		}

		// One call per pointer that went down or up, or that moved.
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			int action = event.getActionMasked();
			for (int i = 0; i < event.getPointerCount(); i++) {
				int id = event.getPointerId(i);
				int x = (int) ((event.getX(i) - shown.left) * width / shown.width());
				int y = (int) ((event.getY(i) - shown.top) * height / shown.height());
				boolean changed = action == MotionEvent.ACTION_MOVE ? x != lastX[id] || y != lastY[id]
						: action == MotionEvent.ACTION_CANCEL || i == event.getActionIndex();
				lastX[id] = x;
				lastY[id] = y;
				if (!changed)
					continue;
				pointerIndex = id;
				// The game's pointerReleased takes the moves (its update replays it every frame while a finger
				// rests on the play screen) and its pointerDragged the lift (it ends that replay), so moves and
				// lifts go to those two.
				if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN)
					pointerPressed(x, y);
				else if (action == MotionEvent.ACTION_MOVE)
					pointerReleased(x, y);
				else
					pointerDragged(x, y);
			}
			return true;
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			int key = midpKey(keyCode);
			if (key == 0)
				return super.onKeyDown(keyCode, event);
			if (event.getRepeatCount() == 0)
				keyPressed(key);
			return true;
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			int key = midpKey(keyCode);
			if (key == 0)
				return super.onKeyUp(keyCode, event);
			keyReleased(key);
			return true;
		}
	}
}
