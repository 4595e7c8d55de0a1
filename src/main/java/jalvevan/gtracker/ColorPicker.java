/*
 * Keeps the colour as one HSV triple shared by the preview, the three seek bars and the Ok button.
 * Each bar writes its own component on every change and repaints the preview. Ok converts the
 * triple back to an ARGB int for the listener.
 */
package jalvevan.gtracker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Colour dialog: hue, saturation and brightness bars over a preview. Ok passes the colour to the
 * listener; Back closes it with no call.
 */
public class ColorPicker extends Dialog {

	public interface OnColorSelectedListener {
		void colorSelected(Integer color);
	}

	private OnColorSelectedListener mListener;
	/**
	 * hsv[0] is hue in degrees from 0 to 360, while hsv[1] and hsv[2] are fractions from 0 to 1,
	 * which the bars show as 0 to 100.
	 */
	private float[] hsv = new float[3];
	private View vPreview;

	public ColorPicker(Context context, int initialColor, OnColorSelectedListener listener) {
		super(context);
		mListener = listener;
		// Converting to HSV drops alpha, and the one-argument HSVToColor restores it as opaque, so
		// Ok always returns an opaque colour.
		Color.colorToHSV(initialColor, hsv);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout llMain = new LinearLayout(getContext());
		llMain.setOrientation(LinearLayout.VERTICAL);
		// Every bar's listener repaints this view, so it is created before any bar.
		vPreview = new View(getContext());
		vPreview.setBackgroundColor(Color.HSVToColor(hsv));
		llMain.addView(vPreview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
		add_bar(llMain, 0, 360);	// hue in degrees
		add_bar(llMain, 1, 100);	// saturation in percent
		add_bar(llMain, 2, 100);	// brightness in percent
		Button btnOk = new Button(getContext());
		btnOk.setText("Ok");
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mListener.colorSelected(Color.HSVToColor(hsv));
				dismiss();
			}
		});
		llMain.addView(btnOk);
		setContentView(llMain);
	}

	private void add_bar(LinearLayout llMain, final int which, final int max) {
		SeekBar sb = new SeekBar(getContext());
		sb.setMax(max);
		// Progress is set before the listener is attached, so the starting value does not call
		// back; a saturation of 0.456 shows as 45 after truncation.
		sb.setProgress((int) (hsv[which] * (which == 0 ? 1 : 100)));
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// fromUser is not checked, so a change made in code also updates the colour.
				hsv[which] = which == 0 ? progress : progress / 100f;
				vPreview.setBackgroundColor(Color.HSVToColor(hsv));
			}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		llMain.addView(sb);
	}
}
