/*
 * Lets the user link products to one recipe ingredient and set how much of each linked product to
 * deduct. The ingredient's link key, name, description, quantity, required quantity and unit
 * arrive as intent extras and are held in fields for the life of the screen. Every display change
 * ends in fillData, which rebuilds the query, replaces the shared cursor and binds a new adapter.
 * Clicks either insert a link row or open a dialog that edits or deletes it, and then requery that
 * same cursor. Category and first-letter popups, text or voice search and the add-product screen
 * all feed back into fillData.
 */
package jalvevan.gtracker;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class recipe_link_ingredients extends Activity{
	  private EditText etName;
	  private EditText etQty;
	  private EditText etDesc;
	  private EditText etUnit;
	  private Button btnTitle;
	  private Button btnAdd;
	  private Button btnLeft;
	  private Button btnCategory;
	  private Button btnAlpha;
	  private Button btnFind;
	  private Button btnScan;
	  private Button btnLink;
      
      /**
       * Shared helper returned by getInstance and opened in onCreate; every query, insert, update,
       * delete and popup lookup in this screen goes through it.
       */
      private myjdb mDbHelper;
      private Utilities utils;
	  ListView myListView;
	  /**
	   * Cursor behind the list, replaced by each fillData call and requeried after each link
	   * change; row clicks read columns from it by position.
	   */
	  Cursor my_Cursor;
    // Popup return codes
	  private final int RET_POP_CATEGORY = 1;
	  private final int RET_POP_ALPHA = 2;
	  /**
	   * vMODE switches between these two: LINK_MODE lists only the products already linked to the
	   * ingredient, and SHOW_MODE lists all products with their link state.
	   */
	  private final int LINK_MODE = 0;
	  private final int SHOW_MODE = 1;
	    private int vMODE = LINK_MODE;
	    
	  /**
	   * Read once in onCreate from the settings, so a change to the setting takes effect only when
	   * the screen is opened again.
	   */
	  private boolean VIBRATE = false;
	  private static final long VIBRATE_DURATION = 30;
	   
	    /**
	     * Request code for the add-product screen; it also goes in the run_from extra, and
	     * onActivityResult matches it to link the new product.
	     */
	    private final int RECIPE_ADD_REC = 8;

	    private String loc_rcph_name = "";          // rcph name
	    /**
	     * Key of the ingredient the links belong to; it is used as rcpil_link in every query and
	     * insert, through linkLiteral when it is put into SQL.
	     */
	    private String loc_rcpi_link = "";
	    private String loc_rcpi_qty = "";
	    /**
	     * Quantity stored on each new link row, both for a tapped product and for a product just
	     * created from this screen.
	     */
	    private String loc_rcpi_rqty = "";
	    private String loc_rcpi_desc = "";
	    private String loc_rcpi_unit = "";

	    /**
	     * These loc_rcpil_ fields are copied from the row passed to editItem, because the dialog
	     * button callbacks run later and need them to update or delete that link.
	     */
	    private String loc_rcpil_id = "";
	    private String loc_rcpil_qty = "";
	    private String loc_rcpil_io_id = "";
	    private String loc_rcpil_ck = "";

        /**
         * "All" and "A-Z" act as values that turn the category and first-letter filters off;
         * fillData and popupAlpha compare against these exact strings.
         */
        private String current_category = "All";
        private String current_alpha = "A-Z";
        /**
         * Only applied when at least three characters are typed, by the TextWatcher in
         * get_search_text, and only used by fillData in show mode.
         */
        private String SEARCH_STRING = "";
        private boolean SEARCH_MODE = false;
        
        private boolean bfVoice = false;
	    private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The extras are read before initControls because that method copies them into the edit
    // fields; fillData runs last because it needs the list view and the link key.
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.recipe_link_ingredients);
    mDbHelper = myjdb.getInstance(getApplicationContext());
   	mDbHelper.open();
	utils = new Utilities (this);
	  
	VIBRATE = mDbHelper.isset_settings("Vibrate on key press","C");

      // get item and description from bundle (if any)
          
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
        // Any key missing from the extras gives null here; a null link key becomes the SQL word
        // null in linkLiteral.
        loc_rcpi_link = extras.getString("recid");
	    loc_rcph_name = extras.getString("rcph_name");
	    loc_rcpi_desc = extras.getString("rcpi_desc");  
  	    loc_rcpi_qty = extras.getString("rcpi_qty");
  	    loc_rcpi_rqty = extras.getString("rcpi_rqty");
        loc_rcpi_unit = extras.getString("rcpi_unit");
      }

    initControls();
    fillData();
  }
  
  private void initControls() {
      etName = (EditText) findViewById(R.id.etName);
      etQty = (EditText) findViewById(R.id.xmlQty);      
      etDesc = (EditText) findViewById(R.id.xmlDesc);
      etUnit = (EditText) findViewById(R.id.xmlUnit);
      
      etName.setText(loc_rcph_name);
      etQty.setText(loc_rcpi_qty);  
      etDesc.setText(loc_rcpi_desc);
      etUnit.setText(loc_rcpi_unit);
      
      btnTitle = (Button) findViewById(R.id.btnTitle);
      btnLeft  = (Button) findViewById(R.id.btnLeft);
      btnLeft.setOnClickListener(new View.OnClickListener() {
          public void onClick(View view) {
          	cancelRec();
      	  }
            });
      btnLink  = (Button) findViewById(R.id.btnLink);
      btnLink.setOnClickListener(new View.OnClickListener() {
          public void onClick(View view) {
          	changeMode();
      	  }
            });
      // The button label names the mode the next tap will switch to; the screen starts in link
      // mode, so it offers all products.
      btnLink.setVisibility(TextView.VISIBLE);
      btnLink.setText("Show All Products");
      btnTitle.setText(utils.setTitleSpan("Link Products to\n","Recipe Ingredients"));

      btnTitle.setBackgroundColor(getResources().getColor(R.color.colorPrimary2) );  // set to contrasting back

      
      btnAdd = (Button) findViewById(R.id.btnAddP);
      btnAdd.setOnClickListener(new View.OnClickListener() {
          public void onClick(View view) {
      	        add_product();
      	  }
            });

      btnCategory = (Button) findViewById(R.id.btnCatSpin);
      btnCategory.setOnClickListener(new View.OnClickListener() {
          public void onClick(View view) {
          popupCategory();
      	  }
            });
      btnCategory.setText("All Categories");
      
      btnAlpha = (Button) findViewById(R.id.btnAlphaSpin);
      btnAlpha.setOnClickListener(new View.OnClickListener() {
          public void onClick(View view) {
          popupAlpha();
      	  }
            });
      btnAlpha.setText("A-Z");
      btnFind = (Button) findViewById(R.id.btnFind);
      btnFind.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            sub_search();
        }
      });
      
      
      btnScan = (Button) findViewById(R.id.btnScan);
      btnScan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            scanItem();
        }
      });
      
      Button btnOptions = (Button) findViewById(R.id.btnOptions);
      btnOptions.setOnClickListener(new View.OnClickListener() {
          public void onClick(View view) {
 	      	  runOptions(0);
      	  }
            });

      // The category, letter and search toolbar starts hidden because its filters only apply in
      // show mode.
      findViewById(R.id.svToolbar).setVisibility(TextView.GONE);
      
      myListView = (ListView) findViewById(R.id.my_ListView);
      
      myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          public void onItemClick(AdapterView<?> parent, View view,
                  int position, long id) {
        	  onClicked( position, id);
          }
        });
      
      myListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
    	    @Override
    	    public boolean onItemLongClick(AdapterView<?> parent, View view,
    	                                   int position, long id) {
    		  onLongListItemClick(parent, view, position, id);
    	        return true;
    	    }
      });

      
      // check if voice recognition present
        PackageManager pm = getPackageManager();
        // Voice search is offered only when some installed activity handles the speech-recognition
        // intent; sub_search hides the voice button otherwise.
        List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (activities.size() != 0)	{
	     bfVoice = true;
	    }

  }
  
  private void cancelRec()
  {
 	exit_module();
   
  }

  public void add_product() {	 
	  
		// Opens the product setup screen with the ingredient description as the suggested name and
		// the current category; the result carries NEW_ID, which onActivityResult links to this
		// ingredient.
		Intent intent = new Intent(this, setup_product.class); 
	  intent.putExtra("run_mode", 1 );
	  intent.putExtra("run_from", RECIPE_ADD_REC );
	  intent.putExtra("add_name", loc_rcpi_desc );
	  intent.putExtra("CURRENT_CATEGORY", current_category );
	  startActivityForResult(intent, RECIPE_ADD_REC );
	
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back goes through exit_module so the caller gets a result and the list cursor is closed
    // before the activity finishes.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
    	exit_module();
    }
    return false;
  }

  /**
   * Returns RESULT_OK with an empty LIST_NAME extra, then closes the current cursor and finishes.
   */
  private void exit_module() {	
	    Bundle b = new Bundle();
	    Intent i = new Intent();
	    b.putString( "LIST_NAME", "" );
	    i.putExtras(b);
	    setResult(RESULT_OK, i);

	    my_Cursor.close();
	    finish();
}
  @Override
    public boolean onCreateOptionsMenu(Menu menu) {           
        // Instead of showing a menu, the menu key opens the help screen for this activity.
        super.onCreateOptionsMenu(menu);

        runOptions(0);
        return true;
    }

    private void runOptions(int mode) {
    		// Opens the shared help activity with this screen's help file and title.
    		Intent intent = new Intent(this, help.class); 
    		intent.putExtra("HHOW", 1 );
    		intent.putExtra("HFILE", "h_recipe_ing_link" );
    		intent.putExtra("HTITLE", "Link Recipe Ingredients" );
    		startActivity(intent);    
    }   
  
  private void changeMode()
  {
	  // Flips between the two modes, updates the button label and toolbar visibility to match, and
	  // reloads the list in the new mode.
	  if ( vMODE == LINK_MODE )
	  {
		  vMODE = SHOW_MODE;
		  btnLink.setText("Show Linked");
		  findViewById(R.id.svToolbar).setVisibility(TextView.VISIBLE); 
	  }
	  else
	  {
		  vMODE = LINK_MODE;
		  btnLink.setText("Show All Products");
		  findViewById(R.id.svToolbar).setVisibility(TextView.GONE);
	  }
	    fillData();

  }
  
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode,
		  Intent data) {
	  
	  super.onActivityResult(requestCode, resultCode, data);
	  
	  // handle control returns!!	  
	  Bundle extra = null;       
	    // data is null when the started activity returns no intent, so the exception is swallowed
	    // and extra stays null; the add-product branch then does nothing.
	    try
	    { 
	    	extra = data.getExtras();
	    }
	    catch ( Exception e){
	    	
	    }      
	    // Voice recognition results are placed in the search box; add-product returns link the
	    // new product.
	    if ( requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK && data != null ) {
	    	// Only the first and best-ranked recognition match is used; setting it into the search
	    	// box fires the TextWatcher, which filters the list if it is longer than two
	    	// characters.
	    	ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
	    	if ( matches != null && !matches.isEmpty() && etSearch != null ) {
	    		etSearch.setText(matches.get(0));
	    	}
	    }
	    if ( requestCode == RECIPE_ADD_REC  ){
	    	if ( extra != null ) {
	    	// NEW_ID is read as an int and turned into text, so a missing key reads as 0; the new
	    	// product is linked with check "V" and the ingredient's required quantity.
	    	String ret_id = Integer.toString( extra.getInt("NEW_ID"));
	    	mDbHelper.insert_rcpil(null, loc_rcpi_link, ret_id, "V", loc_rcpi_rqty);
			fillData();

	    	}	    
	    }

  }
  
  /**
   * In link mode, the base query inner-joins rcpil to products, so only products linked to this
   * ingredient appear. Show mode replaces it with a left join on products, so every product
   * appears and unlinked ones come back with null ck and qty. Either way, column 1 is the brand
   * name plus size, and the rows are sorted by it.
   */
  private void fillData( ){
    // link mode shows only the linked products, show mode lists all products
    // filtered by category, first letter and search text
	    String sql = " select prod_namebrand || ' ' || prod_size name, " +
				" rcpil_ck ck, " +
	    		" rcpil_misc1 qty, " +
	    		" products._id _id, " +
	    		" rcpil._id rcpil_id " +
	    		" from rcpil, products " +
	    		" where rcpil_link = " + linkLiteral(loc_rcpi_link) + " " +
	    		"   and rcpil_io_id = products._id " + 
	    		" order by 1";

	      
	 	if ( vMODE != LINK_MODE )
	    {
	      String SFIND = "";
	      
	      if (SEARCH_STRING.length() > 0 )
	      {
	    	  // A double quote in the search text is doubled so it stays inside the double-quoted
	    	  // LIKE pattern; for example egg matches any brand name containing egg.
	    	  SFIND = " and ( prod_namebrand like \"%" + SEARCH_STRING.replace("\"", "\"\"") + "%\")";
	      }
        // Built before checking whether a letter is chosen, but only appended when current_alpha
        // is not "A-Z"; the chosen letter is matched against the same column popupAlpha lists.
        String SALPHA = " and ( upper(" + (mDbHelper.isset_settings("Display Name, Brand","C") ? "prod_namebrand" : "prod_brandname") + ") like \"" + current_alpha.replace("\"", "\"\"") + "%\")";
        String SLIMITAD = "";
        String SLIMIT = "";
        
        // When Shop.ADD_CATALOG is non-empty, lcat joins the product table and that text is
        // appended right after the category join condition.
        if ( Shop.ADD_CATALOG.length() > 0)
	      {
	    	  SLIMIT = ", lcat";
	    	  SLIMITAD = " and ( prod_category = lcat._id )" + Shop.ADD_CATALOG;
	      }
        
	      sql = " select prod_namebrand || ' ' || prod_size name, " +
	    		" rcpil_ck ck, " +
	    		" rcpil_misc1 qty, " +	    		
	    		" products._id _id, " +
	    		" rcpil._id rcpil_id " +
	    		" from products " + SLIMIT +
	    		" left join rcpil on (  " +
	    		" products._id = rcpil_io_id  and" +
	    		" rcpil_link = "+ linkLiteral(loc_rcpi_link) +
	    		" ) " +
	    		" where 1 = 1 " + 
	    		SLIMITAD;
	    
	    // Example: with current_alpha "B" and the name setting on, this adds upper(prod_namebrand)
	    // like "B%".
	    if (!current_alpha.equals("A-Z"))
		{
			sql += SALPHA ;
		}
	    if ( !current_category.equals("All") )
		{
	        // The category name is converted by dbl_category and the result is put into the SQL
	        // unquoted, compared with prod_category.
	        String SCAT = "" + mDbHelper.dbl_category(current_category)  ;
			sql += " and ( " + SCAT + " = prod_category )";
		}

	        sql += SFIND +
	        " order by 1";
	    }
	 	
	    // The new cursor replaces the previous one without closing it, and a new adapter is built
	    // over it each time.
	    my_Cursor = mDbHelper.dbio_rselect( sql );
       // Create an array to specify the fields we want to display in the list.
        String[] from = new String[] { "ck","name" };

        // and an array of the views we want to bind those fields to.
        int[ ] to = new int[ ]   { R.id.checkmark, R.id.name  };

        // create the adapter using the cursor pointing to the desired data as well as the layout information
        listDisplayAdapter my_Adapter;
        // The columns named here must appear in both queries above; the adapter's getView also
        // reads qty and builds its alphabet index on name.
        my_Adapter = new listDisplayAdapter(this, R.layout.found_row_ck, my_Cursor, from, to, mDbHelper.pop_font() );
        
        this.myListView.setAdapter(my_Adapter);
}

  /**
   * Formats the link key as an SQL literal: null gives null, an optional minus and digits pass
   * through unquoted (for example "-7" gives -7), and anything else is single-quoted with inner
   * quotes doubled, so ab'c gives 'ab''c'.
   */
  private String linkLiteral(String value) {
	  if (value == null) {
		  return "null";
	  }
	  if (value.matches("-?\\d+")) {
		  return value;
	  }
	  return "'" + value.replace("'", "''") + "'";
  }
  
  public void onClicked(int position, long id) {
	  // link the product, or edit the link if it is already linked
	  playBeepSoundAndVibrate();
	  // The cursor must be positioned on the tapped row before its columns are read; position is
	  // the list index, which matches the cursor row.
	  my_Cursor.moveToPosition(position);
	  String mID = my_Cursor.getString(my_Cursor.getColumnIndexOrThrow("_id")); 
	  String mck = my_Cursor.getString(my_Cursor.getColumnIndexOrThrow("ck"));
	  String mck_fmt = ( mck == null ? "" : mck  );
	  // A row already checked "V" opens the edit dialog. Any other value, including null from the
	  // left join in show mode, inserts a new link with check "V" and the ingredient's required
	  // quantity.
	  if ( mck_fmt.equals("V") )
	  {
		 editItem(position);
	  }
	  else
	  { // link
		    mDbHelper.insert_rcpil(null, loc_rcpi_link, mID, "V", loc_rcpi_rqty);
	  }
	  // Requery re-runs the current query so the checkmark shows at once, without rebuilding the
	  // adapter.
	  my_Cursor.requery();

  }
  
  // Function for when a user clicks on the list
  protected void editItem(int zposition ) {

       my_Cursor.moveToPosition( zposition );
      loc_rcpil_id = my_Cursor.getString(my_Cursor.getColumnIndexOrThrow("rcpil_id")); 
      loc_rcpil_io_id = my_Cursor.getString(my_Cursor.getColumnIndexOrThrow("_id"));
      loc_rcpil_ck = my_Cursor.getString(my_Cursor.getColumnIndexOrThrow("ck"));
      loc_rcpil_qty = my_Cursor.getString(my_Cursor.getColumnIndexOrThrow("qty"));
      // Unlinked rows in show mode have a null ck, so only rows that have a link row can be
      // edited.
      if ( loc_rcpil_ck == null  || loc_rcpil_ck.length() == 0 )
      {
    		message("Item must be selected before using edit function!");
    		return;
      }

      final EditText etView;
      etView = new EditText(this);
      etView.setText(loc_rcpil_qty);
      // Input type constant passed through unchanged to the quantity field.
      etView.setInputType(8304);
       new AlertDialog.Builder(this)
	    .setTitle("Enter quantity to deduct")
	    .setView(etView)
	    .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        }
	    })	    
	    .setNeutralButton("Un Link", new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int which) { 
	    		// rcpil_id comes from the cursor as text and is parsed here; it is present because
	    		// rows without a link were rejected above.
	    		mDbHelper.dbio_delete("rcpil",Integer.parseInt(loc_rcpil_id));
			      my_Cursor.requery();
	        }
	    })
	    .setNegativeButton("Save", new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int which) {
	    		Editable output = etView.getText();
	    	    		
	    		// now handle values
	    		String new_qty = output.toString();
	    		// Only the quantity changes; the link key, product id and check value are written
	    		// back as read from the row.
	    		mDbHelper.update_rcpil(loc_rcpil_id, loc_rcpi_link, loc_rcpil_io_id, loc_rcpil_ck, new_qty);

		      my_Cursor.requery();
	        }
	    }).show();

  }
  
  
  private void popupCategory( ) {
      // Category and letter filters only exist in the show-mode query, so the popups are refused
      // in link mode.
      if ( vMODE == LINK_MODE )
  	{
    	message("Cannot set unless Show All is selected!");
      }
      else
      {
      String [] buttons = new String[1];
      
      buttons[0] = "All";
            

	  // "All" is passed as the fixed first entry, followed by the non-empty category names from
	  // lcat ordered by _id.
	  String [] strArray = mDbHelper.dbio_ret_string_array("lcat_category", "lcat_category", "lcat", "lcat_category != ''", "_id", buttons); 
  		// call popup to select the category

  		popup_module(RET_POP_CATEGORY, "Category", strArray, "" , true );

      }
  }
    
  
  private void setCategory( String value){
	  // The letter filter resets to A-Z because the letters offered depend on the category, so an
	  // old letter might match nothing in the new one.
	  current_alpha = "A-Z";
	  current_category = value;

    btnAlpha.setText( current_alpha );

    fillData();
    
    if ( value.equals("All") )
    {
      btnCategory.setText("All Categories");
    }
    else
    {
    	btnCategory.setText(value);
    }

    
  }
  
  
  private void popupAlpha( ) {
	  
	  if ( vMODE == LINK_MODE )
	  {
		  message("Cannot set unless Show All is selected!");
	  }
	  else
	  {

	  
	  boolean NAME_MODE = mDbHelper.isset_settings("Display Name, Brand","C");
	  
      // CATFIL stays -1 for All; the query below then ignores it, because the quoted "All" = "All"
      // comparison is already true.
      int CATFIL = -1;
      if ( !current_category.equals("All") )
	  {
    	  CATFIL = mDbHelper.dbio_lookup("lcat", "lcat_category", current_category);	     
      }

      // check if user prefers to see names or brands
      String DISP_COL = "prod_brandname";
      String DISP_CLAUSE = " and prod_brand != ''";
      
      // Letters are taken from the same column that fillData filters on, chosen by the same
      // Display Name, Brand setting, so each offered letter has at least one match.
      if ( NAME_MODE )
  	  {
		  DISP_COL = "prod_namebrand";
		  DISP_CLAUSE = " and prod_name != ''";
   	  }
      
      // Example: with category "Dairy", that category's lcat id is looked up; "Dairy" = "All" is
      // false, so only products with that category id add their first letter.
      String sql = "select distinct substr( " + DISP_COL + ", 1, 1 ) alpha " +
      	" from products, lcat " +
      	" where ( prod_category = lcat._id ) and ( \"" + current_category.replace("\"", "\"\"") + "\" = \"All\" or prod_category = "+ CATFIL + " )" + DISP_CLAUSE;

	  String [] buttons = new String[1];
      buttons[0] = "A-Z";
            

	  // "A-Z" is passed as the fixed first entry, so the user can clear the letter filter.
	  String [] strArray = mDbHelper.dbio_ret_rstring_array(sql, buttons); 
		// call popup to select the first letter

	  popup_module(RET_POP_ALPHA, "A-Z", strArray, "" , true );      
	  }
  }
   
  private void setAlpha(String value){

	  // Set by popup_return; any letter other than "A-Z" makes fillData add the starts-with
	  // filter.
	  current_alpha = value;
	    btnAlpha.setText(current_alpha);

      fillData();

  }
    
  // search
  private EditText etSearch;

  /**
   * Toggles search mode. Entering it hides the name and title bars and toolbar, shows the search
   * bar, focuses the field and attaches the TextWatcher. Leaving it clears SEARCH_STRING, restores
   * the bars, hides the keyboard and reloads.
   */
  private void sub_search()
  {	  
	  etSearch = (EditText) findViewById(R.id.etSearch);

      Button btnVoice = (Button) findViewById(R.id.btnVoice);
      // The voice button is wired only when onCreate found a recognition activity, and hidden
      // otherwise.
      if (bfVoice)
	    {
	      btnVoice.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View view) {
	            	startVoiceRecognitionActivity();
		        }
	      });
	    }
	    else
	    {
	    	btnVoice.setVisibility(TextView.GONE);
	    }
      Button btnClear = (Button) findViewById(R.id.btnClear);
      btnClear.setOnClickListener(new View.OnClickListener() {
          public void onClick(View view) {
          etSearch.setText("");
      	  }
            });

      // Leaving search mode restores the toolbar as visible; the search button sits on that
      // toolbar, which is only shown in show mode.
      if ( SEARCH_MODE )
      {
    		SEARCH_MODE = false;
    		SEARCH_STRING = "";
    		findViewById(R.id.ll_name).setVisibility(TextView.VISIBLE);
            findViewById(R.id.ll_search).setVisibility(TextView.GONE);
           	findViewById(R.id.llTitlebar).setVisibility(TextView.VISIBLE);
      		findViewById(R.id.svToolbar).setVisibility(TextView.VISIBLE);
            InputMethodManager imm = (InputMethodManager)getSystemService(
          		      Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
            fillData();
      }
      else
      {
    		SEARCH_MODE = true;

    		etSearch.setText("");
    		etSearch.requestFocus();

            findViewById(R.id.ll_name).setVisibility(TextView.GONE);
            findViewById(R.id.ll_search).setVisibility(TextView.VISIBLE);
            findViewById(R.id.llTitlebar).setVisibility(TextView.GONE);
            findViewById(R.id.svToolbar).setVisibility(TextView.GONE);
            
            // handle buttons on search
            
            Button btnSearchCancel = (Button) findViewById(R.id.btnSearchCancel);
            // Cancel calls sub_search again, and with SEARCH_MODE now true that call takes the
            // leaving branch.
            btnSearchCancel.setOnClickListener(new View.OnClickListener() {
          	  public void onClick(View view) {
          		  	sub_search();
  		      }
            });

            InputMethodManager imm = (InputMethodManager)getSystemService(
          		      Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(etSearch, 0);    

            // get text typed
            get_search_text();
      }
      
  }

  // fire an intent to start recog  
  private void startVoiceRecognitionActivity() {
	        // fire an intent to start voice recog!
	        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
	        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
	                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
	        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
	        // The result comes back to onActivityResult under request code 1234.
	        startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);	  
  }
  
  private void get_search_text(){

	  etSearch.addTextChangedListener(new TextWatcher() {
        public void afterTextChanged(Editable s) {	
        	String new_text = s.toString();
        	// Example: typing "eg" does not filter; "egg" sets SEARCH_STRING and reloads.
        	// Shortening back to two characters clears the search and reloads only if a search was
        	// active.
        	if (new_text.length() > 2)
        	{
        		SEARCH_STRING = new_text; 
        		fillData();
        	}
        	else if (SEARCH_STRING.length() > 0)
        	{
        		SEARCH_STRING = "";
        		fillData();        
        	}
    	}
    	public void beforeTextChanged(CharSequence s, int start,int count, int after) {
    	}
        	public void onTextChanged(CharSequence s, int start, int before,int count) {
            
        }
      });
	  
  }
  	
  private void playBeepSoundAndVibrate() {
	 // Despite the name, only a 30 ms vibration happens, and only when the setting was on at
	 // onCreate.
	 if (VIBRATE)
	 {	 
		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(VIBRATE_DURATION);
	 }
  }
  
  private void message(String in_message) {

	    mDbHelper.message(in_message);
  }

  // send to display a popup function....
  private void popup_module(int in_RETURNTO, String in_title, String[] in_dset_array, String in_default_value, boolean in_radio) {
	  
	  // The activity is stored in the helper before the popup starts, and the choice comes back to
	  // popup_return with in_RETURNTO as which_pop.
	  mDbHelper.write_context(this);

	  Intent intent = new Intent(this, Utilities_popup.class); 
	  intent.putExtra("TITLE", in_title );
	  intent.putExtra("DATA_ARRAY", in_dset_array );
	  intent.putExtra("DEFAULT", in_default_value );
	  // Module number handed to the popup as is.
	  intent.putExtra("MODULE", 46 );			// pass a module #
	  intent.putExtra("RETURNTO", in_RETURNTO );		// pass param back to pop return
	  intent.putExtra("RADIOBTN", in_radio );		
	  startActivity(intent);	
	  
  }
  
  // represents the return from the popup  
  protected void popup_return( int which_pop, int in_RESULT_STATUS, String in_result_value) {
		 // Dispatches on the RETURNTO code given to popup_module; any other code is ignored.
		 switch ( which_pop ) {
		 case RET_POP_CATEGORY:
		   	setCategory(in_result_value );
		   	return;
		 case RET_POP_ALPHA:
		   	setAlpha(in_result_value );
		   	return;
		 }

  }
  
  
  /**
   * Draws each row from its own layout, which shows a checkmark, the name and the linked quantity,
   * sized from the font setting. It also provides fast-scroll sections indexed on the name column.
   */
  private class listDisplayAdapter extends SimpleCursorAdapter implements SectionIndexer {

  	    private Context context;
	    private Cursor cursor;
  	    AlphabetIndexer alphaIndexer;
  	    /**
  	     * The default of 18 is replaced in the constructor; the checkmark is resized only when the
  	     * size is above 18.
  	     */
  	    private int displaySize = 18;
  	    private int displayCheckSize = 50;
  	    
  	    public listDisplayAdapter(Context context, int layout, Cursor c, String[] from, int[] to, String font) {
  	        super(context, layout, c, from, to);
  	        this.cursor = c;
  	        this.context = context;
  	        displaySize = utils.getDisplaySize(font);
  	        // Example: size 20 keeps the checkmark at 50, 24 sets it to 70, and 18 or less leaves
  	        // the layout's own size.
  	        if (displaySize > 18)
  	        {
  	        	if ( displaySize > 21 )
  	        	displayCheckSize = 70 ;
  	        }

  	        int alphaColIndex = c.getColumnIndex("name");
  	        // The leading space in the alphabet gives a first section for names that sort before
  	        // A.
  	        alphaIndexer = new AlphabetIndexer(c, alphaColIndex, " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
  	    }

  	    public View getView(int position, View convertView, ViewGroup parent) {
  	        // if we weren't given a view, inflate one
  	        if (convertView == null) {
  	            LayoutInflater inflater =
  	                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  	            // The row layout is inflated here rather than the one given to the constructor, so
  	            // it needs checkmark, name and qty views.
  	            convertView = inflater.inflate(R.layout.recipe_link_ingredients_row, null);
  	        }
  	        
  	        // move cursor into position
  	        cursor.moveToPosition(position);          

  	        // map to correct columns

			String name = nullToEmpty(cursor.getString(cursor.getColumnIndex("name")));
			String qty = nullToEmpty(cursor.getString(cursor.getColumnIndex("qty")));
			String ck = nullToEmpty(cursor.getString(cursor.getColumnIndex("ck")));
			if ( ck == null ) ck = "";
			
  	        ImageView checkmark = (ImageView) convertView.findViewById(R.id.checkmark);
  	        TextView nameTextView = (TextView) convertView.findViewById(R.id.name);
  	        TextView qtyTextView = (TextView) convertView.findViewById(R.id.qty);
  	        
  	        nameTextView.setTextSize(displaySize);
  	        qtyTextView.setTextSize(displaySize);
  	      if (displaySize > 18)
	         {
	        	 ViewGroup.LayoutParams params = checkmark.getLayoutParams();
	        	 params.width = displayCheckSize;
	        	 params.height = displayCheckSize;
	          checkmark.setLayoutParams(params);
	         }
  	        
	        // "V" is the value written by this screen's inserts; "true" is also shown as checked.
	        if (ck.equals("V") || ck.equals("true"))
	          {
	            checkmark.setImageResource(R.drawable.checkbox_on);
	          }
	          else
	          {
	            checkmark.setImageResource(R.drawable.checkbox_off);
	          }
	        

	        
	        nameTextView.setText(name);
	        qtyTextView.setText(qty);
	        
  	        return convertView;
  	    }
  	    private String nullToEmpty(String s) {
  	        if (s == null) {
  	            return "";
  	        }
  	        return s;
  	    }
  	    
		public int getPositionForSection(int section) {
	        // Get the first list view position of the section.
	        return alphaIndexer.getPositionForSection(section);
	    }

	    public int getSectionForPosition(int position) {
	        // Get the section of a list view position.
	        int ret = 0;
				try {
		        	  // Any exception from the indexer is swallowed, and the position maps to
		        	  // section 0.
		        	  ret = alphaIndexer.getSectionForPosition(position);
		          } catch (Exception e) {
		                // Do nothing
		          }
				return ret;
				
	    }

	    public Object[] getSections() {
	        // Get the array of sections.
	        return alphaIndexer.getSections();
	    }
  	}
  	

  
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		
	}
	
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	protected void onLongListItemClick(AdapterView<?> parent, View v, int position, long id ) {
	}

	private void scanItem() {
	}

	
}
