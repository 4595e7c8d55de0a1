/*
 * Turns zxing's BitMatrix into an ARGB_8888 bitmap, with each set module black and each clear one
 * white, copied row by row through one int array.
 */
package jalvevan.gtracker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Draws a barcode into a bitmap with zxing.
 */
public class Utilities_barcode {

	public Utilities_barcode(Context ctx) {
	}

	/**
	 * Returns null when there is nothing to draw: empty contents, or contents the format cannot
	 * hold (zxing refuses them with IllegalArgumentException).
	 */
	public Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int width, int height) throws WriterException {
		if (contents == null || contents.length() == 0) return null;
		BitMatrix result;
		try {
			result = new MultiFormatWriter().encode(contents, format, width, height);
		} catch (IllegalArgumentException e) {
			return null;
		}
		// The bitmap is sized from the matrix rather than from width and height.
		int w = result.getWidth();
		int h = result.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// The index is row-major: with w = 100, pixel (3, 2) is pixels[203].
				pixels[y * w + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}
}
