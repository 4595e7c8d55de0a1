/*
 * Asks for camera or storage runtime permissions and returns the outcome as the boolean extra
 * "PERMISSION" with RESULT_OK. Below API level 23 it returns true at once without asking.
 * Otherwise the "PERMISION" extra picks the set: camera only, storage only, or all three for any
 * other value. Every request uses code PERM_CAMERA, so one switch case handles all results and
 * exits.
 */
package jalvevan.gtracker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.Window;
import android.widget.Toast;

public class Utilities_permission extends Activity {
public static final int PERM_CAMERA=1;
public static final int PERM_WRITE=2;
/**
 * Any value other than PERM_CAMERA or PERM_WRITE, this one included, requests storage and camera
 * together.
 */
public static final int PERM_CAMERA_WRITE=12;
private boolean bfPicPermission=false;
/**
 * Stays 0 when no extra is given, which requests all three permissions.
 */
private int vWHAT=0;

//******************************************************************************
@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    Bundle extras = getIntent().getExtras();
    if (Build.VERSION.SDK_INT < 23){ //runtime permission requests only from API level 23 (Marshmallow)
	bfPicPermission=true;
	exit_module();
    } else {
	if(extras!=null) vWHAT=extras.getInt("PERMISION");
	get_permissions();
    } //e-if
}//end onCreate()
//******************************************************************************
private void get_permissions(){
    //A PopUp window comes up automatically ,asking user to give permission (allow/deny)
    if(vWHAT==PERM_CAMERA)
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERM_CAMERA);
    else if(vWHAT==PERM_WRITE)
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERM_CAMERA);
    else
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA}, PERM_CAMERA);

} //end get_permissions()
//******************************************************************************
@Override
public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],@NonNull int[] grantResults) {
    // The requests use PERM_CAMERA as their code even for storage, so this single case covers each
    // of them.
    switch (requestCode) {
    case PERM_CAMERA: {
	// Every entry in grantResults must be granted; an empty array, which can happen when the
	// request is cancelled, counts as denied.
	if (allGranted(grantResults)) {//permission granted
	    bfPicPermission=true;
	} else {
	    // For the storage and combined requests the message mentions storage only.
	    if(vWHAT==PERM_CAMERA) message("Permission denied to access camera!");
	    else message("Permission denied to read External storage!");
	} //e-if

	// Exits whether the request was granted or not; the caller reads the boolean to tell them
	// apart.
	exit_module();
	} //end case 1
    } //end switch
} //end onRequestPermissionsResult
//***************************************************************************************
private void message(String msg){ Toast.makeText(this, msg, Toast.LENGTH_LONG).show(); }
//******************************************************************************
private boolean allGranted(int[] results){
    if(results.length==0) return false;
    // For example, [GRANTED, DENIED] returns false on the second entry.
    for(int r : results) if(r!=PackageManager.PERMISSION_GRANTED) return false;
    return true;
}
//******************************************************************************
private void exit_module(){
    Bundle bundle = new Bundle();
    Intent mIntent = new Intent();
    // The result code is RESULT_OK in all cases, so a denial shows only as false here.
    bundle.putBoolean("PERMISSION",bfPicPermission);
    mIntent.putExtras(bundle);
    setResult(RESULT_OK, mIntent);
    finish();
} //end exit_module()
}  //end class Utilities_permission
