package jalvevan.gtracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Shows one help text from the assets folder in an alert dialog; the spinner listener methods are
 * required by the interface and do nothing here.
 */
public class help_hint extends Activity implements AdapterView.OnItemSelectedListener {

	// Instance Variables
	private String HelpFile = "h_nohelp";
	private String HelpTitle = "";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Get instance data
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The asset name is the "HFILE" extra plus ".hlp", so "h_history_edit" opens
			// "h_history_edit.hlp"; a missing key gives "null.hlp", which then fails to open.
			HelpFile = extras.getString("HFILE") + ".hlp";
			HelpTitle = extras.getString("HTITLE");
		} else {
			// We can't process without knowing which help file to display
			finish();
		}
		
		// finish() above does not stop this method, so with no extras the default "h_nohelp" file
		// is still read and the dialog still built.
		String help_msg = readData(this, HelpFile).toString();
		
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(HelpTitle);
		alertDialog.setMessage(help_msg);
		alertDialog.setIcon(R.drawable.null_icon);
		alertDialog.setButton("Dismiss", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Return to the activity that called us
				finish();
			}
		});
		alertDialog.show();
	}

// ++++++++++++++++++++++++++++++++++++ Loading Text File ++++++++++++++++++++++++++++++++++++
	/** This is an easy helper to read the shipped text file.
	 *  The text file is located in the asset folder.					*/
	private static CharSequence readData(Activity activity, String HelpFile) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(
					new InputStreamReader(activity.getAssets().open(HelpFile)));
			String line;
			StringBuilder data = new StringBuilder();
			// readLine strips line endings, so each line gets '\n' back; an empty file yields an
			// empty message.
			while ((line = reader.readLine()) != null) {
				data.append(line);
				data.append('\n');
			}
			return data;
		} catch (IOException e) {
			// Any failure to open or read the asset shows this text instead of an error, including
			// a partly read file.
			return "Help not yet available for this option!";
		} finally {
			// Runs on both the normal and the error path; reader stays null if open() threw, which
			// closeStream tolerates.
			closeStream(reader);
		}
	}

	private static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				// Ignore ...
			}
		}
	}
// ++++++++++++++++++++++++++++++ End Loading Text File ++++++++++++++++++++++++++++++++++++
	
// ++++++++++++++ The interface doesn't utilize the following two Routines ++++++++++++++++
	public void onItemSelected(AdapterView<?> parent, View v, int pos, long row) {}
	public void onNothingSelected(AdapterView<?> arg0) {}
// ++++++++++++++ End The interface doesn't utilize the following Routines ++++++++++++++++

}
