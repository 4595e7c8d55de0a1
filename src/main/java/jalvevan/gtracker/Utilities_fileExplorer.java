/*
 * An activity that lets the user browse storage folders and return either a folder path or a file
 * path to the screen that started it. onCreate reads the launch extras (prompt, start folder,
 * file-picking mode, extension filter, one name that always passes the filter, hidden up button),
 * then loadLists rebuilds the lists for the current location and showList binds them through the
 * inner adapter. Tapping a folder appends its name to location and reloads, and clickUp trims the
 * last path segment. In file mode, tapping a file returns it under "FILENAME"; otherwise
 * clickSelect returns the current folder under "data". namesList and typesList are read by the
 * same position, so they must stay index-aligned.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class Utilities_fileExplorer extends Activity{

	boolean bfPickFiles;
	TextView tv_title,tv_location;
	/**
	 * Starts at the external storage root and holds the current folder, which every navigation
	 * method reads and rewrites.
	 */
	String location = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * foldersList and filesList are staging lists; namesList and typesList are the parallel lists
	 * the adapter and click handler read.
	 */
	ArrayList<String> foldersList,namesList,filesList,typesList;
	/**
	 * Stays null when no "EXT" extra is given, which turns filtering off in ckExtension.
	 */
	private String []vExtensions;
	Intent receivedIntent;
	/**
	 * One exact file name that passes the extension filter whatever its ending.
	 */
	private String vInclude="";
	//***************************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.utils_fileexplorer);

        if (!isExternalStorageReadable()){
            message("Storage access permission not given");
            finish();
        }

        tv_title=(TextView) findViewById(R.id.fp_tv_title);
        tv_location=(TextView) findViewById(R.id.fp_tv_location);

        try {
            receivedIntent = getIntent();
        }catch(Exception e){e.printStackTrace();}

        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            String text= extras.getString("PROMPT");
            if(text!=null && text.length()>0) tv_title.setText(text);

            text= extras.getString("DIR");
            if(text!=null && text.length()>0){
                // A path that does not exist is ignored, so browsing starts at the storage root.
                if(new File(text).exists()) location=text;
            }
            // In file mode the result comes from tapping a file, so the select-folder and
            // new-folder buttons are hidden.
            if(extras.getBoolean("PICKFILES")){
                bfPickFiles = true;
                findViewById(R.id.fp_btn_select).setVisibility(View.GONE);
                findViewById(R.id.fp_btn_new).setVisibility(View.GONE);
            }

            String[] exts = extras.getStringArray("EXT");
            if(exts!=null && exts.length>0) {
                vExtensions = new String[exts.length];
                System.arraycopy(exts, 0, vExtensions, 0, vExtensions.length);
            }
            if(extras.getBoolean("HIDE_BTN_UP")) findViewById(R.id.fp_btn_up).setVisibility(View.GONE);

            text=extras.getString("INCLUDE");
            if(text!=null && text.length()>0) vInclude=text;

            extras.getBoolean("HIDEDIR");

        }

        loadLists(location);
    } //end onCreate()
	//***************************************************************************************
    public void loadLists(String newLocation){
        try {
            File newDir = new File(newLocation);
            // A path that is not a folder returns at once, leaving the previous lists and display
            // as they were.
            if (!newDir.isDirectory()) return;

            // listFiles returns null when the folder cannot be read, which the else branch
            // handles.
            File[] files = newDir.listFiles();

            foldersList = new ArrayList<>();
            filesList = new ArrayList<>();
            namesList = new ArrayList<>();
            typesList = new ArrayList<>();
            int i;

            if (files != null) {
                tv_location.setText("Location : " + newDir.getAbsolutePath());
                for (File file : files) {
                    if (file.isDirectory()) {
                        foldersList.add(file.getName());
                    } else {
                        // Files are filtered here but only added to the display below in file
                        // mode.
                        if (ckExtension(file.getName())) filesList.add(file.getName());
                    }  //e-if
                } //e-for

                // Folders come first, then files, each sorted: folders [b, a] and files [x.gpx]
                // give namesList [a, b, x.gpx] and typesList [folder, folder, file].
                Collections.sort(foldersList);
                namesList.addAll(foldersList);
                for(i=0; i<foldersList.size();i++)  typesList.add("folder");

                if (bfPickFiles) {
                    Collections.sort(filesList);
                    namesList.addAll(filesList);
                    for(i=0;i<filesList.size();i++) typesList.add("file");
                }

            } else { //files = null
                message("Permissions do not allow access to folder:\n" + location);
                tv_location.setText("Location : " + location);  //show last directory anyhow
            }

            // Runs on the unreadable branch too, where the freshly emptied lists show an empty
            // view.
            showList();
        }catch(Exception e){e.printStackTrace();}
    } //end loadLists

    //*******************************************************************************
    public void showList(){
	try {
        ListView ll = (ListView) findViewById(R.id.fp_listView);
        // A new adapter is needed on each load because loadLists replaces namesList with a new
        // list object.
        ll.setAdapter(new folder_picker_adapter(this));

        ll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onClicked(position);
            } //end onItemClick()
        });
	}catch(Exception e){e.printStackTrace();}
    }//end showList()
	//***************************************************************************************
    public void onClicked(int position) {
        // In folder mode every entry is a folder, so any tap goes deeper.
        if (bfPickFiles && typesList.get(position).equals("file")) {    //ready&exit
            exit_module(location + File.separator + namesList.get(position));
        } else {                                                        //into next subdir
            // Without this, tapping "sdcard" at the root would give "//sdcard" instead of
            // "/sdcard".
            if (location.equals("/")) location = ""; //kill one slash
            location += File.separator + namesList.get(position);
            loadLists(location);
        }  //e-if
    } //end onClicked()
	//***************************************************************************************
    public void clickUp(View v){
        // Nothing lies above the root, so the method stops here.
        if(location==null || location.equals("") || location.equals("/")) return;

        // For example "/storage/emulated" becomes "/storage", and "/sdcard" becomes "", which the
        // next line turns into "/".
        int k=location.lastIndexOf('/');
        location=location.substring(0,k);
        if(location.length()==0) location= "/";
        loadLists(location);
    } //end clickUp
	//***************************************************************************************
    public void clickNewFolderDialog(View v){
// Declared final so the Create button's listener can read the typed name.
final EditText et;
        AlertDialog d= new AlertDialog.Builder(this).create();
        d.setTitle("Enter Folder Name");
        et=new EditText(this);
        d.setView(et);
        d.setButton(AlertDialog.BUTTON_POSITIVE,"Create", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { newFolder(et.getText().toString()); }  });
        d.setButton(AlertDialog.BUTTON_NEGATIVE,"Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {/* do nothing */}  });
        d.show();
    } //end clickNewFolderDialog
	//*******************************************************************************
    public void newFolder(String name){
        try {
            // The boolean from mkdirs is not checked; the reload shows the folder only if it was
            // made.
            new File(location + File.separator + name).mkdirs();
            loadLists(location);
        }catch(Exception e){e.printStackTrace(); message("Error:" + e.toString());}
    }
	//***************************************************************************************
    public void clickSelect(View v){
	// Select returns a folder, so in file mode the user must tap a file instead.
	if(bfPickFiles) { message("You have to select a file"); return; } //this function is for selecting folders only

    if(receivedIntent!=null) {                              //exit with directory
        // The path is returned on the same intent that started the activity.
        receivedIntent.putExtra("data", location);
        this.setResult(RESULT_OK, receivedIntent);
        finish();
    }
    }//end clickSelect()
	//***************************************************************************************
    public void clickCancel(View v){
        finish();
    }//end clickCancel()
	//***************************************************************************************
	private boolean ckExtension(String name){
	    // With vExtensions {".gpx"}, "track.gpx" passes and "notes.txt" fails unless vInclude is
	    // exactly "notes.txt"; endsWith is case-sensitive, so "TRACK.GPX" fails.
	    if(name.equals(vInclude) || vExtensions==null) return true;
	    for(String ext : vExtensions) {
		if(name.endsWith(ext)) return true;
	    } //e-for
	return false;
	} //end ckExtension()
	//***************************************************************************************
	public boolean isExternalStorageReadable() {
	String state = Environment.getExternalStorageState();
	    // A read-only mount still counts, since browsing only reads.
	    if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) return true;
	return false;
	}//end isExternalStorageReadable()
	//***************************************************************************************
	private void exit_module(String selectedFileName){
      Bundle bundle = new Bundle();
      // Carries the full path built in onClicked from location and the tapped name.
      bundle.putString("FILENAME", selectedFileName);
      Intent mIntent = new Intent();
      mIntent.putExtras(bundle);
      setResult(RESULT_OK, mIntent);
      finish();
    }//end exit_module()
	//***************************************************************************************
	private void message(String msg){ Toast.makeText(this, msg, Toast.LENGTH_LONG).show(); }
    void log(String msg) { Log.w("MIKE", "fp: " + msg); }
    //***************************************************************************************
    public class folder_picker_adapter extends ArrayAdapter<String> {
	    Activity context;
	
      folder_picker_adapter(Activity context) {
        // The adapter's items are the entries of the current namesList.
        super(context, R.layout.utils_fileexplorer_row, namesList);
      this.context=context;
      } //end Constructor
	//***************************************************************************************
     public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A fresh row is inflated for every position; convertView is not reused.
        View row = inflater.inflate(R.layout.utils_fileexplorer_row, parent, false);
        ImageView iv_icon = (ImageView) row.findViewById(R.id.fp_iv_icon);
        TextView tv_name=(TextView) row.findViewById(R.id.fp_tv_name);

        // The icon is chosen from typesList at the same position as the name.
        if(typesList.get(position).equals("folder"))
            iv_icon.setImageResource(R.drawable.fp_folder);
        else
            iv_icon.setImageResource(R.drawable.fp_file);

        tv_name.setText(namesList.get(position));
      return row;
     } //end getView
    } //end inner class adapter
} //end class Utilities_fileExplorer
