/*
 * Computes the id once per process and caches it in sID; the method is synchronized, so two first
 * calls cannot both create the file.
 */
package jalvevan.gtracker;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * A random id for this installation, made on first use and kept in the file INSTALLATION.
 */
public class Installation {

	private static String sID = null;
	private static final String INSTALLATION = "INSTALLATION";

	public synchronized static String id(Context context) {
		if (sID == null) {
			File installation = new File(context.getFilesDir(), INSTALLATION);
			try {
				if (!installation.exists()) {
					FileOutputStream out = new FileOutputStream(installation);
					// The UUID text is written in the platform charset and read back whole below,
					// so later starts get the same string.
					out.write(UUID.randomUUID().toString().getBytes());
					out.close();
				}
				RandomAccessFile f = new RandomAccessFile(installation, "r");
				byte[] bytes = new byte[(int) f.length()];
				f.readFully(bytes);
				f.close();
				sID = new String(bytes);
			} catch (IOException e) {
				// A failed create or read throws unchecked and leaves sID null, so the next call
				// tries again.
				throw new RuntimeException(e);
			}
		}
		return sID;
	}
}
