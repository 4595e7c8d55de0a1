/*
 * Takes one photo with the system camera, looks for a barcode in the small bitmap that comes back,
 * and finishes with the decoded text or a cancel. onCreate starts the capture only on a fresh
 * start. onActivityResult collects the bitmap, passes it to decode, and sets a result before every
 * finish, so the caller always receives an answer.
 */
package jalvevan.gtracker.barcode;

/*
 * A plain stand-in for an embedded camera scanner: it takes one picture through the system camera
 * (MediaStore.ACTION_IMAGE_CAPTURE) and decodes the returned bitmap with zxing core. It returns
 * RESULT_OK with SCAN_RESULT, or RESULT_CANCELED when there is no picture or no barcode in it.
 */

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends Activity {

	private static final int TAKE_PICTURE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) return;	// the picture is already on its way
		try {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {
			// With no camera app to take the intent, the activity ends at once with a cancel.
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// without EXTRA_OUTPUT the camera hands back a small bitmap in "data"
		Bitmap bm = null;
		// A cancelled capture, another request code or a null intent all leave bm null, and that
		// ends as RESULT_CANCELED.
		if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK && intent != null)
			bm = (Bitmap) intent.getParcelableExtra("data");
		String code = bm == null ? null : decode(bm);
		if (code == null) {
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
		}
		finish();
	}

	private String decode(Bitmap bm) {
		int w = bm.getWidth();
		int h = bm.getHeight();
		// One ARGB int per pixel, row after row with a stride of w, which is the layout
		// RGBLuminanceSource reads.
		int[] pixels = new int[w * h];
		bm.getPixels(pixels, 0, w, 0, 0, w, h);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// TRY_HARDER makes the reader search longer, which matters on a small, low-resolution
		// thumbnail.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			// The pixels become luminance, HybridBinarizer turns them into black and white, and
			// MultiFormatReader tries each format it supports; getText is the decoded content.
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints).getText();
		} catch (NotFoundException e) {
			return null;
		}
	}
}
