/*
 * Carries out the MIDP drawing calls on an Android Canvas wrapped around one bitmap; the lcdui
 * Canvas makes one over its frame and resets the clip before each paint. The current colour is a
 * 24-bit value with the paint kept opaque, and the clip is both remembered in fields and applied
 * to the canvas. Each text, image and region call turns its MIDP anchor into a top-left corner
 * through anchorX and anchorY, and drawRegion also builds a matrix from TRANSFORMS.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

/**
 * MIDP drawing into an Android Canvas over a Bitmap. Colours are opaque (the top byte is
 * ignored); angles turn counter-clockwise from 3 o'clock.
 */
public class Graphics {

	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	// The MIDP Sprite transforms 0..7 as {a, b, c, d}: a region point (u, v) goes to
	// (a*u + b*v, c*u + d*v), then is moved back to start at 0.
	private static final int[][] TRANSFORMS = {
		{1, 0, 0, 1}, {1, 0, 0, -1}, {-1, 0, 0, 1}, {-1, 0, 0, -1},
		{0, 1, 1, 0}, {0, -1, 1, 0}, {0, 1, -1, 0}, {0, -1, -1, 0}};

	private final android.graphics.Canvas canvas;
	private final Paint paint = new Paint();
	private int color;
	private int clipX;
	private int clipY;
	private int clipWidth;
	private int clipHeight;

	/**
	 * Restoring a canvas with no saved state throws, so the constructor saves once before its
	 * first setClip; after that each restore in setClip is matched by this save.
	 */
	Graphics(Bitmap bitmap) {
		canvas = new android.graphics.Canvas(bitmap);
		// The clip lives in this saved layer, so setClip can widen it again.
		canvas.save();
		setClip(0, 0, bitmap.getWidth(), bitmap.getHeight());
		setColor(0);
	}

	public void setColor(int rgb) {
		// For example, 0x80FF0000 keeps 0xFF0000 for getColor and paints 0xFFFF0000.
		color = rgb & 0xFFFFFF;
		paint.setColor(0xFF000000 | color);
	}

	public void setColor(int r, int g, int b) {
		setColor(r << 16 | g << 8 | b);
	}

	public int getColor() {
		return color;
	}

	public void setClip(int x, int y, int w, int h) {
		clipX = x;
		clipY = y;
		clipWidth = w;
		clipHeight = h;
		// Canvas.clipRect can only narrow the clip, so the old clip is dropped by going back to
		// the saved state and saving again. This works only while no other save is open, which is
		// why drawRegion restores its own save.
		canvas.restore();
		canvas.save();
		canvas.clipRect(x, y, x + w, y + h);
	}

	public void clipRect(int x, int y, int w, int h) {
		// The result is the overlap with the current clip: clip (0,0,100,100) and
		// clipRect(50,80,100,50) give (50,80,50,20), and an area with no overlap gets width or
		// height 0.
		int left = Math.max(x, clipX);
		int top = Math.max(y, clipY);
		setClip(left, top, Math.max(0, Math.min(x + w, clipX + clipWidth) - left),
				Math.max(0, Math.min(y + h, clipY + clipHeight) - top));
	}

	public int getClipX() {
		return clipX;
	}

	public int getClipY() {
		return clipY;
	}

	public int getClipWidth() {
		return clipWidth;
	}

	public int getClipHeight() {
		return clipHeight;
	}

	public void fillRect(int x, int y, int w, int h) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + w, y + h, paint);
	}

	// Outlines run through pixel centres: MIDP's drawRect covers w+1 by h+1 pixels.
	public void drawRect(int x, int y, int w, int h) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(x + .5f, y + .5f, x + w + .5f, y + h + .5f, paint);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		canvas.drawLine(x1 + .5f, y1 + .5f, x2 + .5f, y2 + .5f, paint);
	}

	public void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
		paint.setStyle(Paint.Style.FILL);
		// Android sweeps clockwise, so both angles are negated: start 0 and arc 90 fill the
		// upper-right quarter.
		canvas.drawArc(x, y, x + w, y + h, -startAngle, -arcAngle, true, paint);
	}

	public void drawArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawArc(x + .5f, y + .5f, x + w + .5f, y + h + .5f, -startAngle, -arcAngle, false, paint);
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		Path path = new Path();
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		path.lineTo(x3, y3);
		path.close();
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, paint);
	}

	public void drawString(String s, int x, int y, int anchor) {
		paint.setStyle(Paint.Style.FILL);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// Ascent is negative, so TOP puts the top of the text at y.
		float baseline = (anchor & BASELINE) != 0 ? y : (anchor & BOTTOM) != 0 ? y - metrics.descent : y - metrics.ascent;
		canvas.drawText(s, anchorX(x, (int) paint.measureText(s), anchor), baseline, paint);
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		canvas.drawBitmap(img.bitmap, anchorX(x, img.getWidth(), anchor), anchorY(y, img.getHeight(), anchor), null);
	}

	public void drawRegion(Image src, int xSrc, int ySrc, int w, int h, int transform, int x, int y, int anchor) {
		int[] t = TRANSFORMS[transform];
		// Transforms 4 to 7 swap the sides: transform 5 draws a 30 by 10 region 10 wide and 30
		// high.
		int width = Math.abs(t[0]) * w + Math.abs(t[1]) * h;
		int height = Math.abs(t[2]) * w + Math.abs(t[3]) * h;
		Matrix matrix = new Matrix();
		// A negative coefficient adds that side to the translation so that the turned region
		// starts at the anchor again: transform 2 sends u=0 to x=w.
		matrix.setValues(new float[] {
			t[0], t[1], anchorX(x, width, anchor) + (t[0] < 0 ? w : 0) + (t[1] < 0 ? h : 0),
			t[2], t[3], anchorY(y, height, anchor) + (t[2] < 0 ? w : 0) + (t[3] < 0 ? h : 0),
			0, 0, 1});
		// This save and restore keep the matrix from reaching later calls and leave setClip's
		// saved state as the only open one.
		canvas.save();
		canvas.concat(matrix);
		canvas.drawBitmap(src.bitmap, new Rect(xSrc, ySrc, xSrc + w, ySrc + h), new Rect(0, 0, w, h), null);
		canvas.restore();
	}

	public void drawRGB(int[] argb, int offset, int scanlength, int x, int y, int w, int h, boolean processAlpha) {
		canvas.drawBitmap(Image.createBitmap(argb, offset, scanlength, w, h, processAlpha), x, y, null);
	}

	// Anchor 0 means TOP | LEFT.
	private static int anchorX(int x, int w, int anchor) {
		// Centring uses integer halves: HCENTER with x 100 and width 41 starts at 80.
		return (anchor & HCENTER) != 0 ? x - w / 2 : (anchor & RIGHT) != 0 ? x - w : x;
	}

	private static int anchorY(int y, int h, int anchor) {
		return (anchor & VCENTER) != 0 ? y - h / 2 : (anchor & BOTTOM) != 0 ? y - h : y;
	}
}
