/*
 * Adds or edits one products row. onCreate wires the controls and then load_rec, which reads the
 * extras to choose add or edit. In edit mode load_rec copies the whole row into loc_rec; in add
 * mode it seeds a few defaults. Category and location are held as ids in loc_category and
 * loc_location, while their buttons show names. The popups hand back names, which popup_return
 * turns into ids again. save_rec validates the fields, builds the two name orderings and passes
 * every column to manage_Products, taking the edited values from the fields and the rest from
 * loc_rec.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Screen for adding (run_mode 1) or editing (run_mode 2 and 7, products._id in loc_id) one product:
 * barcode, brand, name, size, category, location, reorder quantity, price, note and gluten free.
 * It saves through manage_Products and returns RESULT_OK with the product's _id in NEW_ID; Cancel
 * returns RESULT_CANCELED with no data.
 */
public class setup_product extends Activity {

	private myjdb mDbHelper;
	private Utilities utils;

	private EditText etBarcode, etBrand, etName, etSize, etReorder, etPrice, etNote;
	private Button btnCategory, btnLocation;
	private CheckBox cbGlutenFree;

	/**
	 * A startActivityForResult request code, matched in onActivityResult.
	 */
	private static final int SCAN_RESULT = 11;
	/**
	 * RETURNTO codes matched in popup_return; they travel through the popup, not through
	 * onActivityResult, so they cannot clash with SCAN_RESULT.
	 */
	private static final int RET_POP_CATEGORY = 1;
	private static final int RET_POP_LOCATION = 2;

