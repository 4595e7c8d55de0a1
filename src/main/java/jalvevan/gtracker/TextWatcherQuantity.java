/*
 * Rebuilds the text on every edit from the characters it accepts, and writes it back only when
 * something was dropped.
 */
package jalvevan.gtracker;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Plain decimal entry: keeps the digits, one decimal point or comma and a leading minus sign, and
 * drops everything else. Nothing is shifted, so "1.0" stays "1.0".
 */
public class TextWatcherQuantity implements TextWatcher {

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	public void afterTextChanged(Editable s) {
		StringBuilder vOut = new StringBuilder();
		boolean bfPoint = false;
		for (char c : s.toString().toCharArray()) {
			// A minus counts only when nothing has been kept yet: "1-2" becomes "12" and "x-5"
			// becomes "-5".
			if ((c >= '0' && c <= '9') || (c == '-' && vOut.length() == 0)) {
				vOut.append(c);
			} else if ((c == '.' || c == ',') && !bfPoint) {
				// A second point or comma is dropped, so "1.2,3" becomes "1.23".
				vOut.append(c);
				bfPoint = true;
			}
		}
		// The rewrite calls this method again; the text is then unchanged, which ends it.
		if (!vOut.toString().equals(s.toString()))
			s.replace(0, s.length(), vOut);
	}
}
