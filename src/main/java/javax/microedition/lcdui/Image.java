/*
 * Wraps an Android ARGB_8888 Bitmap as a MIDP image, built either blank, decoded from encoded
 * bytes, or from an int array of ARGB pixels. Size and pixel reads go straight to the bitmap, and
 * getGraphics hands that same bitmap to Graphics, so drawing changes the image in place.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

/**
 * A MIDP image over an Android Bitmap. Only images made by createImage(w, h) are mutable.
 */
public class Image {

	final Bitmap bitmap;

	private Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public static Image createImage(int w, int h) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// A fresh ARGB_8888 bitmap is all zero, which is fully transparent, so it is filled white
		// to give a visible blank image.
		bitmap.eraseColor(Color.WHITE);
		return new Image(bitmap);
	}

	public static Image createImage(byte[] data, int off, int len) {
		return new Image(BitmapFactory.decodeByteArray(data, off, len));
	}

	public static Image createRGBImage(int[] argb, int w, int h, boolean processAlpha) {
		return new Image(createBitmap(argb, 0, w, w, h, processAlpha));
	}

	/**
	 * Without processAlpha, MIDP draws every pixel opaque.
	 */
	static Bitmap createBitmap(int[] argb, int offset, int scanlength, int w, int h, boolean processAlpha) {
		int[] pixels = new int[w * h];
		for (int i = 0; i < pixels.length; i++) {
			// Row i / w and column i % w are mapped through scanlength; for example, offset 0, w
			// 3, scanlength 5 and i 4 give row 1, column 1, so argb[6].
			int pixel = argb[offset + (i / w) * scanlength + i % w];
			// The OR sets the alpha byte to 0xFF and keeps the colour bits, so a pixel stored with
			// alpha 0 still draws fully opaque.
			pixels[i] = processAlpha ? pixel : pixel | 0xFF000000;
		}
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}

	public void getRGB(int[] argb, int offset, int scanlength, int x, int y, int w, int h) {
		bitmap.getPixels(argb, offset, scanlength, x, y, w, h);
	}

	public Graphics getGraphics() {
		return new Graphics(bitmap);
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}
}
