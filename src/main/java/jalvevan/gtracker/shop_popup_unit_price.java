/*
 * Shows a dialog that compares two offers by price per unit. Each side takes a unit count, a price
 * and a quantity, and the go button writes each unit price and colors the cheaper answer green.
 * The eight entries are kept between openings in static fields. The cancel button fills those
 * fields and the dialog setup reads them back. onCreate builds the helper first and then the
 * dialog, and cancel is the one path that saves, hides the keyboard and finishes.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

public class shop_popup_unit_price extends Activity {

	
	EditText etUnit1;
	EditText etPrice1;
	EditText etAns1;
	EditText etQty1;
	EditText etUnit2;
	EditText etPrice2;
	EditText etAns2;
	EditText etQty2;
	private Utilities utils;
	/**
	 * Static, so these outlive the activity and refill the dialog the next time it opens in the
	 * same process; units and quantities start at "1", prices and answers empty.
	 */
	private static String upc_unit1="1";
	private static String upc_price1="";
	private static String upc_ans1="";
	private static String upc_qty1="1";
	private static String upc_unit2="1";
	private static String upc_price2="";
	private static String upc_ans2="";
	private static String upc_qty2="1";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must exist before the dialog is built, since the go handler uses it for parsing and
		// money formatting.
		utils = new Utilities(this);
		popup_unit_price();
		
	}
	
	private void popup_unit_price() {

		final Dialog popup_unit_price_dialog = new Dialog(this);
		popup_unit_price_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popup_unit_price_dialog.setContentView(R.layout.shop_popup_unit_calc);
		
		// With cancel disabled the back key cannot close the dialog, so the cancel button is the
		// only way out and the only place that stores the entries.
		popup_unit_price_dialog.setCancelable(false);
		popup_unit_price_dialog.show();

		final InputMethodManager imm = (InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
	
		etUnit1 = (EditText) popup_unit_price_dialog.findViewById(R.id.etUnit1);
		etPrice1 = (EditText) popup_unit_price_dialog.findViewById(R.id.etPrice1);
		etAns1 = (EditText) popup_unit_price_dialog.findViewById(R.id.etAns1);
		etQty1 = (EditText) popup_unit_price_dialog.findViewById(R.id.etQty1);
		etUnit2 = (EditText) popup_unit_price_dialog.findViewById(R.id.etUnit2);
		etPrice2 = (EditText) popup_unit_price_dialog.findViewById(R.id.etPrice2);
		etAns2 = (EditText) popup_unit_price_dialog.findViewById(R.id.etAns2);
		etQty2 = (EditText) popup_unit_price_dialog.findViewById(R.id.etQty2);

		Button btn_go = (Button) popup_unit_price_dialog.findViewById(R.id.btn_go);
		Button btn_cancel = (Button) popup_unit_price_dialog.findViewById(R.id.btn_cancel);

		etUnit1.addTextChangedListener(new TextWatcherQuantity());
		etUnit2.addTextChangedListener(new TextWatcherQuantity());

		if (!Shop.bfDisableMoneyFormat) {

			etPrice1.addTextChangedListener(new TextWatcherCurrency());
			etPrice2.addTextChangedListener(new TextWatcherCurrency());
			
		}
		
		// Set after the watchers are attached, so restored text passes through them as if typed.
		etUnit1.setText(upc_unit1);
		etPrice1.setText(upc_price1);
		etQty1.setText(upc_qty1);
		etAns1.setText(upc_ans1);
		etUnit2.setText(upc_unit2);
		etPrice2.setText(upc_price2);
		etQty2.setText(upc_qty2);
		etAns2.setText(upc_ans2);
		
	
		btn_go.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				String temp = etUnit1.getText().toString();
				String sPrice = etPrice1.getText().toString();
				String sQty = etQty1.getText().toString();

				double qty = utils.rDouble(temp);
				// Unit price is price divided by units times quantity: price 6.00 for 12 units
				// with quantity 2 gives 6 / 24 = 0.25; a zero divisor gives Infinity, or NaN when
				// the price is zero too.
				double price = utils.rDouble(sPrice)/(qty*utils.rDouble(sQty));
				// A NaN or negative result fails this test and leaves the earlier answer text in
				// place.
				if(price>=0)
					etAns1.setText(utils.fmt_money(Shop.FMT_SYMBOL,Double.toString(price),true,4));

				temp = etUnit2.getText().toString();
				sPrice = etPrice2.getText().toString();
				sQty =etQty2.getText().toString();
				
				qty = utils.rDouble(temp);
				double price2 = utils.rDouble(sPrice)/(qty*utils.rDouble(sQty));
				if(price2>=0)
					etAns2.setText(utils.fmt_money(Shop.FMT_SYMBOL,Double.toString(price2),true,4));
				
				// Equal prices, or a NaN on either side, match neither branch, so both backgrounds
				// keep their earlier colors.
				if(price<price2){
					etAns1.setBackgroundColor(Color.GREEN);
					etAns2.setBackgroundColor(Color.WHITE);
				}
				else if(price2<price){
					etAns1.setBackgroundColor(Color.WHITE);
					etAns2.setBackgroundColor(Color.GREEN);
				}

			}
		});
		
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				
				// Save old text
				
				upc_unit1 = etUnit1.getText().toString();
				upc_price1 = etPrice1.getText().toString();
				upc_qty1 = etQty1.getText().toString();
				upc_ans1 = etAns1.getText().toString();
				upc_unit2 = etUnit2.getText().toString();
				upc_price2 = etPrice2.getText().toString();
				upc_qty2 = etQty2.getText().toString();
				upc_ans2 = etAns2.getText().toString();
				// The keyboard forced open during setup is closed while the dialog window still
				// exists, since the token comes from a view inside it.
				imm.hideSoftInputFromWindow(etUnit1.getWindowToken(), 0);
				popup_unit_price_dialog.dismiss();
				
				finish();
				
			}
		});
	}
}
