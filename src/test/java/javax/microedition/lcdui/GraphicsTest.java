/*
 * Checks the lcdui Image and Graphics code pixel by pixel: clipping, region transforms with
 * anchors, PNG decoding from an offset, and image anchors. Each test draws into a small image and
 * describes the whole expected result as rows of characters for assertPicture to compare.
 */
package javax.microedition.lcdui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.solsatra.android.wrapper.WrapperTestRunner;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(WrapperTestRunner.class)
public class GraphicsTest {

	// Checks every pixel, rows split by '/': '.' white, '#' red, a letter the colour 0xFF000000 | letter.
	private static void assertPicture(Image image, String picture) {
		// Only the pixels that the picture covers are checked.
		String[] rows = picture.split("/");
		int[] argb = new int[1];
		for (int y = 0; y < rows.length; y++)
			for (int x = 0; x < rows[y].length(); x++) {
				char ch = rows[y].charAt(x);
				// Reads one pixel at a time into a one-element buffer.
				image.getRGB(argb, 0, 1, x, y, 1, 1);
				// The message carries the picture and the coordinates so that a failure names the
				// pixel; for 'A' the expected value is 0xFF000041.
				assertEquals(picture + " at " + x + "," + y, ch == '.' ? 0xFFFFFFFF : ch == '#' ? 0xFFFF0000 : 0xFF000000 | ch, argb[0]);
			}
	}

	@Test
	public void clippedFillLandsInTheClip() {
		Image image = Image.createImage(6, 6);
		Graphics g = image.getGraphics();
		// Clip x 1-4, y 1-4 intersected with x 2-7, y 0-5 gives x 2-4, y 1-4, which is width 3 and
		// the ### on rows 1 to 4.
		g.setClip(1, 1, 4, 4);
		g.clipRect(2, 0, 6, 6);
		g.setColor(0x00FF0000); // the top byte is ignored: drawn opaque
		g.fillRect(0, 0, 6, 6);
		assertEquals(2, g.getClipX());
		assertEquals(3, g.getClipWidth());
		assertPicture(image, "....../..###./..###./..###./..###./......");
	}

	@Test
	public void drawRegionTransforms() {
		// Region (1,0,3,2) is ABC/DEF; without processAlpha the alpha-less pixels come out opaque.
		int[] argb = new int[8];
		for (int i = 0; i < 8; i++)
			argb[i] = "XABCXDEF".charAt(i);
		Image src = Image.createRGBImage(argb, 4, 2, false);
		String[] expected = {".../ABC/DEF", ".../DEF/ABC", ".../CBA/FED", ".../FED/CBA",
				".AD/.BE/.CF", ".DA/.EB/.FC", ".CF/.BE/.AD", ".FC/.EB/.DA"};
		// The first four transforms keep the 3x2 size and fill the bottom two rows; the last four
		// turn it to 2x3 and fill the right two columns.
		for (int t = 0; t < 8; t++) {
			Image image = Image.createImage(3, 3);
			// anchored at the bottom-right corner, so the turned size counts
			image.getGraphics().drawRegion(src, 1, 0, 3, 2, t, 3, 3, Graphics.BOTTOM | Graphics.RIGHT);
			assertPicture(image, expected[t]);
		}
	}

	@Test
	public void pngDecodes() {
		Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
		bitmap.setPixel(0, 0, 0xFFFFFFFF);
		bitmap.setPixel(1, 0, 0xFFFF0000);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(9); // a byte before the PNG, so the offset counts
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		byte[] data = out.toByteArray();
		// Offset 1 and length minus one cover exactly the PNG bytes, and '.#' expects the white
		// pixel and then the red one set above.
		assertPicture(Image.createImage(data, 1, data.length - 1), ".#");
	}

	@Test
	public void anchorsPlaceImages() {
		Image dot = Image.createRGBImage(new int[] {0xFFFF0000, 0xFFFF0000, 0xFFFF0000, 0xFFFF0000}, 2, 2, true);
		Image image = Image.createImage(6, 6);
		Graphics g = image.getGraphics();
		// Anchor 0 puts the top-left corner at the point; centred at 3,3 the 2x2 image covers 2-3;
		// bottom-right at 6,6 it covers 4-5.
		g.drawImage(dot, 0, 0, 0);
		g.drawImage(dot, 3, 3, Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(dot, 6, 6, Graphics.BOTTOM | Graphics.RIGHT);
		assertPicture(image, "##..../##..../..##../..##../....##/....##");
	}
}
