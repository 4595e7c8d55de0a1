/*
 * Shows a store's barcode, name, telephone and notes passed in the starting intent, and draws the
 * barcode as a CODE_128 image through Utilities_barcode. The cancel button just finishes the
 * activity.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

public class barcodeDisplay extends Activity {

	private String loc_barcode = ""; 
	private String loc_store = ""; 
	private String loc_tel = ""; 
	private String loc_notes = ""; 
	private Utilities_barcode utils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
	
		setContentView(R.layout.barcode_display);
		
		utils = new Utilities_barcode(this);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null){
			loc_barcode = extras.getString("BARCODE");
			loc_store = extras.getString("TITLE");
			loc_tel = extras.getString("TEL");
			loc_notes = extras.getString("NOTES");
		}else{
			// finish() only schedules the close, so onCreate carries on and fills the views with
			// the empty defaults.
			finish();
		}
		
		TextView tvStore = (TextView)findViewById(R.id.tvStore);
		TextView tvBarcode = (TextView)findViewById(R.id.tvBarcode);
		TextView tvTel = (TextView)findViewById(R.id.tvTel);
		TextView tvNotes = (TextView)findViewById(R.id.tvNotes);
		
		ImageView ivPicture = (ImageView)findViewById(R.id.ivPicture);
		
		Button btnCancel = (Button)findViewById(R.id.btnCancel);
		
		tvStore.setText(loc_store);
		tvBarcode.setText(loc_barcode);
		tvTel.setText(loc_tel);
		tvNotes.setText(loc_notes);
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		// An empty barcode hides the image view. Otherwise a 600 by 300 bitmap is drawn; if
		// encoding throws, the trace is printed and the view stays blank.
		if (loc_barcode.length() > 0){
			try {
				ivPicture.setImageBitmap(utils.encodeAsBitmap(loc_barcode, BarcodeFormat.CODE_128, 600, 300));
			} catch (WriterException e) {
				e.printStackTrace();
			}
			
		}else{
			ivPicture.setVisibility(View.GONE);
		}
	
	}

}
