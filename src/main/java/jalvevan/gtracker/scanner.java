/*
 * Gets a barcode by one of several methods and returns it to the calling activity as the
 * "SCAN_RESULT" extra. The stored "Use External Scanner" setting picks the method: the built-in
 * capture screen after a camera permission check, the zxing integrator, the pic2shop app, or a
 * dialog for typing the number by hand. Every path ends in exit_module. There a non-numeric or
 * empty value becomes RESULT_CANCELED, and anything else becomes RESULT_OK. loc_barcode is saved
 * with the instance state, so a recreated activity that already holds a barcode returns it at
 * once.
 */
package jalvevan.gtracker;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import jalvevan.gtracker.barcode.CaptureActivity;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class scanner extends Activity {
    private static final int SCAN_RESULT = 11;
    private static final int SCAN_RESULT_PIC2SHOP = 12;

	private static boolean bfDebug=false;  // false for prod

	/**
	 * When true, onCreate returns the fixed test barcode without scanning.
	 */
	private static boolean bfTest = false; // set true to bypass barcode scanner
	private myjdb mDbHelper;
	private Utilities utils;
	/**
	 * Scanner choice read from settings; anything that cannot be parsed falls back to 0.
	 */
	private int USE_EXT_SCAN = 0;
	private String loc_barcode = "";

	private final String TEST_BARCODE = "041333424019";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbmessage("in scanner");
		// A barcode saved before recreation is returned straight away, before the database is even
		// opened.
		if (savedInstanceState != null) {
			String bc = savedInstanceState.getString("SCANNED_BARCODE");
			if (bc != null && bc.length() > 0) {
				exit_module(bc);
				return;
			}
		}
        mDbHelper = myjdb.getInstance(getApplicationContext());
        mDbHelper.open();
        utils = new Utilities(this);
		/*
		 * 0-internal, 1-zxing, 2-pic2shop, 3-numeric
		 */
		String pUSE_EXT_SCAN = mDbHelper.pop_settings("Use External Scanner", "M");
		// An older "N" value is rewritten once as "0" and saved back, so later reads get the
		// numeric form.
		if (pUSE_EXT_SCAN != null && pUSE_EXT_SCAN.equals("N")) {
			pUSE_EXT_SCAN = "0";
			mDbHelper.put_settings("Use External Scanner", pUSE_EXT_SCAN, "M");
		}
		USE_EXT_SCAN = mDbHelper.rInt(pUSE_EXT_SCAN);
		if (USE_EXT_SCAN == -1) USE_EXT_SCAN = 0;
		if (bfTest)
			exit_module("041333424019");
		else if (savedInstanceState == null || USE_EXT_SCAN > 2)
			scan();
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("SCANNED_BARCODE", loc_barcode);
	}

	private void scan() {
        dbmessage("scan function");

		// The internal scanner is only started from the permission callback, after the camera
		// permission has been granted.
		if (USE_EXT_SCAN == 0)
			get_permissions();
		else if (USE_EXT_SCAN == 1) {
			new IntentIntegrator(this).initiateScan();
		} else if (USE_EXT_SCAN == 2) {
            // pic2shop is started by its action string; if it is not installed, the user sees a
            // message and the screen stays open.
            Intent intent = new Intent("com.visionsmarts.pic2shop.SCAN");
            try {
				startActivityForResult(intent, SCAN_RESULT_PIC2SHOP);
            } catch(ActivityNotFoundException e) {
                message("pic2shop not found!");
            }
		} else if (USE_EXT_SCAN > 2)
			numeric_input();
		else
			message("Invalid Scan Selected!");
	}

	private void get_permissions() {
		String[] permissions = new String[] { Manifest.permission.CAMERA };
		// Request code 1 must match the case in onRequestPermissionsResult.
		ActivityCompat.requestPermissions(this, permissions, 1);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1: {
				// A granted camera permission starts the built-in capture screen in product mode.
				// A refusal returns an empty result, which the caller receives as cancelled.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Intent i = new Intent();
					i.setClass(this, CaptureActivity.class);
					i.setAction("com.google.zxing.client.android.SCAN");
					i.putExtra("SCAN_MODE", "PRODUCT_MODE");
					startActivityForResult(i, SCAN_RESULT);
				} else {
					message("Permission denied to access camera!");
					exit_module("");
				}
				return;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results are checked in order: the zxing integrator result, then a "BARCODE" extra, then
        // the "SCAN_RESULT" extra from the built-in capture screen. A result that is not OK, or
        // has none of these, returns empty.
        if (resultCode == RESULT_OK) {
			//Handle successful scan
			IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
			if (scanningResult != null) {
				String scanContent = scanningResult.getContents();
				if (scanContent != null) {
					loc_barcode = scanContent;
					exit_module(scanContent);
					return;
				}
			}

			String barcode = intent.getStringExtra("BARCODE");
			loc_barcode = barcode;
            if (barcode != null) {
                // A 13-digit code with a leading zero loses that zero, for example "0123456789012"
                // becomes "123456789012".
                if (barcode.length() == 13) {
                    String first = barcode.substring(0, 1);
                    if (first.equals("0"))
                        barcode = barcode.substring(1, barcode.length());
                }
                exit_module(barcode);
                return;
            } else if (requestCode == SCAN_RESULT) {
				loc_barcode = intent.getStringExtra("SCAN_RESULT");
				exit_module(loc_barcode);
				return;
			}
        }

        exit_module("");
    }

 	/**
 	 * The labels are swapped against the button roles: the positive button cancels and the
 	 * negative button accepts. Clear and Ok get their listeners again after show(), so a click
 	 * does not close the dialog on its own. Clear empties the field, and Ok closes the dialog only
 	 * for a valid length.
 	 */
 	private void numeric_input() {
 		AlertDialog.Builder builder = new AlertDialog.Builder(this);
 		final EditText input = new EditText(this);
 		input.setInputType((InputType.TYPE_CLASS_PHONE));
 		builder.setTitle("Barcode");
 		builder.setMessage("Enter barcode number.");
 		builder.setView(input);
 		
 		builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
	 				public void onClick(DialogInterface dialog, int whichButton) {
	 					exit_module("");
 					}
 		});
 		builder.setNeutralButton("Clear", new DialogInterface.OnClickListener() {
	 				public void onClick(DialogInterface dialog, int whichButton) {
	 				}
 		});
 		builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
	 				public void onClick(DialogInterface dialog, int whichButton) {
	 				}
 		});
 		final AlertDialog d = builder.create(); 
 		d.show(); 
 		d.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() { 
 			@Override  
 			public void onClick(View v) {
 				input.setText(""); 
 			} 
 		});  
 		
 		d.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() { 
 			@Override  
 			public void onClick(View v) { 
 				String vValue = input.getText().toString().trim();
 				// Accepted lengths are 8, 10, 12, 13, 14 and 15. An 11-digit entry shows a message
 				// and leaves the dialog open.
 				if (vValue.length() != 8 && vValue.length() != 10 && vValue.length() != 12
 						&& vValue.length() != 13 && vValue.length() != 14 && vValue.length() != 15 ) {
 					message("Invalid barcode length!");
 					return;
 				}

 				d.dismiss();
 				exit_module(vValue);
 			} 
 		}); 
 			
   	}
 	


    public void exit_module(String p_how) {
    	dbmessage("in exit p_how=" + p_how);
    	// Null is treated as empty. A value that does not parse as a number is cleared, so the
    	// caller gets RESULT_CANCELED.
    	if (p_how == null) p_how = "";
    	if (p_how.length() > 0) {
	    	if (!isNumber(p_how)) {
	    		message("Invalid barcode returned!");
	    		p_how = "";
	    	}
	    }
        Bundle bundle = new Bundle();
        Intent i = new Intent();

        // The extra is always present, empty on cancel, so the caller can read it whichever result
        // code comes back.
        bundle.putString("SCAN_RESULT", p_how);

        /* Add Bundle to the Intent */
        i.putExtras(bundle);

        /* Set state for sending back to the parent Activity */
        if (p_how.length() == 0)
	        setResult(RESULT_CANCELED, i);
        else
	        setResult(RESULT_OK, i);
        finish();
    }

    
    private void dbmessage(String mess) {
    	// Logs only when bfDebug is set.
    	if (bfDebug) Log.w("TRACKER_DEBUG", "in scanner: mess=" + mess);
    }

    private void message(String message) {
    	utils.message(message);
    }
	/**
	 * Uses Double.parseDouble, so input such as "12.5" or "1e5" also counts as a number.
	 */
	public static boolean isNumber(String s) {
		try {
			Double.parseDouble(s);
		} catch(NumberFormatException nfe) {
			return false;
		}
		return true;
	}
}
