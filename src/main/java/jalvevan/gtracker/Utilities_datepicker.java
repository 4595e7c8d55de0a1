/*
 * Rewrites the launching intent's extras, and sets bfDB, before the parent's onCreate reads them.
 * The parent then sees an empty TIME, HOW 1, and a DATE that is either ten characters or empty.
 */
package jalvevan.gtracker;

import android.content.Intent;
import android.os.Bundle;

/**
 * Date-only picker: Utilities_timepicker with HOW 1, taking and returning DATE in the db form
 * yyyy-MM-dd (today when DATE is empty, missing or "ERROR"), with FIELD handed back.
 */
public class Utilities_datepicker extends Utilities_timepicker {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	bfDB = true;
    	Intent i = getIntent();
    	String vDATE = i.getStringExtra("DATE");
    	i.putExtra("DATE", vDATE != null && vDATE.length() == 10 ? vDATE : "");
    	i.putExtra("TIME", "");
    	i.putExtra("HOW", 1);
        super.onCreate(savedInstanceState);
    }
}
