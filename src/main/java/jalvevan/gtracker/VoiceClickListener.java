/*
 * Click listener that starts speech recognition on the History activity it was given at
 * construction.
 */
package jalvevan.gtracker;

import android.view.View;

class VoiceClickListener implements View.OnClickListener {
	   final History myClientShop;
	  
	   VoiceClickListener(History myActivity) {
	      myClientShop = myActivity;
	   }

	  public void onClick(View v) {
	     myClientShop.startVoiceRecognitionActivity();
	   } 

	}
