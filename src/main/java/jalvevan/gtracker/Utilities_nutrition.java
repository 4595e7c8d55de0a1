/*
 * Fills a nutrition panel: setup_nutrition looks up the text fields and the gluten-free button
 * inside a given view and keeps references to them, and display_nutrition writes the supplied
 * strings into them. setup_nutrition must run first, since display_nutrition uses those
 * references. The basic values are always written; with showPart2 the llPart2 section is made
 * visible and the extra fields are filled.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class Utilities_nutrition extends Activity {
private Button btnGluten_free;
private EditText etServing_size,etCalories,etFatCalories,etTotal_fat,etSaturated_fat,
	etCholesterol,etSodium,etCarbs,etFiber,etSugars,etProtein,etPotassium,
	etDiabEx,etWWPoints,etUser1,etUser2,etUser3;

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
}
/**
 * The Context argument is neither stored nor used.
 */
public Utilities_nutrition(Context c){}
//***************************************************************************************
public void setup_nutrition(View v){

    // Lookups search only inside v, so v must contain every id; an id that is not found leaves its
    // field null, and display_nutrition would then throw on it.
    btnGluten_free=v.findViewById(R.id.btnGluten_free);
    etServing_size=v.findViewById(R.id.etServing_size);
    etCalories=v.findViewById(R.id.etCalories);
    etFatCalories=v.findViewById(R.id.etFatCalories);
    etTotal_fat=v.findViewById(R.id.etTotal_fat);
    etSaturated_fat=v.findViewById(R.id.etSaturated_fat);
    etCholesterol=v.findViewById(R.id.etCholesterol);
    etSodium=v.findViewById(R.id.etSodium);
    etCarbs=v.findViewById(R.id.etCarbs);
    etFiber=v.findViewById(R.id.etFiber);
    etSugars=v.findViewById(R.id.etSugars);
    etProtein=v.findViewById(R.id.etProtein);
    etPotassium=v.findViewById(R.id.etPotassium);
    etWWPoints=v.findViewById(R.id.etWWPoints);
    etDiabEx=v.findViewById(R.id.etDiabEx);
    etUser1=v.findViewById(R.id.etUser1);
    etUser2=v.findViewById(R.id.etUser2);
    etUser3=v.findViewById(R.id.etUser3);


} //end setup_nutrition
//***************************************************************************************
public void display_nutrition(View v, String vServing_size, String vCalories, String vFatCalories,
		String vTotal_fat, String vSaturated_fat, String vCholesterol, String vSodium, String vCarbs, String vFiber, String vSugars, String vProtein,
		                    String vGluten_free,
		String vPotassium, String vWWPoints, String vDiabEx,
		                    String User1,	String User2,	String User3,
		boolean showPart2){

    // Values are shown exactly as passed, with no parsing or unit formatting.
    etServing_size.setText(vServing_size);
    etCalories.setText(vCalories);
    etFatCalories.setText(vFatCalories);
    etTotal_fat.setText(vTotal_fat);
    etSaturated_fat.setText(vSaturated_fat);
    etCholesterol.setText(vCholesterol);
    etSodium.setText(vSodium);
    // Potassium is written whether or not part 2 is shown, and written again below when it is.
    etPotassium.setText(vPotassium);

    etCarbs.setText(vCarbs);
    etFiber.setText(vFiber);
    etSugars.setText(vSugars);
    etProtein.setText(vProtein);
    // The gluten-free value is shown as the button's label, not in a text field.
    btnGluten_free.setText(vGluten_free);

    if(showPart2){
	// This method only shows the section; nothing here hides it again after a call with showPart2
	// true.
	v.findViewById(R.id.llPart2).setVisibility(View.VISIBLE);

	etPotassium.setText(vPotassium);
	etWWPoints.setText(vWWPoints);
	etDiabEx.setText(vDiabEx);

	etUser1.setText(User1);
	etUser2.setText(User2);
	etUser3.setText(User3);

	}
} //end display_nutrition
//***************************************************************************************
    private void log(String msg){ Log.w("MIKE", "ut_nut: " + msg); }
}  //end class Utilities_nutrition
