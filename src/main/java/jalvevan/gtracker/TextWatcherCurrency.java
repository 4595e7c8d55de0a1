/*
 * On each edit, strips the field to its digits, drops leading zeros, pads to at least three digits
 * and puts vSEPARATOR before the last two.
 */
package jalvevan.gtracker;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Automatic decimal money entry: the digits in the field are read as a number of cents and the
 * field is rewritten with two decimals and no currency symbol, so typing 3, 5, 0 gives 0.03, 0.35,
 * 3.50. A prefilled "3.50" stays, and display_sale's "0.0250" shows as 2.50. Zero leaves the field
 * empty, so it can be cleared with backspace.
 */
public class TextWatcherCurrency implements TextWatcher {

	/**
	 * Protected so that TextWatcherTime can put ':' here from its constructor.
	 */
	protected String vSEPARATOR = ".";

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	public void afterTextChanged(Editable s) {
		String vDigits = s.toString().replaceAll("[^0-9]", "").replaceFirst("^0+", "");
		String vOut = "";
		// Padding guarantees a digit before the separator: "5" becomes "005" and then "0.05";
		// "1234" needs no padding and gives "12.34".
		if (vDigits.length() > 0) {
			while (vDigits.length() < 3) vDigits = "0" + vDigits;
			vOut = vDigits.substring(0, vDigits.length() - 2) + vSEPARATOR + vDigits.substring(vDigits.length() - 2);
		}
		// The rewrite calls this method again; the text is then unchanged, which ends it.
		if (!vOut.equals(s.toString()))
			s.replace(0, s.length(), vOut);
	}
}
