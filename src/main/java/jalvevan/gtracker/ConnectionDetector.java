/*
 * Keeps the given context and answers each check with a new findHelperGetString's
 * isNetworkAvailable for that context.
 */
package jalvevan.gtracker;

import android.content.Context;

/**
 * Network check for backup_control; the check itself is findHelperGetString's.
 */
public class ConnectionDetector {

	private Context _context;

	public ConnectionDetector(Context context) {
		_context = context;
	}

	public boolean isConnectingToInternet() {
		return new findHelperGetString().isNetworkAvailable(_context);
	}
}
