package jalvevan.gtracker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;

import java.io.File;
import java.nio.file.Files;

import jalvevan.gtracker.barcode.CaptureActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelperClassesTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private EditText field(android.text.TextWatcher watcher, String prefill) {
		EditText et = new EditText(Robolectric.buildActivity(Activity.class).get());
		et.addTextChangedListener(watcher);
		et.setText(prefill);
		return et;
	}

	@Test
	public void currencyShiftsTypedDigitsAndKeepsPrefilledPrice() {
		EditText et = field(new TextWatcherCurrency(), "");
		for (String d : new String[] { "3", "5", "0" }) et.append(d);
		assertEquals("3.50", et.getText().toString());
		assertEquals("3.50", field(new TextWatcherCurrency(), "3.50").getText().toString());
	}

	@Test
	public void quantityKeepsDecimal() {
		assertEquals("1.0", field(new TextWatcherQuantity(), "1.0").getText().toString());
	}

	@Test
	public void barcodeBitmapOrNullWhenEmpty() throws Exception {
		Utilities_barcode utils = new Utilities_barcode(null);
		Bitmap bm = utils.encodeAsBitmap("041333424019", BarcodeFormat.CODE_128, 600, 300);
		assertEquals(600, bm.getWidth());
		assertNull(utils.encodeAsBitmap("", BarcodeFormat.CODE_128, 600, 300));
	}

	@Test
	public void zipAndUnzipGiveTheSameFiles() throws Exception {
		File a = tmp.newFile("a.jpg"), b = tmp.newFile("b.jpg");
		Files.write(a.toPath(), new byte[] { 1, 2, 3 });
		Files.write(b.toPath(), "picture b".getBytes());
		String zip = tmp.getRoot() + "/gtPics.zip";
		new ZipManager(new String[] { a.getPath(), b.getPath() }, zip).zip();
		new ZipManager(null, zip).unzip(zip, tmp.getRoot() + "/out/");
		assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(tmp.getRoot(), "out/a.jpg").toPath()));
		assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(new File(tmp.getRoot(), "out/b.jpg").toPath()));
	}

	@Test
	public void captureDecodesTheCameraPicture() throws Exception {
		CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).create().get();
		ShadowActivity shadow = shadowOf(activity);
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		Bitmap picture = new Utilities_barcode(activity).encodeAsBitmap("041333424019", BarcodeFormat.UPC_A, 400, 200);
		shadow.receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("041333424019", shadow.getResultIntent().getStringExtra("SCAN_RESULT"));
	}
}
