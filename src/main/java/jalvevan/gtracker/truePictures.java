/*
 * Marks which products have a picture by scanning a directory under external storage and setting
 * each product's prod_last_crate1 flag. onCreate reads the directory, prefix and extension lists
 * from the intent, opens the shared database helper and starts a background task. The task first
 * resets every product's flag to '0', then gathers the file names that match a prefix and an
 * extension, and sets the flag to 1 for each numeric id found in those names. The activity
 * finishes when the task ends; a progress dialog is shown only when FROM is not positive.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ListAdapter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

/**
 * Flags products (prod_last_crate1) whose _id appears in the names of picture files
 * that match the given prefixes and extensions.
 */

public class truePictures extends Activity	{
	String dir, prompt, ext[], pre[];
	int runFrom=0;
	private String vDisplayExtensions="", vDisplayPrefixes="", vPrefixes[], vExtensions[];
	private boolean bfCheckExt=false;
	Dialog dialog=null;
	ArrayList<String> 	fileNames=new ArrayList<String>();
	/**
	 * Defaults to the storage root and is replaced by a subdirectory in doit when DIR is
	 * non-empty.
	 */
	private File path = new File(Environment.getExternalStorageDirectory() + "");
	ListAdapter adapter;

	private ProgressDialog pbdialog;

	private myjdb mDbHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			dir=extras.getString("DIR");
			ext=extras.getStringArray("EXT");
			pre=extras.getStringArray("PRE");
			prompt=extras.getString("PROMPT");

			// A missing FROM reads as 0, and only positive values are kept, so runFrom stays 0
			// unless a caller passes one.
			int tmp=extras.getInt("FROM");
			if (tmp>0) runFrom=tmp;
		}


		// The helper is opened here, before the task starts, because doit writes to it on the
		// background thread.
		mDbHelper = myjdb.getInstance(this.getApplicationContext());
		mDbHelper.open();
		new doAsyncTask().execute("notused", "notused");
	}
	private class doAsyncTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			start_dialog("...");
		}
		@Override
		protected Boolean doInBackground(String... arg0) {
			doit();
			return false;
		}
		@Override
		protected void onPostExecute(Boolean valid) {
			// pbdialog is still null when runFrom is non-zero, because start_dialog creates it
			// only when runFrom is 0.
			if (pbdialog!=null) {
				pbdialog.dismiss();
			}

			exit_module();
		}
	}

	private void start_dialog(String message) {
		if (runFrom==0) {
			pbdialog= new ProgressDialog(truePictures.this);
			pbdialog.setCancelable(true);
			pbdialog.setMessage(message);
			pbdialog.show();
		}
	}
	private void doit()		{

		if (dir!=null && dir.length()>0) {
			path = new File(Environment.getExternalStorageDirectory() + "/" + dir);
		}
		if (pre!=null && pre.length>0) {
			vPrefixes=new String[pre.length];
			System.arraycopy(pre, 0, vPrefixes, 0, vPrefixes.length);
			for (String s : vPrefixes) vDisplayPrefixes+=s+" ";
			// Matching is enabled if either list is given; with neither list, loadFileList adds no
			// names and every flag stays 0.
			bfCheckExt=true;
		}
		if (ext!=null && ext.length>0) {
			vExtensions=new String[ext.length];
			System.arraycopy(ext, 0, vExtensions, 0, vExtensions.length);
			for (String s : vExtensions) vDisplayExtensions+=s+" ";
			bfCheckExt=true;
		}

		loadFileList();
		processFileList();
	}
	private void loadFileList() {
		try {
			// A failure to create the directory is ignored, and the exists() check below decides
			// whether any scan happens.
			path.mkdirs();
		}
		catch(SecurityException e) {
		}
		// The reset runs before the scan, so if the directory is missing or holds no matches, all
		// products end up at '0'.
		mDbHelper.dbio_raw("update products set prod_last_crate1 = '0'");
		if(path.exists()) {
			FilenameFilter filter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					File sel = new File(dir, filename);
					return ((sel.isFile() || sel.isDirectory()) && !sel.isHidden());
				}
			};
			String[] LISTE = path.list(filter);
			Item[] fileList = new Item[LISTE.length];	
			for(int i = 0; i < LISTE.length; i++) {
				String sel = LISTE[i];
				File check = new File(path, LISTE[i]);
				// The filter also lets directories through, and they are dropped here so that only
				// plain files are matched.
				if (!check.isDirectory()) {
					if (bfCheckExt) {
						if ( ckExtension( sel ) && ckPrefix(sel)) {
							fileList[i] = new Item(LISTE[i],sel);
							fileNames.add( sel );
						}
					}
				}
			}
		}
	}	
	private void processFileList() {
		for (int i=0; i<fileNames.size(); i++) {
			String APP="";
			// For example, "img.42.jpg" splits into img, 42 and jpg, so _id 42 is flagged;
			// "img.42.big.jpg" has four parts and is skipped.
			String test[] = fileNames.get(i).split("\\.");
			// the middle part of name.id.ext is the product id
			if (test.length==3) {
				APP=test[1];
				// Only an all-digit id is put into the SQL text, so "img.abc.jpg" changes nothing.
				if (APP.matches("\\d+")) {
					mDbHelper.dbio_raw(" update products set prod_last_crate1 = 1 where _id = "+APP);
				}
			}
		}
		exit_module();
	}
	private boolean ckExtension( String fileex )
	{
		if ( vExtensions == null ) return true;
		for ( String Ext : vExtensions )
		{
			// This is a plain suffix test, so extension "jpg" matches both "a.jpg" and "ajpg".
			if ( fileex.endsWith( Ext ) )
			{
				return true;
			}
		}
		return( false );		
	}
	private boolean ckPrefix( String fileex )
	{
		// A null list means no prefix was given, so every name passes this check.
		if ( vPrefixes == null ) return true;
		for ( String prefix : vPrefixes )
		{
			if ( fileex.startsWith( prefix ) )
			{
				return true;
			}
		}
		return( false );		
	}
	private void exit_module() {
		finish();
	}
	private class Item {
		String file,fname;			
		public Item(String file, String fname) {
			this.file=file;
			this.fname=fname;
		}
		@Override
		public String toString() {
			return file;
		}
	}
}