	// run_mode 1 = add; 2 (catalog) and 7 (inventory_edit, shop_edit) = edit the product loc_id
	private int run_mode = 1;
	/**
	 * Set from the extras; with none given it stays 0, as in add mode.
	 */
	private int loc_id = 0;
	private int loc_category = 0;   // lcat._id
	private int loc_location = 0;   // lloc._id, 0 = none
	/**
	 * The product row as loaded, by column name. The columns this screen does not show are
	 * written back unchanged on save; a new product starts from the defaults set in load_rec.
	 */
	private HashMap<String, String> loc_rec = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setup_product);

		mDbHelper = myjdb.getInstance(getApplicationContext());
		mDbHelper.open();
		utils = new Utilities(this);

		// initControls has to run first, because load_rec writes into the views it looks up.
		initControls();
		load_rec();
	}

	private void initControls() {
		etBarcode = (EditText) findViewById(R.id.etBarcode);
		etBrand = (EditText) findViewById(R.id.etBrand);
		etName = (EditText) findViewById(R.id.etName);
		etSize = (EditText) findViewById(R.id.etSize);
		etReorder = (EditText) findViewById(R.id.etReorder);
		etPrice = (EditText) findViewById(R.id.etPrice);
		etNote = (EditText) findViewById(R.id.etNote);
		cbGlutenFree = (CheckBox) findViewById(R.id.cbGlutenFree);

		btnCategory = (Button) findViewById(R.id.btnCategory);
		btnCategory.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup_category();
			}
		});
		btnLocation = (Button) findViewById(R.id.btnLocation);
		btnLocation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup_location();
			}
		});
		findViewById(R.id.btnScan).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				scanBarcode();
			}
		});
		findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save_rec();
			}
		});
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exit_module();
			}
		});
	}

	/**
	 * Edit modes load the row loc_id. Add mode fills the fields from the extras: barcode, add_name,
	 * the category name (run_category, or CURRENT_CATEGORY from coupons_link_prod and
	 * recipe_link_ingredients) and the location name.
	 */
	private void load_rec() {
		Bundle b = getIntent().getExtras();
		String vCategory = "", vLocation = "";
		if (b != null) {
			// A missing run_mode means add; every value other than 1 is treated as edit below.
			run_mode = b.getInt("run_mode", 1);
			loc_id = b.getInt("loc_id");
			vCategory = utils.vS(b.getString("run_category"));
			// run_category wins; CURRENT_CATEGORY is only used when run_category is empty or
			// missing.
			if (vCategory.length() == 0)
				vCategory = utils.vS(b.getString("CURRENT_CATEGORY"));
			vLocation = utils.vS(b.getString("location"));
			// In edit mode these two fields are overwritten by the loaded row a few lines below.
			etBarcode.setText(utils.vS(b.getString("barcode")));
			etName.setText(utils.vS(b.getString("add_name")));
		}

		if (run_mode != 1) {
			((TextView) findViewById(R.id.btnTitle)).setText("Edit Product");
			Cursor c = mDbHelper.dbio_get("products", loc_id);
			// No row for loc_id: the screen is closed as a cancel, and the return stops the
			// buttons from being filled from an empty record.
			if (!c.moveToFirst()) {
				c.close();
				message("Product not found!");
				exit_module();
				return;
			}
			// Every column is kept, not just the shown ones, so save_rec can pass the hidden
			// columns back unchanged.
			for (int i = 0; i < c.getColumnCount(); i++)
				loc_rec.put(c.getColumnName(i), utils.vS(c.getString(i)));
			c.close();

			etBarcode.setText(f("prod_barcode"));
			etBrand.setText(f("prod_brand"));
			etName.setText(f("prod_name"));
			etSize.setText(f("prod_size"));
			etNote.setText(f("prod_note"));
			// A reorder quantity of zero or less leaves the field blank rather than showing 0.
			if (utils.rDoubleInt(f("prod_reorder")) > 0)
				etReorder.setText(Integer.toString(utils.rDoubleInt(f("prod_reorder"))));
			if (utils.rDouble(f("price")) > 0)
				etPrice.setText(f("price"));
			// setckVal turns the stored flag into the checkbox state; save_rec turns it back with
			// getckVal.
			cbGlutenFree.setChecked(mDbHelper.setckVal(f("prod_gluten_free")));
			loc_category = mDbHelper.rInt(f("prod_category"));
			loc_location = mDbHelper.rInt(f("prod_location"));
		} else {
			((TextView) findViewById(R.id.btnTitle)).setText("Add Product");
			// The same defaults importProducts gives a new product, with the tax rate from
			// "Set Default Tax Rate".
			loc_rec.put("prod_taxable", mDbHelper.pop_settings("Set Default Tax Rate", "M"));
			loc_rec.put("prod_allstores", "X");
			loc_rec.put("prod_primary", "V");
			// "All" stands for no filter, so loc_category stays 0 and save_rec will ask for a
			// category.
			if (!vCategory.equals("All"))
				loc_category = mDbHelper.dbio_lookup("lcat", "lcat_category", vCategory);
			// "All" leaves loc_location at 0, meaning no location.
			if (!vLocation.equals("All"))
				loc_location = mDbHelper.dbio_lookup("lloc", "lloc_name", vLocation);
		}
		// Both buttons show the names of the current ids, whether the ids came from the loaded row
		// or from the extras.
		btnCategory.setText(mDbHelper.dbio_lookup_name("lcat", "lcat_category", loc_category));
		btnLocation.setText(mDbHelper.dbio_lookup_name("lloc", "lloc_name", loc_location));
	}

	/**
	 * A loaded column, or "" when the row has no such value.
	 */
	private String f(String column) {
		return utils.vS(loc_rec.get(column));
	}

	private void save_rec() {
		String vBarcode = etBarcode.getText().toString().trim();
		String vBrand = etBrand.getText().toString().trim();
		String vName = etName.getText().toString().trim();
		String vSize = etSize.getText().toString().trim();
		String vNote = etNote.getText().toString().trim();
		String vPrice = etPrice.getText().toString().trim();
		// Reorder is parsed to a number here, while price stays text and is only parsed for the
		// range check.
		double vReorder = utils.rDouble(etReorder.getText().toString().trim());

		if (vName.length() == 0) {
			message("Cannot save product with no name!");
			return;
		}
		// Lists join products to lcat, so a product without a category would not show anywhere.
		if (loc_category < 1) {
			message("Select a category!");
			return;
		}
		// Negative values are refused; the screen stays open with the user's input intact.
		if (vReorder < 0 || utils.rDouble(vPrice) < 0) {
			message("Invalid number!");
			return;
		}
		// An empty price is stored as "0" rather than as an empty string.
		if (vPrice.length() == 0)
			vPrice = "0";

		// "Name, Brand" for name ordering and "Brand Name" for brand ordering, as
		// backup_pt2 builds them.
		String vNameBrand = vName;
		// With name "Milk" and brand "Best" this gives "Milk, Best" and "Best Milk"; with no brand
		// both are just "Milk".
		String vBrandName = vName;
		if (vBrand.length() > 0) {
			vNameBrand = vName + ", " + vBrand;
			vBrandName = vBrand + " " + vName;
		}
		// The category id is passed as text, twice, in the two category positions of
		// manage_Products.
		String vCat = Integer.toString(loc_category);

		// The arguments are matched by position, and most of them are strings, so a shifted or
		// missing argument still compiles while writing values into the wrong columns. In add mode
		// f returns "" for every column load_rec did not seed.
		int id = mDbHelper.manage_Products(loc_id, vBarcode, vBrand, vName, vSize, f("prod_generic_name"),
				vNameBrand, vBrandName, vCat, vCat, loc_location, vReorder, vPrice,
				f("price1"), f("price2"), f("price3"), f("price4"), f("price5"), f("price6"),
				f("price7"), f("price8"), f("price9"), f("price10"), f("price11"), f("price12"),
				f("price13"), f("price14"), f("price15"), f("price16"), f("price17"), f("price18"),
				"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
				f("prod_last_store"), f("prod_last_price"), f("prod_last_date"), f("prod_last_qty"),
				f("prod_last_crate1"), f("prod_last_crate2"), f("prod_taxable"), vNote, f("prod_weight"),
				f("prod_pkg"), f("prod_container"), mDbHelper.rInt(f("prod_bulk")),
				f("prod_perishable"), f("prod_allstores"), f("prod_stores"), f("prod_crossed"),
				f("prod_quantity"), f("prod_dprice"), f("prod_unit"), f("prod_coupon"), f("prod_coupon_type"),
				f("prod_onsale"), f("prod_misc1"), f("prod_misc2"), f("prod_misc3"),
				f("prod_primary"), mDbHelper.rInt(f("prod_primary_id")), f("prod_serving_size"),
				f("prod_calories"), f("prod_fat_calories"), f("prod_total_fat"), f("prod_saturated_fat"),
				f("prod_cholesterol"), f("prod_sodium"), f("prod_total_carbs"), f("prod_fiber"),
				f("prod_sugars"), f("prod_protein"), mDbHelper.getckVal(cbGlutenFree.isChecked()));

		// A result below 1 means the save failed; the screen stays open so nothing typed is lost.
		if (id < 1) {
			message("DB Error saving product!");
			return;
		}
		message("Product saved!");
		Bundle bundle = new Bundle();
		// The caller reads the saved row's _id from NEW_ID.
		bundle.putInt("NEW_ID", id);
		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		setResult(RESULT_OK, mIntent);
		finish();
	}

	// SCANNING
	private void scanBarcode() {
		Intent I = new Intent(this, scanner.class);
		startActivityForResult(I, SCAN_RESULT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled scan, or one with no text, leaves the barcode field unchanged.
		if (requestCode == SCAN_RESULT && resultCode == RESULT_OK && intent != null) {
			String tempStr = intent.getStringExtra("SCAN_RESULT");
			if (tempStr != null)
				etBarcode.setText(tempStr);
		}
	}

	// *************************************************************
	// POPUP
	// *************************************************************
	private void popup_category() {
		// Lists every category except "All" and any row whose lcat_misc1 is not '0'.
		String[] data_array = mDbHelper.dbio_ret_string_array("lcat_category", "lcat_category", "lcat",
				"( lcat_category <> \"All\" ) and ( lcat_misc1 = '0')", "lcat_category", null);
		popup_module(RET_POP_CATEGORY, "Category", data_array, btnCategory.getText().toString());
	}

	private void popup_location() {
		String[] data_array = mDbHelper.dbio_ret_string_array("lloc_name", "lloc_name", "lloc", "", "lloc_name", null);
		popup_module(RET_POP_LOCATION, "Location", data_array, btnLocation.getText().toString());
	}

	/**
	 * Starts the popup without asking for a result. The choice comes back through popup_return
	 * (Utilities_popup MODULE 21), which uses the registered context and the RETURNTO code.
	 */
	private void popup_module(int returnTo, String title, String[] data_array, String defValue) {
		mDbHelper.write_context(this);
		Intent I = new Intent(this, Utilities_popup.class);
		I.putExtra("TITLE", title);
		I.putExtra("DATA_ARRAY", data_array);
		I.putExtra("DEFAULT", defValue);
		I.putExtra("MODULE", 21);
		I.putExtra("RETURNTO", returnTo);
		// Radio buttons are asked for only when a button already shows a current value to
		// preselect.
		if (defValue.length() > 0)
			I.putExtra("RADIOBTN", true);
		startActivity(I);
	}

	/**
	 * where is the picked row; a negative value (no row picked) leaves the field unchanged.
	 */
	protected void popup_return(int returnTo, int where, String strVal) {
		// No picked row, or an empty name, leaves both the id and the button text as they were.
		if (where < 0 || strVal == null || strVal.length() == 0)
			return;
		switch (returnTo) {
		case RET_POP_CATEGORY:
			// The picked name is turned back into an lcat _id, which save_rec needs.
			loc_category = mDbHelper.dbio_lookup("lcat", "lcat_category", strVal);
			btnCategory.setText(strVal);
			break;
		case RET_POP_LOCATION:
			loc_location = mDbHelper.dbio_lookup("lloc", "lloc_name", strVal);
			btnLocation.setText(strVal);
			break;
		}
	}

	private void message(String strMsg) {
		mDbHelper.message(strMsg);
	}

	public void exit_module() {
		// Also used when the product is not found, so the caller always sees RESULT_CANCELED with
		// no data.
		setResult(RESULT_CANCELED);
		finish();
	}
}
