/*
 * When created, writes a short text to a file named "myfile" at the external storage root. If the
 * file then exists, it opens a share chooser offering that file through a FileProvider content
 * URI. Each step is logged under the tag TESTER.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;


public class ztest extends Activity    {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w("TESTER","in ztest");
        test_email2();
    }
    void test_email2() {
        File myFile = Environment.getExternalStorageDirectory ();
        File external = new File(myFile, "myfile");
        Uri imageUri = Uri.fromFile(external);


        String[] send_these = {
                "support@appvendor.example"
        };

        String theString = "Hello world!\n";
        writeToFile(external,theString);

                // The file can exist from an earlier run even if this write failed, since
                // writeToFile swallows its exceptions.
                if (external.exists()) {
                Log.w("TESTER","file exists");
                String path=external.toString();
                        sendFile2(ztest.this,path);
                        }
                else  {
                        Log.w("TESTER","file does not exist");
                        }

        }
        public static void sendFile2(Context context, String path) {
            Intent intent = new Intent(Intent.ACTION_SEND );
            intent.setType("image/*");
            Uri uri = null;
            // getUriForFile throws IllegalArgumentException unless the authority matches a
            // declared provider whose configured paths cover this file.
            uri = FileProvider.getUriForFile(context,"com.myfileprovider", new File(path) );
            // The read grant lets the app chosen in the chooser open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION );
            intent.putExtra(Intent.EXTRA_STREAM, uri );
            context.startActivity(Intent.createChooser(intent, "Send Email" ) );
        }

    private void writeToFile( File path, String data) {
        try {
            // This opens the file in overwrite mode, so each run replaces the earlier content
            // instead of appending to it.
            FileOutputStream out = new FileOutputStream(path);
            out.write(data.getBytes());
            Log.w("TESTER",path.toString()+" written");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
