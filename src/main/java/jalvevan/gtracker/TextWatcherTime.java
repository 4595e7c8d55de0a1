/*
 * Reuses the currency watcher unchanged except for the separator its constructor sets.
 */
package jalvevan.gtracker;

/**
 * Automatic time entry, the money entry with ':' in place of the decimal point: "130" gives "1:30"
 * and "5" gives "0:05".
 */
public class TextWatcherTime extends TextWatcherCurrency {

	public TextWatcherTime() {
		vSEPARATOR = ":";
	}
}
