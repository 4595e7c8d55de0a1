/*
 * Shows weekly meal plans from the wmh (week), wmd (day) and wmm (meal) tables as one flat list.
 * From it the user can add weeks, add, edit, remove and swap meals or days, save a week under a
 * name, build a shopping list, and share a week as text. fillData runs one joined query into
 * my_Cursor, and every click handler moves that cursor to the tapped row and reads from it. Most
 * actions are staged: popup_module opens a chooser, popup_return or onActivityResult dispatches on
 * the request code, and the SWAP_MODE, SAVE_MODE and SEL_MODE fields make the next list tap finish
 * an operation started earlier. Finishing with a run_mode result tells the caller which screen to
 * open next.
 */
package jalvevan.gtracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Menus
  extends Activity
{

  /**
   * Cursor from fillData's joined query, with one row per meal, or one per empty day or week.
   * Handlers move it to the tapped position before reading columns, and requery refreshes it after
   * database writes.
   */
  Cursor           my_Cursor;
  

  /**
   * vRDATA and vNDATA are parallel arrays filled by addWeeklyMenuOrig. vNDATA holds the labels
   * shown in the chooser and vRDATA the matching yyyy-MM-dd start dates, so the index the popup
   * returns picks both in popup_return.
   */
  private String[] vRDATA;
  private String[] vNDATA;
  private TextView tvCount;
  private TextView tvMessage;
  public static myjdb mDbHelper;
  private Utilities        utils;
  private Utilities_tabs   utils_tabs;
  
  private boolean bfProKey = false; 
  private ListView myListView;
  
  /**
   * Tab number of this screen. run_tab ignores requests for it, and popup_module always sends it
   * as MODULE.
   */
  private static         int THIS_TAB = 3;



  private boolean VIBRATE = false;

  private Button btnOptions;
  private Button btnLOptions;
  
  /**
   * Remembers which runOptions call opened the options popup, so popup_return can pass it on to
   * runOptions_pt2.
   */
  private int MENU_SUBOPT = 0;
  /**
   * SQL WHERE fragment appended to the list query: empty for all weeks, or a wmh_ddate equality
   * for one week. send_list refuses to run while it is empty, and add_to_shoplist appends its own
   * " and" clauses after it.
   */
  private String v_Week = "";
  
  private static    final int REMOVE_REC          =  3;
  private static    final int REMOVE_WEEK         =  4;
  
  private final   String SO_VIEW_INV             = "View Inventory";
  private final   String SO_SWAP_DAY             = "Swap Days";
  private final   String SO_SWAP_MEAL            = "Swap Meal";
  private final   String SO_SWAP_CANCEL          = "Cancel Swap";
  private final   String SO_SEND_EMAIL           = "Email Menu";
  private final   String SO_SEND_TXTMSG          = "Send as Text Message";
  private final   String SO_SAVE_WEEK            = "Save Menu";
  private final   String SO_SAVE_WEEK_CAN        = "Cancel Save Menu";
  private final   String SO_LOAD_WEEK            = "Load Menu";
  private final   String SO_HISTORY              = "History";
  private final   String SO_HELP                 = "Help";
  
  private final   String ST_TITLE1               = "Options";
  private final   String ST_TITLE2               = "Send Menu";
  

  /**
   * Passed for the popup's boolean flags, so it simply means false; menu_remove_week(RIGHT) opens
   * the week chooser instead of deleting.
   */
  private static final boolean RIGHT           = false;
  


  private static final int MANAGE              = 16;
  
  private static final int  RET_POP_OPTIONS    =  9;
  private static final int  RET_POP_LOPTIONS   = 18;
  
  private final   String ST_TITLE3               = "Select Screen";
  
  /**
   * Request codes sent as RETURNTO through popup_module and matched in popup_return.
   * RET_ADD_WEEKNEW also serves as the date picker's request code in onActivityResult.
   */
  private final int RET_REMOVE_WEEK            = 101;
  private final int RET_EDIT_REC               = 102;
  private final int RET_ADD_WEEK               = 103;
  private final int RET_ADD_WEEKNEW            = 1033;
  private final int RET_CHANGE_MEAL            = 105;
  private final int RET_SAVE_LIST_GETNAME      = 106;
  private final int RET_FILTER_WEEK            = 107;
  private final int RET_VIEW_INV               = 108;

  private String vFONT = "2";
  
  private static final long VIBRATE_DURATION = 30;
  private int vBACK_COLOR = 0;
  private int vTEXT_COLOR = 0;
  /**
   * Display name of the week picked for removal, kept from setRemoveWeek until the confirmation
   * result calls menu_remove_week(true).
   */
  private static String loc_week_ddate ="";
  /**
   * Meal id captured in setEditRec; deleted when the REMOVE_REC confirmation returns "true".
   */
  private static int v_remove_wmm;
  /**
   * First visible row, saved before a refill with -1 so fillData can scroll back to where the user
   * was.
   */
  private static int last_position;
  private int     loc_wmm_id = 0;
	/**
	 * Row of the last tap or long tap. setEditRec moves back to it because its popup answer
	 * arrives after the tap.
	 */
	private int     CURSOR_POSITION = 0; 
  private int vORIENTATION = 0;
	/**
	 * Weekday index on which new weeks start, 0 for Sunday through 6 for Saturday. setStartDate
	 * sets it from settings, and it is passed to the adapter.
	 */
	private int     vSTARTDATE = 1;
  private int     vGRAD      = R.drawable.zgrad_menu;
  
  private String  vsDate     = "";
  private String  veDate     = "";
  
  private boolean bfNEWDATE     = true;
  

	/**
	 * Swap state: 0 is idle, 1 waits for the meal to move, 2 waits for the meal to swap with; 11
	 * and 12 are the same two steps for days. sub_swap_meal(2), sub_swap_day(2) and Cancel Swap
	 * return it to 0.
	 */
	private int     SWAP_MODE             = 0;
	/**
	 * SAVE_MODE is 11 while waiting for a tap on a week header to save, otherwise 0; SAVE_WEEK_ID
	 * then holds the tapped week's id.
	 */
	private int     SAVE_MODE             = 0;
	private int     SAVE_WEEK_ID          = 0;
	private int     SWAP_FROM_WMM_ID      = 0;
	private int     SWAP_FROM_WMM_WMH_LINK= 0;
	private int     SWAP_FROM_WMM_WMD_LINK= 0;
	private int     SWAP_TO_WMM_ID        = 0;
	private int     SWAP_TO_WMM_WMH_LINK  = 0;
	private int     SWAP_TO_WMM_WMD_LINK  = 0;
	/**
	 * Equals SEL_ADD_SHOPLIST after the shopping list button has been pressed once, so the next
	 * row tap picks the week; 0 otherwise.
	 */
	private int     SEL_MODE              = 0;
	private int     SEL_ADD_SHOPLIST      = 1;
	/**
	 * Passed to the adapter on each fillData. It is set when day swapping starts and reset in this
	 * file only by Cancel Swap.
	 */
	private boolean bfSWAP_DAY            = false;
	
	private int     SWAP_FROM_WMD_ID = 0;
	private int     SWAP_FROM_WMD_WMH_LINK = 0;
	private String  SWAP_FROM_WMD_RDATE = "";
	private String  SWAP_FROM_WMD_DDATE = "";

	private int     SWAP_TO_WMD_ID = 0;
	private int     SWAP_TO_WMD_WMH_LINK = 0;
	private String  SWAP_TO_WMD_RDATE = "";
	private String  SWAP_TO_WMD_DDATE = "";
  
  /**
   * Option strings reused by runOptions and remove_week_popup. runOptions may replace the list
   * with the one returned by setup_vtabs.
   */
  @SuppressWarnings("rawtypes")
  private ArrayList vOPTIONS = new ArrayList();



  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    
    requestWindowFeature( Window.FEATURE_NO_TITLE );
    setContentView(R.layout.menus);
    // One shared helper, held in a static field and built from the application context.
    mDbHelper  = myjdb.getInstance(getApplicationContext());
    utils      = new Utilities(this);
    utils_tabs = new Utilities_tabs(this);
    
    VIBRATE = mDbHelper.isset_settings("Vibrate on key press", "C");;
    
    bfProKey = mDbHelper.isset_settings("PROKEY", "S");
    
    initControls();
    
    true_wmm();
    
    // getToday finds the week around today, and fillData scrolls to that week's first row.
    int v_wmh_id = getToday();
    fillData(v_wmh_id);

  }
  
  /**
   * Initialize all ListView, other controls with adapters etc
   */
  private void initControls() 
  {

  	// set all entries whose meal type has no lmenu record to type 6
  	mDbHelper.run_convert("update wmm set wmm_type = 6 " +
  				" where not exists ( select * from lmenu" +
  				    " where lmenu._id = wmm_type" +
  				" )" );
  	
  	// Must run before fillData, which hands vSTARTDATE to the adapter.
  	setStartDate();
  	
  	TextView     btnTitle;
    Button       btnAdd;

    btnTitle = (TextView)findViewById(R.id.btnTitle);
    
    tvCount   = (TextView)findViewById(R.id.tvCount);
    tvMessage = (TextView)findViewById(R.id.tvMessage);

    
    btnAdd = (Button)findViewById(R.id.btnAdd);
    btnAdd.setOnClickListener(new View.OnClickListener() {
     
      @Override
      public void onClick(View v) 
      {
        addWeeklyMenu();
      }
    });

    btnAdd.setVisibility(View.VISIBLE);

    myListView = (ListView) findViewById(R.id.my_ListView);
    
    // Font setting read once here and passed to the adapter on every refill.
    vFONT  = mDbHelper.pop_font();
    
    btnTitle.setText("Weekly Menus");
    
    // set_colors styles myListView, tvCount and tvMessage, so those views must be looked up before
    // this call.
    set_colors();
    
    // setup_tabs assigns btnOptions, and the listener below needs it; moving this call after that
    // listener would leave btnOptions null.
    setup_tabs();

    // 1 locks portrait, 2 locks landscape; any other value follows the system rotation setting in
    // set_orientation.
    vORIENTATION = mDbHelper.rInt(mDbHelper.pop_settings("Lock Main Screen Orientation", "M"));
    set_orientation();  
    Button btnLeft = (Button) findViewById(R.id.btnLeft);
    btnLeft.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0)
      {
        run_tab(1);
      }
    });
    
    // Whichever button setup_tabs picked opens the main options popup (call type 1).
    btnOptions.setOnClickListener(new View.OnClickListener() {
     
      @Override
      public void onClick(View v) 
      {
        runOptions(1);
      }
    });
    
    btnLOptions = (Button)findViewById(R.id.btnLOptions);
    btnLOptions.setOnClickListener(new View.OnClickListener() {
     
      @Override
      public void onClick(View v) 
      {
        // Opens the screen chooser, whose answer goes through popup_return to run_tab.
        runOptions(RET_POP_LOPTIONS);
      }
    });
    
    Button btnFilter = (Button)findViewById(R.id.btnFilter);
    btnFilter.setOnClickListener(new View.OnClickListener() {
     
      @Override
      public void onClick(View v) 
      {
        // Week chooser whose answer, through set_popup, filters the list to one week or "All".
        set_week(RET_FILTER_WEEK);
      }
    });
    
    Button btnShare = (Button)findViewById(R.id.btnShare);
    btnShare.setOnClickListener(new View.OnClickListener() {
     
      @Override
      public void onClick(View v) 
      {
        send_list(1);
      }
    });
    
    Button btnList = (Button)findViewById(R.id.btnShoplist);
    btnList.setOnClickListener(new View.OnClickListener() {
     
      @Override
      public void onClick(View v) 
      {
        add_to_shoplist();
      }
    });
    
    Button btnRemove = (Button)findViewById(R.id.btnTrashcan);
    btnRemove.setOnClickListener(new View.OnClickListener() {
     
      @Override
      public void onClick(View v) 
      {
        // RIGHT is false, so this opens the chooser of weeks to remove rather than deleting
        // anything.
        menu_remove_week(RIGHT);
      }
    });
    
  }
  
  
  private void setup_tabs()
  {
    
    // setup tabs
    if ( utils.isTabbedInterface(mDbHelper.pop_settings_int("Interface Settings", "M")) == true )
    {
      RelativeLayout rl = (RelativeLayout)findViewById(R.id.rlTabs);
      rl.setVisibility(View.GONE);
      
      btnOptions = (Button)findViewById(R.id.btnOptions);
      btnOptions.setVisibility(View.VISIBLE);
    }
    else
    {
      Button btnLeft = (Button) findViewById(R.id.btnLeft);    
      btnLeft.setVisibility(View.GONE);
      
      Button btnHidden = (Button) findViewById(R.id.btnOptions);    
      btnHidden.setVisibility(View.GONE);

      btnOptions = (Button) findViewById(R.id.btnToolbar);
      
      boolean bfLongName = mDbHelper.isset_settings("Display Scroll Bars", "C");
      
      View rootView = findViewById(android.R.id.content).getRootView();
      
      String vTABS = mDbHelper.visibleTabs();
      
      // Builds the tab bar with this screen's tab marked, from the list of visible tabs stored in
      // the helper.
      utils_tabs.setup_tabs(THIS_TAB, rootView, vTABS, bfLongName);
      
    }
    
  }
  
  /**
   * Switches screens by returning the wanted tab under "run_mode" to the calling activity and
   * finishing. Asking for this screen's own tab does nothing.
   */
  private void run_tab(int p_module)
  {
    if ( p_module == THIS_TAB ) return;
    
    Bundle bundle = new Bundle();
    bundle.putInt("run_mode", p_module);
    
    Intent intent = new Intent();
    intent.putExtras(bundle);
    setResult(RESULT_OK, intent);
    
    finish();
    
  }
  
  @Override   
  public void onConfigurationChanged(Configuration newConfig) { 
    super.onConfigurationChanged(newConfig);
   
    // Reapplies the locked or sensor orientation after each configuration change.
    set_orientation();
  }


  private void set_orientation()
  {
    if ( vORIENTATION == 1 )
    {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    else
    if ( vORIENTATION == 2 )
    {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    else
    {
      // The system auto-rotate setting reads 1 when rotation is on. When it is off, the current
      // requested orientation is left unchanged.
      int aro = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
      if (aro == 1) 
      {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);    
      }
    }
  }

  
    
  /**
   * Fill Data
   */
  private void fillData(int pv_wmh_id) 
  {

    // In save mode tvMessage stays visible, because it shows "Save Menu Mode".
    if (SAVE_MODE == 0)
      tvMessage.setVisibility(View.GONE);
    
    // Left joins keep weeks without days and days without meals, with their missing columns read
    // as null. strftime('%w') gives 0 for Sunday, so adding 1 yields 1..7 like Calendar. The
    // ordering keeps each week's days together, with meal types sorted inside each day.
    String vQuery =
    		" select wmh._id, wmh_rdate, wmh_ddate, wmh_rdate headername, wmh_ddate weekname," +
    		   " wmd._id wmd_id, wmd_wmh_link, wmd_rdate, wmd_ddate," +
    		   " wmm._id wmm_id, wmm_wmd_link, wmm_wmh_link, wmm_type, wmm_checked, wmm_misc1, wmm_rcph_id," +
    		   " rcph_name, rcph._id rcph_id, lmenu_name," +
    		   " strftime('%w', wmd_rdate) +1 dow" +
    		" from wmh" +
    				" left join wmd  on ( wmh._id = wmd.wmd_wmh_link )" +
    				" left join wmm  on ( wmd._id = wmm.wmm_wmd_link )" +
    				" left join rcph on ( wmm_rcph_id = rcph_id )" +
    				" left join lmenu on ( wmm_type = lmenu._id )" + 
    				v_Week +
    		   " order by wmh_rdate, wmd_rdate, wmm_type";
     
    logmess("vQuery=" + vQuery);
    
    my_Cursor = mDbHelper.dbio_rselect(vQuery);
    
    
    // Ties the cursor to the activity lifecycle, so it is handled along with the activity.
    startManagingCursor(my_Cursor);

    String[] from = new String[] { "wmh_ddate" };
    int[] to = new int[] { R.id.name };

    MenusDisplayAdapter contacts = new MenusDisplayAdapter(
                                                    this, 
                                                    R.layout.found_row, 
                                                    my_Cursor, 
                                                    from, 
                                                    to,
                                                    vFONT,
                                                    vTEXT_COLOR, 
                                                    vSTARTDATE,
                                                    bfSWAP_DAY,
                                                    false);

    myListView.setAdapter(contacts);
    myListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
       @Override
       public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
       {
          onClicked(v, position, id);
       }
    });
    
    
    myListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      
      @Override
      public boolean onItemLongClick(AdapterView<?> adapterView, View v, int position, long id) {
           onClickedLong(v,position, id);
           return true;
      }
   });
    
    
    
    // Rows are sorted by week, so the first row whose week _id matches is that week's top row. For
    // example, pv_wmh_id 5 scrolls to the first row with _id 5. A negative id restores
    // last_position instead.
    if (pv_wmh_id > -1)
    {
      int vPos = my_Cursor.getColumnIndex("_id");
      for (int i = 0; i < myListView.getCount(); i ++)
      {
        my_Cursor.moveToPosition(i);
        
        if (my_Cursor.getInt(vPos) == pv_wmh_id)
        {
          myListView.setSelection(i);
          break;
        }
      }
    }
    else
    {
      myListView.setSelection(last_position);
    }
    
    // Counts rows, not weeks: one week with three days of two meals each shows ( 6 ).
    String v_rec_count = utils.rsInt(my_Cursor.getCount());
    v_rec_count = "( " + v_rec_count + " )";      
    tvCount.setText(v_rec_count);

  }  
  
  
  /**
   * Pending modes are checked before which view was tapped, in this order: shopping list pick,
   * save pick, meal swap, day swap. Only when none is active does the tapped view decide between
   * changing the meal type, viewing a recipe and adding a meal.
   */
  public void onClicked(View v, int position, long id)
  {
    playBeepSoundAndVibrate();
    
    my_Cursor.moveToPosition(position);
    CURSOR_POSITION = my_Cursor.getPosition();
    

    if ( SEL_MODE == SEL_ADD_SHOPLIST )
    {
      int ix;
      ix = my_Cursor.getColumnIndex("wmh_ddate");
      // The tapped row's week name becomes the filter that add_to_shoplist's insert builds on.
      v_Week = " where wmh_ddate = \"" + my_Cursor.getString(ix) + "\"";
      add_to_shoplist();
    }
    else
    if ( SAVE_MODE == 11 )
    {
      // Only a tap on the week-name view chooses the week to save; other parts of the row show a
      // message.
      if ( v.getId() == R.id.tvWeekName )
      {        
        if ( SAVE_MODE == 11 )
        {
          sub_save_week(2, "");
        }
      }
      else
      {
        message("Invalid week - tap week header!");
      }
    }
    else
    if ( SWAP_MODE == 1 )
    {
      // First tap of a meal swap: record the meal id and its week and day links, then wait for the
      // target.
      SWAP_MODE = 2;
      int ix = my_Cursor.getColumnIndex("wmm_id");
      SWAP_FROM_WMM_ID = my_Cursor.getInt(ix);
      
      ix = my_Cursor.getColumnIndex("wmd_wmh_link");
      SWAP_FROM_WMM_WMH_LINK = my_Cursor.getInt(ix);
      
      ix = my_Cursor.getColumnIndex("wmm_wmd_link");
      SWAP_FROM_WMM_WMD_LINK = my_Cursor.getInt(ix);
      pause("", "Tap meal to swap-to!");
    }
    else
    if ( SWAP_MODE == 2 )
    {
      // Second tap: record the target meal, and sub_swap_meal(2) moves each meal into the other's
      // day.
      int ix = my_Cursor.getColumnIndex("wmm_id");
      SWAP_TO_WMM_ID = my_Cursor.getInt(ix);
      
      ix = my_Cursor.getColumnIndex("wmd_wmh_link");
      SWAP_TO_WMM_WMH_LINK = my_Cursor.getInt(ix);
      
      ix = my_Cursor.getColumnIndex("wmm_wmd_link");
      SWAP_TO_WMM_WMD_LINK = my_Cursor.getInt(ix);
      sub_swap_meal(2);
    }
    else
    if ( SWAP_MODE == 11 )
    {
      // First tap of a day swap: record the day row's id, week link and both dates.
      SWAP_MODE = 12;
      int ix = my_Cursor.getColumnIndex("wmd_id");
      SWAP_FROM_WMD_ID = my_Cursor.getInt(ix);
      
      ix = my_Cursor.getColumnIndex("wmd_wmh_link");
      SWAP_FROM_WMD_WMH_LINK = my_Cursor.getInt(ix);
      
      ix = my_Cursor.getColumnIndex("wmd_rdate");
      SWAP_FROM_WMD_RDATE = my_Cursor.getString(ix);

      ix = my_Cursor.getColumnIndex("wmd_ddate");
      SWAP_FROM_WMD_DDATE = my_Cursor.getString(ix);
      pause("", "Tap day to swap-to!");
    }
    else
    if ( SWAP_MODE == 12 )
    {
      // Second tap: record the target day, and sub_swap_day(2) exchanges the two days.
      int ix = my_Cursor.getColumnIndex("wmd_id");
      SWAP_TO_WMD_ID = my_Cursor.getInt(ix);
      
      ix = my_Cursor.getColumnIndex("wmd_wmh_link");
      SWAP_TO_WMD_WMH_LINK = my_Cursor.getInt(ix);
      
      ix = my_Cursor.getColumnIndex("wmd_rdate");
      SWAP_TO_WMD_RDATE = my_Cursor.getString(ix);

      ix = my_Cursor.getColumnIndex("wmd_ddate");
      SWAP_TO_WMD_DDATE = my_Cursor.getString(ix);
      
      sub_swap_day(2);
    }
    else
    if ( v.getId() == R.id.tvMealType )
    {
      loc_wmm_id = (int)id;
      changeMeal();
    }
    else 
    if ( v.getId() == R.id.tvWeekName )
    {
      view_meal();
    }
    else
    if ( v.getId() == R.id.llAddMeal )
    {
      loc_wmm_id = (int)id; 
      addMeal(position);
    }
    else
    if ( v.getId() == R.id.tvDayName )
    {
         loc_wmm_id = (int)id; 
         addMeal(position);
    }
    else
    {
      view_meal();
    }

  }
  
  /**
   * Long tap edits or removes a meal. Rows without a meal read wmm_id as 0, because a null column
   * reads as 0, and are ignored.
   */
  protected void onClickedLong(View v, int position, long id)
  {
    playBeepSoundAndVibrate();
    
    my_Cursor.moveToPosition(position);
    CURSOR_POSITION = position;
    
    int v_wmm_id;
    
    int ix = my_Cursor.getColumnIndex("wmm_id");
    v_wmm_id = my_Cursor.getInt(ix);
    if ( v_wmm_id == 0 )
      return;
    
    logmess("onClicked position=" + my_Cursor.getPosition() + " position="+position+" v_wmm_id="+v_wmm_id);

    editRec();
  }
  
  /**
   * Offers the MTYPE meal names from lmenu plus a "Remove" entry. The choice returns as
   * RET_CHANGE_MEAL to save_mtype.
   */
  private void changeMeal()
  {
    String   vWhere    = "lmenu_type = 'MTYPE'";
    String   vOrderBy  = "lmenu_misc1, lmenu_name";
    String   vLinkTable= "lmenu";
    String   vLink     = "lmenu_name";
    String   vRet      = "distinct lmenu_name";
    
    String v_Extras[] = { "Remove" };
    String[] vData = mDbHelper.dbio_ret_string_array(vRet, vLink, vLinkTable, vWhere, vOrderBy, v_Extras );
    
    
    String vExtra      = "";
    String vMsg        = "Select Meal";
    popup_module(RET_CHANGE_MEAL, vMsg, vData, vExtra, 0, RIGHT, RIGHT, RIGHT, RIGHT);
  }
  

  /**
   * Looks up the lmenu id whose name matches the chosen text, writes it into wmm_type of the meal
   * in loc_wmm_id, and requeries so the list shows the new type.
   */
  private void save_mtype(int p_wmm_id, String p_data)
  {
    int v_lmenu_id = mDbHelper.dbio_rlookup("select _id from lmenu " +
                                    " where lmenu_type = 'MTYPE'" +
                                    " and lmenu_name = \"" + p_data + "\"");
    
    String vLmenu_id = utils.rsInt(v_lmenu_id);
    
    mDbHelper.dbio_update("wmm", "wmm_type", loc_wmm_id, vLmenu_id);
    
    // update list
    my_Cursor.requery();
  }
  
  
  /**
   * Opens the recipe of the current cursor row. A row without a recipe has rcph_id null, read as
   * 0, and opens nothing.
   */
  public void view_meal()
  {
    int ix = my_Cursor.getColumnIndex("rcph_id");
    int v_recid = my_Cursor.getInt(ix);
    
    if ( v_recid == 0 )
      return;
    

    String vRecid = Integer.toString(v_recid);
        
    Intent intent = new Intent(this,  recipe_view.class);
    intent.putExtra("mode", 0);
    intent.putExtra("recid", vRecid);
    startActivity(intent);
  }
 
 

  @SuppressWarnings("unchecked")
  private void runOptions(int p_type_call)
  {
    // Defaults are for the main options popup. Expand mode -2 reaches popup_module as
    // MATERIAL_DESIGN 2.
    int v_module_id = RET_POP_OPTIONS;
    vOPTIONS.clear();
    String v_option_title = ST_TITLE1;
    int v_expand_mode = -2;
    
    MENU_SUBOPT = p_type_call; // so we know where to return later
    
    if ( p_type_call == 1 )
    {
      // Save, load and swap entries are offered only with the PROKEY setting. The "----------"
      // entries are separators.
      if ( bfProKey == true )
      {
        if ( SAVE_MODE == 0 )
          vOPTIONS.add(SO_SAVE_WEEK);
        else
          vOPTIONS.add(SO_SAVE_WEEK_CAN);
      
        vOPTIONS.add(SO_LOAD_WEEK);
        
        vOPTIONS.add("----------");
        vOPTIONS.add(SO_SWAP_DAY);
        vOPTIONS.add(SO_SWAP_MEAL);
        vOPTIONS.add(SO_SWAP_CANCEL);
        
        vOPTIONS.add("----------");
      }
      vOPTIONS.add(SO_HISTORY);
      vOPTIONS.add(SO_VIEW_INV);
      vOPTIONS.add(SO_HELP);

    }
    else
    if ( p_type_call == 2 )
    {
      v_option_title = ST_TITLE2;
      vOPTIONS.add(SO_SEND_EMAIL);
      vOPTIONS.add(SO_SEND_TXTMSG);
    }
    else
    if ( p_type_call == RET_POP_LOPTIONS )
    {
      // The screen chooser lists the helper's tab names and returns under RET_POP_LOPTIONS with
      // MATERIAL_DESIGN 1.
      v_option_title = ST_TITLE3;
      vOPTIONS = mDbHelper.setup_vtabs();
      v_module_id = RET_POP_LOPTIONS;
      v_expand_mode = -1;
    }
    

    String[] vData = (String[]) vOPTIONS.toArray(new String[vOPTIONS.size()]);

    popup_module(v_module_id, v_option_title, vData, "", v_expand_mode, RIGHT, RIGHT, RIGHT, RIGHT);

  }

  private void runOptions_pt2(int p_callmode, String p_type_call)
  {
    // Dispatches on the chosen option's text. In mode 1 any text not matched, including a
    // "----------" separator, falls through to menu_help.
    if ( p_callmode == 1 )
    {
      if ( p_type_call.equals(SO_VIEW_INV) )
      {
        menu_view_inventory(0, "");
      }
      else  
      if ( p_type_call.equals(SO_SWAP_MEAL) )
        {
          sub_swap_meal(1);
        }
        else
          if ( p_type_call.equals(SO_SWAP_DAY) )
          {
            sub_swap_day(1);
            
          }
          else 
            if ( p_type_call.equals(SO_SWAP_CANCEL) )
            {
              
              // Clears both swap modes, so the next tap behaves normally again.
              SWAP_MODE = 0;
              bfSWAP_DAY = false;
              message("Swap cancelled!");
            }
            else 
              if ( p_type_call.equals(SO_SAVE_WEEK) )
              {
                sub_save_week(1, "");
              }
              else
                if ( p_type_call.equals(SO_SAVE_WEEK_CAN) )
                {
                  sub_save_week(-1, "");
                }
                else
                  if ( p_type_call.equals(SO_LOAD_WEEK) )
                {
                  sub_load_week();
                }
                else
                  if ( p_type_call.equals(SO_HISTORY) )
                  {
                    sub_history();
                  }
                  else
                    menu_help();
      
    }
    else
    if ( p_callmode == 2 )
    {
      if ( p_type_call.equals(SO_SEND_EMAIL) )
      {
        send_list(2);
      }
      else
      if ( p_type_call.equals(SO_SEND_TXTMSG) )
      {
        send_list(3);
      }
    }

    
  }

  /**
   * Opens the shared chooser screen. A negative p_colors is sent as MATERIAL_DESIGN with its sign
   * dropped and COLORS set to 0, so -2 gives MATERIAL_DESIGN 2. The chooser is started without a
   * result request, so its answer never reaches onActivityResult; popup_return's cases match the
   * RETURNTO codes.
   */
  private void popup_module(int p_module, String p_msg, String[] p_data, String p_extra, int p_colors, boolean bfAddEdit, boolean bfRadioBtn, boolean bfGoogle, boolean bfAddField)
  {
    int v_module = THIS_TAB; 

    // Hands this activity to the helper before the chooser opens.
    mDbHelper.write_context(this);
    
    Intent intent = new Intent(this, Utilities_popup.class);
    
    if ( p_colors < 0 )
    {
      intent.putExtra("MATERIAL_DESIGN", (p_colors * -1));
      p_colors = 0;
    }
    
	  intent.putExtra("TITLE"              , p_msg);
	  intent.putExtra("DATA_ARRAY"         , p_data);
	  intent.putExtra("DEFAULT"            , p_extra);
	  intent.putExtra("MODULE"             , v_module);
	  intent.putExtra("RETURNTO"           , p_module);
	  intent.putExtra("COLORS"             , p_colors);
	  intent.putExtra("ADDEDIT"            , bfAddEdit);
	  intent.putExtra("RADIOBTN"           , bfRadioBtn);
	  intent.putExtra("ADDFIELD"           , bfAddField);
    
	  // The input-field prompt is "Enter days for menu." for the day count of a new menu and
	  // "Enter name" otherwise.
	  if (bfAddField == true)
	  {
	    String vMsg = "Enter name";
	    if (p_module == RET_ADD_WEEKNEW)
	      vMsg = "Enter days for menu.";
	    intent.putExtra("ADDFIELDTEXT", vMsg);
	  }
	  
	  startActivity(intent);

  }
  
  
  private void menu_help()
  {
    String v_HintFlag;
    Intent intent;
    
    // A missing, empty or "0" hint flag shows the hint screen once and stores "1". From then on
    // the full help screen is shown.
    v_HintFlag = mDbHelper.pop_settings("HINT_MENUS", "S");
    if ( v_HintFlag != null )
      if ( v_HintFlag.length() == 0 )
        v_HintFlag = null;
    
    if ( v_HintFlag == null )
    {
       mDbHelper.put_settings("HINT_MENUS", "1", "S");
       intent = new Intent(this, help_hint.class);
       intent.putExtra("HHOW", 1);
       intent.putExtra("HFILE", "h" + "h_menus");
       intent.putExtra("HTITLE", "Weekly Menu Screen");
       startActivity(intent);
    }
    else
    if ( v_HintFlag.equals("0") )
    {
       mDbHelper.put_settings("HINT_MENUS", "1", "S");
       intent = new Intent(this, help_hint.class);
       intent.putExtra("HHOW", 1);
       intent.putExtra("HFILE", "h" + "h_menus");
       intent.putExtra("HTITLE", "Weekly Menu Screen");
       startActivity(intent);
    }
    else
    {
      intent = new Intent(this, help.class);
      intent.putExtra("HHOW", 1);
      intent.putExtra("HFILE", "h_menus");
      intent.putExtra("HTITLE", "Weekly Menu Screen");
      startActivity(intent);
    }

  }
  
  /**
   * Mode 0 asks for a week with RET_VIEW_INV, which comes back through set_popup as mode 1 with
   * the week's display name. "All" is refused, and the name is looked up to get the wmh id passed
   * as recid.
   */
  private void menu_view_inventory(int pv_mode, String pv_WeekName)
  {
    String vID;
    if (pv_mode == 0)
    {
      set_week(RET_VIEW_INV);
    }
    else
    {
      if (pv_WeekName.equals("All"))
      {
        pause("", "All not a valid selection.");
        return;
      }

      int vID1 =  mDbHelper.dbio_lookup("wmh", "wmh_ddate", pv_WeekName );
      vID = Integer.toString(vID1); 

      Intent intent = new Intent(this, recipe_view_inv.class);
      intent.putExtra("recid", vID);
      intent.putExtra("name", pv_WeekName);
      intent.putExtra("MODE", 4);
      startActivityForResult(intent, 99);

    }
  }
  
  /**
   * Two-step action. The first call only arms SEL_MODE and returns; onClicked then sets v_Week
   * from the tapped row and calls this again to build the list.
   */
  private void add_to_shoplist()
  {
    String vSql;
    
    if ( SEL_MODE == 0 )
    {
      pause("", "Tap meal in week to add !");
      SEL_MODE = SEL_ADD_SHOPLIST;
      return;
    }
    
    // Removes earlier RECIPE rows, so the saved list holds only this week's ingredients.
    vSql = " delete from savedlist where savl_name = '" + "RECIPE" + "'";
    
    mDbHelper.dbio_raw(vSql);
    
    // One row per product, with its quantity summed over every ingredient, each rounded to 2
    // places, across the recipes of all meals in the week. v_Week supplies the WHERE, so the
    // remaining conditions start with "and".
    vSql = "insert into savedlist select null, " +
                           " 'RECIPE'," +
                           " products._id, " +
                           " sum( round( rcpi_cqty , 2 )), " +
                           " products.prod_note," +
                           " products.price," +
                           " products.prod_coupon," +
                           " '', '', ''" +
                           " from rcpi, rcpil, products, wmm, wmh " + v_Week +
                             " and wmm_wmh_link = wmh._id" +
                             " and rcpi_link = wmm_rcph_id " +
                             " and rcpi._id = rcpil_link" +
                             " and rcpil_io_id = products._id" +
                          " group by products._id ";
    
    logmess("v_q=" + vSql);
    
    mDbHelper.dbio_raw(vSql);

    // Rows stored as exactly .333333 or .666667 are rewritten to .3 and .6.
    String s01 = "update savedlist set savl_quantity= .3 where savl_quantity = .333333";
    mDbHelper.dbio_raw(s01);

    String s02 = "update savedlist set savl_quantity= .6 where savl_quantity = .666667";
    mDbHelper.dbio_raw(s02);

    
    Intent intent = new Intent(this, recipe_saved_lists.class);
    intent.putExtra("run_how", 10);
    startActivity(intent);
    
    // Resets so the next press arms the selection again, and clears the week filter kept in
    // v_Week.
    SEL_MODE = 0;
    v_Week = "";
    
    
  }
  
  private void sub_history()
  {
    Intent intent = new Intent(this, History.class);
    intent.putExtra("run_mode", 101);
    
    startActivity(intent);
  }

  /**
   * Mode 1 arms the meal swap. Mode 2 gives the target meal the source meal's week and day links
   * and the reverse, then refreshes.
   */
  private void sub_swap_meal(int pv_mode)
  {
    if ( pv_mode == 1 )
    {
      pause("", "Tap meal to swap!");
      SWAP_MODE = 1;
    }
    else
    if ( pv_mode == 2 )
    {
      SWAP_MODE = 0;
      
      mDbHelper.dbio_update_wmm(SWAP_TO_WMM_ID    , SWAP_FROM_WMM_WMH_LINK, SWAP_FROM_WMM_WMD_LINK);
      mDbHelper.dbio_update_wmm(SWAP_FROM_WMM_ID  , SWAP_TO_WMM_WMH_LINK, SWAP_TO_WMM_WMD_LINK);

      my_Cursor.requery();
    }
  }
  
  /**
   * Mode 1 arms the day swap, saves the scroll position and refills the list with bfSWAP_DAY set
   * for the adapter. Mode 2 performs the exchange.
   */
  private void sub_swap_day(int pv_mode)
  {
    if ( pv_mode == 1 )
    {
      pause("", "Tap day to swap!");
      SWAP_MODE = 11;
      bfSWAP_DAY = true;
      
      last_position = myListView.getFirstVisiblePosition();

      fillData(-1);
    }
    else
    if ( pv_mode == 2 )
    {
      SWAP_MODE = 0;

      // Exchanges week link, real date and display date between the two day rows, so each day
      // takes the other's place. Meals keep their wmm_wmd_link to the same day id and so move with
      // their day.
      mDbHelper.dbio_update_wmd(SWAP_TO_WMD_ID  , SWAP_FROM_WMD_WMH_LINK, SWAP_FROM_WMD_RDATE, SWAP_FROM_WMD_DDATE);
      mDbHelper.dbio_update_wmd(SWAP_FROM_WMD_ID, SWAP_TO_WMD_WMH_LINK,   SWAP_TO_WMD_RDATE,   SWAP_TO_WMD_DDATE);
      
      // update list
      my_Cursor.requery();
      if ( SWAP_MODE == 12 )
        message("Days Swapped");
      else
      if ( SWAP_MODE == 2 )
        message("Meals Swapped");
    }
  }
  
  /**
   * Modes: -1 cancels saving, 1 starts save mode, 2 takes the tapped week and asks for a name, 22
   * stores the week under that name.
   */
  private void sub_save_week(int pv_mode, String pv_save_list)
  {
    if ( pv_mode == -1 )
    {
      SAVE_WEEK_ID = 0;
      SAVE_MODE = 0;
      message("Save Menu cancelled");
      findViewById(R.id.tvMessage).setVisibility(View.GONE);

    }
    else
    if ( pv_mode == 1 )
    {
      // Creates the wmm_s table when absent, so the first save also works on a database that never
      // had one.
      String vSql = 
          "create table if not exists wmm_s ( " +
            " _id integer primary key autoincrement, " +
            " wmm_s_name text not null, " +
            " wmm_s_rdate text not null, " +
            " wmm_s_ddate text not null, " +
            " wmm_s_dow   text not null, " +
            " wmm_s_type text not null, " +
            " wmm_s_rcph_id integer not null, " +
            " wmm_s_misc1 text, wmm_s_misc2 text )";
      
      mDbHelper.dbio_raw(vSql);

      SAVE_WEEK_ID = 0;
      
      pause("", "Tap week header of week to save!");
      SAVE_MODE = 11;
      tvMessage.setVisibility(View.VISIBLE);
      tvMessage.setText("Save Menu Mode");

      last_position = myListView.getFirstVisiblePosition();

      fillData(-1);
    }
    else
    if ( pv_mode == 2 )
    {
      // The week to save is the tapped header row's week link.
      int ix = my_Cursor.getColumnIndex("wmd_wmh_link");
      SAVE_WEEK_ID = my_Cursor.getInt(ix); 
          
      sub_show_saved_lists();
        
    }
    else
    if ( pv_mode == 22 )
    {
      
      // An empty name from the chooser is refused and save mode stays active.
      if ( pv_save_list.length() == 0 )
      {
        pause("Save Menu", "We cannot save a list without a name!");
        return;
      }
      
      // double embedded quotes so the typed name stays inside the SQL string
      String vName = pv_save_list.replace("\"", "\"\"");
      
      int vWeekID = SAVE_WEEK_ID; 
      
      // Saving under an existing name replaces its rows rather than adding to them.
      String vSql = "delete from wmm_s where wmm_s_name = \"" + vName + "\"";
      
      mDbHelper.dbio_raw(vSql);
        
      // Copies each meal of the week with the name, real date, the display date from its ninth
      // character on, weekday 0..6 from strftime('%w'), meal type, recipe and misc1. Rows are
      // ordered by date and type.
      vSql = "insert into wmm_s " +
            "select null, " +
                   "\"" + vName + "\", " +
                   "wmd_rdate,  " +
                   "substr( wmd_ddate, 9), " +
                   " strftime( \"%w\", wmd_rdate), " +
                   " wmm_type," +
                   "wmm_rcph_id, " +
                   "wmm_misc1, '' "  +
            " from wmd, wmm, wmh " + 
            " where  wmh._id = wmd.wmd_wmh_link   " + 
            " and wmd._id = wmm.wmm_wmd_link   " +
            " and wmh._id = " + vWeekID  + 
            " order by wmd_rdate, wmm_type";
        
      mDbHelper.dbio_raw(vSql);
      
      SAVE_MODE = 0;
      my_Cursor.requery();
      findViewById(R.id.tvMessage).setVisibility(View.GONE);
    }
  }

  /**
   * Loading needs a week header with no meals. The query lists such weeks, and menus_load_list
   * opens only when at least one exists.
   */
  void sub_load_week()
  {
    String vWhere =  " select distinct wmh_ddate from wmh " + 
                        " where not exists" + 
                        "  (" +  
                        "   select * " + 
                        "    from wmm" +   
                        "   where wmm_wmh_link = wmh._id" + 
                        "  ) ";
    
    
    String[] vInterested = mDbHelper.dbio_ret_rstring_array(vWhere, null);
    
    if (vInterested.length == 0)
      pause("No Blank Week found!", "You can only load data into a blank week!");
    else
    {
      Intent intent = new Intent(this, menus_load_list.class);
      startActivity(intent);
    }
    
  }

  /**
   * Lists the saved menu names with an input field, so the user can pick a name to overwrite or
   * type a new one. The answer returns as RET_SAVE_LIST_GETNAME to sub_save_week(22).
   */
  void sub_show_saved_lists()
  {
    String   vWhere    = " 1 = 1";
    String   vOrderBy  = "1";
    String   vLinkTable= "wmm_s";
    String   vLink     = "wmm_s_name";
    String   vRet      = "distinct wmm_s_name";
    String vExtra      = "";
    String vMsg        = "Save Menu";
    
    String[] vData    = mDbHelper.dbio_ret_string_array(vRet, vLink, vLinkTable, vWhere, vOrderBy, null );
    popup_module(RET_SAVE_LIST_GETNAME, vMsg, vData, vExtra, 0, true, RIGHT, RIGHT, true);
  }
  
  /**
   * Builds a plain-text copy of the filtered week from the cursor. pv_mode does not change the
   * output.
   */
  private void send_list(int pv_mode)
  {
    String v_ddate = "";
    String v_Message = "";
    String v_Message_t = "";
    
    if (v_Week.length() == 0)
    {
      pause("", "You must first filter menu to 1 week!");
      return;
    }
    
    String vSubject = "Grocery-Tracker Weekly Menu";
    message("Building Message");

    // An empty cursor produces no message at all.
    if ( !my_Cursor.moveToFirst() )
      return;
    
    // setup header
    v_Message += "   " ;
    
    int ix = my_Cursor.getColumnIndex("wmh_ddate");
    v_Message = v_Message + my_Cursor.getString(ix) + "\n";
    v_Message = v_Message + "=============================\n";
    v_Message_t = "";
    
    do
    {
      String v_wmm_type      = "";
      String v_rcph_name     = "";
      String v_fgt_name      = "";
      String v_wmm_checked   = "";
    

      ix = my_Cursor.getColumnIndex("wmd_ddate");
      String v_wmm_wmd_link = my_Cursor.getString(ix);
      
      // A day header starts each time wmd_ddate changes. v_Message_t is empty before the first
      // day, so the dashed line goes only between days. For example, rows Mon, Mon, Tue give
      // header Mon, two meal lines, dashes, then header Tue.
      if ( !v_ddate.equals( v_wmm_wmd_link ) )
      {
        v_Message = v_Message + v_Message_t;
        v_Message = v_Message + "       " + v_wmm_wmd_link + "\n";
        v_Message_t = "---------------------------------\n";
        v_ddate = v_wmm_wmd_link;
       }

      ix = my_Cursor.getColumnIndex("wmm_checked");
      v_wmm_checked = utils.vS(my_Cursor.getString(ix));
      
      ix = my_Cursor.getColumnIndex("lmenu_name");
      v_wmm_type = utils.vS(my_Cursor.getString(ix));
      
      ix = my_Cursor.getColumnIndex("rcph_name");
      v_rcph_name = utils.vS(my_Cursor.getString(ix));

      ix = my_Cursor.getColumnIndex("wmm_misc1");
      v_fgt_name = utils.vS(my_Cursor.getString(ix));
      
      // wmm_checked holding "true" marks the meal [x]; anything else gives [_].
      String v_checked = "[_]";
      if ( v_wmm_checked.equals("true") )
        v_checked = "[x]";
      
      // "Direct Entry" meals show their misc1 text instead. A named recipe that also has misc1
      // prints it on the next line.
      if ( v_rcph_name.equals("Direct Entry"))
        v_rcph_name = "";
      
      if ( v_fgt_name.length() > 0 )
      {
        if ( v_rcph_name.length() > 0)
          v_rcph_name = v_rcph_name + "\n" + v_fgt_name;
        else
          v_rcph_name = v_fgt_name;
      }

      v_Message = v_Message + v_checked + " " + v_wmm_type + "  " + v_rcph_name + "\n";

    } while ( my_Cursor.moveToNext() );
    

    share_menu(vSubject, v_Message);
  }
  
  /**
   * Sends the text through the system share chooser as text/plain.
   */
  private void share_menu(String pv_subject, String pv_message)
  {
    Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
    sendIntent.setType("text/plain");
    sendIntent.putExtra(Intent.EXTRA_TEXT, pv_message);
  
    startActivity(Intent.createChooser(sendIntent,"Share using:"));   
  }
  
  /**
   * false opens the week chooser. true deletes the week named in loc_week_ddate: meals first, then
   * days, then the header row.
   */
  private void menu_remove_week(boolean action___)
  {
    if ( action___ == false )
      remove_week_popup();
    else
    {
      int v_wmh_id = mDbHelper.dbio_lookup("wmh", "wmh_ddate", loc_week_ddate);
      
      mDbHelper.dbio_raw("delete from wmm where wmm_wmh_link = " + v_wmh_id);
      mDbHelper.dbio_raw("delete from wmd where wmd_wmh_link = " + v_wmh_id);
      mDbHelper.dbio_raw("delete from wmh where _id          = " + v_wmh_id);
      
      my_Cursor.requery();
    }
  }
  
  private void remove_week_popup()
  {
    // setup current data 

    String v_curr_rdate;
    String v_curr_ddate;
    
    vOPTIONS.clear();
    
    // Weeks are ordered by real date. A "----" plus year entry is added whenever the year changes,
    // so weeks over two years show the first year's marker, its weeks, then the second year's
    // marker and its weeks.
    Cursor   v_findCursor = 
       mDbHelper.dbio_rselect("select distinct strftime('%Y',wmh_rdate ), wmh_ddate, wmh_rdate" +
                               " from wmh order by wmh_rdate");
    
      
    String v_prev_rdate = "";
    
    if ( v_findCursor.moveToFirst() )
    {
      do {
        v_curr_rdate = v_findCursor.getString(0);
        
    
        v_curr_ddate = v_findCursor.getString(1);
     
        if ( !v_curr_rdate.equals(v_prev_rdate) )
          vOPTIONS.add("----" + v_curr_rdate);

        
        vOPTIONS.add(v_curr_ddate);
        
        v_prev_rdate = v_curr_rdate;
      } while ( v_findCursor.moveToNext() );
    }
    
    popup_module(RET_REMOVE_WEEK, "Select week to remove", (String[]) vOPTIONS.toArray(new String[vOPTIONS.size()]), "", 0, RIGHT, RIGHT, RIGHT, RIGHT);
    
      
  }
  
  /**
   * Strips the four-dash prefix from a year marker, then asks for confirmation. The answer comes
   * back under REMOVE_WEEK.
   */
  private void setRemoveWeek(int p_what, String p_data)
  {
    loc_week_ddate = p_data;
    
    if ( p_data.matches("----.*"))
      loc_week_ddate = p_data.substring(4);
    else
      loc_week_ddate = p_data;
    
    Intent intent = new Intent(this, zalert.class);
    intent.putExtra("alert_how", 2); 
    intent.putExtra("alert_string", "Remove Week\n(" + loc_week_ddate + ") ?"); 
    startActivityForResult(intent, REMOVE_WEEK);
    
  }
  
  /**
   * false starts adding a weekly menu; true closes the screen.
   */
  private void run_mode(boolean why)
  {
    if (why == false)
      addWeeklyMenu();
    else
      exit_module();
  }
  
  /**
   * The popup returns index 0 for Edit and 1 for Remove, and setEditRec receives it as p_how.
   */
  private void editRec()
  {
    String vExtra      = "";
    String vMsg        = "Select";
    String vData[] = new String[] {  "Edit", "Remove" };
    popup_module(RET_EDIT_REC, vMsg, vData, vExtra, 0, RIGHT, RIGHT, RIGHT, RIGHT);
  }
  
  private void setEditRec(int p_how)
  {
    int v_wmm_id; 
    int v_wmd_id;
    int v_wmd_wmh_link;
    String v_wmm_type;

    // Moves back to the row that was long-tapped before reading, because the cursor is shared with
    // every other handler.
    my_Cursor.moveToPosition(CURSOR_POSITION);
    
    if (p_how == 3)
      return;
    
    int ix = my_Cursor.getColumnIndex("wmm_id");
    v_wmm_id = my_Cursor.getInt(ix);
    
    ix = my_Cursor.getColumnIndex("wmd_id");
    v_wmd_id = my_Cursor.getInt(ix);
    
    ix = my_Cursor.getColumnIndex("wmd_wmh_link");
    v_wmd_wmh_link = my_Cursor.getInt(ix);
    
    ix = my_Cursor.getColumnIndex("lmenu_name");
    v_wmm_type = my_Cursor.getString(ix);
    
    v_remove_wmm = v_wmm_id;
    
    // Edit opens menus_addmeal in mode 1 with the meal, day and week ids of this row.
    if ( p_how == 0 )
    {
      logmess("in setEditRec p_what=0 MODE=1, v_wmm_id=" + v_wmm_id + " v_wmd_id=" + v_wmd_id);
      
      Intent intent = new Intent(this, menus_addmeal.class);
      intent.putExtra("MODE", 1);
      intent.putExtra("WMM_ID", v_wmm_id);
      intent.putExtra("WMD_LINK", v_wmd_id);
      intent.putExtra("WMH_LINK", v_wmd_wmh_link);
      startActivity(intent);
    }
    else
    if ( p_how == 1 )
    {
      // A row without a meal type (null lmenu_name) has nothing to remove.
      if ( v_wmm_type == null )
        return;
      
      ix = my_Cursor.getColumnIndex("rcph_name");
      String vTitle = utils.vS(my_Cursor.getString(ix));
   
      ix = my_Cursor.getColumnIndex("wmm_misc1");
      String vMisc1 = utils.vS(my_Cursor.getString(ix));
   
      ix = my_Cursor.getColumnIndex("wmd_ddate");
      String vDate = utils.vS(my_Cursor.getString(ix));
      
      String vMeal = utils.vS(my_Cursor.getString(my_Cursor.getColumnIndex("lmenu_name")));
      
      if ( vTitle.equals("Direct Entry"))
        vTitle = vMisc1;
      
      // Removal is confirmed first. The meal id saved in v_remove_wmm is deleted only when
      // REMOVE_REC returns "true".
      Intent intent = new Intent(this, zalert.class);
      
      if ( vMisc1.length() > 0 )
        vMisc1 = "\n" + vMisc1;
      
      intent.putExtra("alert_how", 2); 
      intent.putExtra("alert_string", "Remove \n " + vDate + "\n" + vMeal + "\n" + vTitle + vMisc1 + "?"); 
      startActivityForResult(intent, REMOVE_REC);
    }

  }

  /**
   * A stored start day of 0 or less leaves vSTARTDATE at 0 (Sunday). Positive values are used as
   * they are.
   */
  private void setStartDate()
  {
    String v_WeeklyMenuStartDay = mDbHelper.pop_settings("Weekly Menu Start Day", "M");
    int v_wmh_start_date = mDbHelper.rInt(v_WeeklyMenuStartDay);
    vSTARTDATE = 0;
    if ( v_wmh_start_date > 0 )
      vSTARTDATE = v_wmh_start_date;
    
  }
  
  /**
   * The calendar add style opens a date picker. The other style offers a fixed list of 26 weeks.
   */
  private void addWeeklyMenu()
  {
    String vSection = "Weekly Menu Add style";
    String vField = "C";
    boolean bfCalendar = mDbHelper.isset_settings(vSection, vField);
    
    if ( bfCalendar )
      addWeeklyMenuCalendar(1);
    else 
      addWeeklyMenuOrig();
    
  }
  
  private void addWeeklyMenuOrig()
  {
    String[] v_array = new String[52];
    String[] v_adata = new String[52];
    
    int intValue = 0;
    
    Calendar cal = Calendar.getInstance();
    // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). The branches below map vSTARTDATE 0..6
    // onto these constants.
    int v_fdow = cal.get(Calendar.DAY_OF_WEEK);
    
    if ( vSTARTDATE == 0 )
    {
      intValue = Calendar.SUNDAY;
    }
    else
    if ( vSTARTDATE == 1 )
    {
      intValue = Calendar.MONDAY;
    }
    else
    if ( vSTARTDATE == 2 )
    {
      intValue = Calendar.TUESDAY;
    }
    else
    if ( vSTARTDATE == 3 )
    {
      intValue = Calendar.WEDNESDAY;
    }
    else
    if ( vSTARTDATE == 4 )
    {
      intValue = Calendar.THURSDAY;
    }
    else
    if ( vSTARTDATE == 5 )
    {
      intValue = Calendar.FRIDAY;
    }
    else
    if ( vSTARTDATE == 6 )
    {
      intValue = Calendar.SATURDAY;
    }
    
    // The shift works out to intValue - v_fdow, which lies in -6..6, so % 7 keeps it unchanged.
    // Today Wednesday (4) with start Monday (2) moves back 2 days; today Monday (2) with start
    // Saturday (7) moves forward 5. A vSTARTDATE outside 0..6 leaves intValue at 0, giving a shift
    // of -v_fdow.
    if ( v_fdow != intValue )
    {
      int i1 = (7 - v_fdow) + intValue - 7;
      int i2 = i1 % 7;
      cal.add(Calendar.DAY_OF_YEAR, i2);
    }
    
    int i = 0;
   
    Date d = cal.getTime();
    String sy = new SimpleDateFormat("E MMM dd").format(d);
    String sx = new SimpleDateFormat("yyyy-MM-dd").format(d);
    
    // Each label spans the start day to start plus 6, in "E MMM dd - E MMM dd" form.
    cal.add(Calendar.DAY_OF_YEAR, 6);
    Date e = cal.getTime();
    String sz = new SimpleDateFormat("E MMM dd").format(e);

    v_array[i] = sy + " - " + sz;
    v_adata[i] = sx;
    
    // Each pass adds 1 day to the previous week's last day, so every start is 7 days after the one
    // before. After the loop i is 26, and the arrays of 52 are trimmed to those 26 entries.
    for (i = 1; i < 26; i++) 
    {
      cal.add(Calendar.DAY_OF_YEAR, 1);
      d = cal.getTime();
      sy = new SimpleDateFormat("E MMM dd").format(d);
      sx = new SimpleDateFormat("yyyy-MM-dd").format(d);
      
      cal.add(Calendar.DAY_OF_YEAR, 6);
      e = cal.getTime();
      sz = new SimpleDateFormat("E MMM dd").format(e);
      
      v_array[i] = sy + " - " + sz;
      v_adata[i] = sx;
    }
    
    
    vNDATA = new String[i];
    vRDATA = new String[i];
    
    System.arraycopy(v_array, 0, vNDATA, 0, i);
    System.arraycopy(v_adata, 0, vRDATA, 0, i);
    
    String v_startDate = "Add Menu for:";

    
    popup_module(RET_ADD_WEEK, v_startDate, vNDATA, "", 0, RIGHT, RIGHT, RIGHT, RIGHT);
  }
  
  /**
   * Mode 1 asks for a start date and mode 2 for an end date. The answer returns to
   * onActivityResult under RET_ADD_WEEKNEW.
   */
  @SuppressWarnings("deprecation")
  private void addWeeklyMenuCalendar(int pv_mode)
  {
    String vMsg  = "Choose start date for menu.";
    String vWhat = "+1";
    if ( pv_mode == 2 )
    {
      vMsg = "Choose end date for menu.";
      vWhat = "+7";
    }
    
    // Suggests the day after the latest planned day later than today (or 7 days after it in mode
    // 2). Taking max of the shifted dates gives the last day plus the offset.
    String vSql  =    "select max( date(wmd_rdate, '" + vWhat + " day' ))" +
                        " from wmd where wmd_rdate  > date('now')";

    String vDate = mDbHelper.dbio_ret_rstring(vSql);
    
    final Bundle bundle = new Bundle();
    Intent intent = new Intent(this, Utilities_datepicker.class);
    
    bundle.putInt   ("FIELD",pv_mode);
    bundle.putString("TITLE", vMsg);
    bundle.putString("DATE",  vDate);
    intent.putExtras(bundle);
    startActivityForResult(intent, RET_ADD_WEEKNEW);  
  }


  
  /**
   * Opens the chooser as a single empty row plus an input field prefilled with p_qty. The answer
   * goes to rtext in popup_return.
   */
  public void popup_quantity(int rtext, String p_title, int p_alt_mode, String p_qty)
  {
    String[] vData = new String[1];
    int vColors = 0;
    vData[0] = null;
    
    boolean b_data   = true;
    boolean b_radbtn = false;
    boolean b_dates  = false;
    boolean b_addfld = true;
    
    popup_module(rtext, p_title, vData, p_qty, vColors, b_data, b_radbtn, b_dates, b_addfld);
}
  
  /**
   * Creates or finds the week header through manage_wmh, adds how_many day rows under it, then
   * refreshes the list.
   */
  private void get_nextWeek(String p_data, String p_value, int how_many)
  {
    int v_wmhlink = (int) mDbHelper.manage_wmh(0, p_value, p_data, "");

    add_days(v_wmhlink, p_value, p_data, how_many);

    my_Cursor.requery();
  }
  
  /**
   * Builds the week label from a yyyy-MM-dd start and the day count. "7" gives n_days 7 and m_days
   * 6, so the label runs from the start day to the start plus 6. If parsing fails, the label stays
   * the raw date.
   */
  private void set_new_display_date(String p_value, String how_many)
  {
    int n_days = mDbHelper.rInt(how_many);
    int m_days = mDbHelper.rInt(how_many) - 1;

    String sx = p_value;
    
    SimpleDateFormat s_Display = new SimpleDateFormat("yyyy-MM-dd");
    
    try 
    {
       Date dx = s_Display.parse(p_value);
       sx = new SimpleDateFormat("E MMM dd").format(dx);
       
       SimpleDateFormat s_Display2 = new SimpleDateFormat("E MMM dd");

       Calendar cal_sd = Calendar.getInstance();
       cal_sd.setTime( s_Display.parse(p_value));
       cal_sd.add(Calendar.DATE, m_days);
       
       String sy = s_Display2.format(cal_sd.getTime());
       sx = sx + " - " + sy;
       

    } 
    catch (ParseException e) 
    {
      e.printStackTrace();
    }

    get_nextWeek(sx, p_value, n_days);
  }
  
  
  /**
   * Inserts one wmd row per day for how_many days from the start date. Dates already present in
   * this week are skipped and listed in the closing message.
   */
  private void add_days(int wmhLink_, String wmhSdate_, String wmhSdisp_, int how_many)
  {
    String text_  = "";
    String textComma_ = "";
    boolean isthere__  = false;

    Calendar cal = Calendar.getInstance();

    SimpleDateFormat s_Display = new SimpleDateFormat("yyyy-MM-dd");

    Date dx = null;
    
    try 
    {
      dx = s_Display.parse(wmhSdate_);
    } 
    catch (ParseException e) 
    {
    }
    
    cal.setTime(dx);
    
    String s_Day    = new SimpleDateFormat("E MMM dd").format(dx);

    int idx = 0;
    int add_days = 0;
    while ( idx < how_many )
    {
      // add_days is 0 on the first pass, so the start date itself is the first day. For how_many 3
      // the days are start, start+1 and start+2.
      cal.add(Calendar.DAY_OF_YEAR, add_days);
      add_days = 1;
          
      Date date_ = cal.getTime();
      String sDisp  = new SimpleDateFormat("MMM dd  EEEE").format(date_);
      String sDate  = new SimpleDateFormat("yyyy-MM-dd").format(date_);
      
      String vSQL = "select _id from wmd where wmd_wmh_link = " + 
         wmhLink_ +
         " and   wmd_rdate = \"" + sDate + "\"";
          
      int vID = mDbHelper.dbio_rlookup(vSQL);

      // A lookup of 0 means this week has no row for that date yet.
      if ( vID == 0 )
        mDbHelper.insert_wmd(0, wmhLink_, sDate, sDisp, "");
      else
      {
        text_  = text_  + textComma_ + sDisp;
        textComma_ = ", ";
        isthere__ = true;
      }

      idx++;
    }


    if ( isthere__ )
      message("Found " + text_);
    else
      message("Weekly Menus Initialized for " + wmhSdisp_);
         
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
    super.onActivityResult(requestCode, resultCode, data); 
    
    Bundle bundle = null;
    Bundle bData  = null;
    
    String vVal = "";
    String v_data = "";
    
    try 
    {
      // data can be null, for example after a cancelled activity. The exception is caught so that
      // bData stays null.
      bData = data.getExtras(); 
    }
    catch (Exception e) 
    { 
    } 
      
    switch(requestCode) 
     { 
       case ( REMOVE_REC ): 
         if (bData != null)
           vVal = bData.getString("TRUE");
         // vVal stays "" when no extras came back, so nothing is deleted.
         if ( vVal.equals("true"))
         {
           mDbHelper.dbio_delete("wmm", v_remove_wmm);
           my_Cursor.requery();
         }
        break; 
       case ( REMOVE_WEEK ): 
         bundle = data.getExtras();
         if (bundle != null)
           vVal = bundle.getString("TRUE");
         if ( vVal.equals("true"))
         {
             menu_remove_week(true);
         }
         
        break;
        
       case ( RET_ADD_WEEKNEW ):
         if (bData != null)
         {
           String v_value = bData.getString("DATE");
           int v_field = bData.getInt("FIELD");    
           // Only a non-empty start date (FIELD 1) is handled. A date already held by any day row
           // is refused; otherwise the user is asked for a day count, prefilled with "7".
           if (v_value.length() > 0 && v_field == 1)
           {    
             vsDate = v_value;
             int v_day_to_add_cnt = mDbHelper.dbio_lookup("wmd", "wmd_rdate", vsDate);
             if ( v_day_to_add_cnt > 0 )
             {
               pause("", "You cannot use this date as it is already included in a menu!");
               return;
             }
             
             v_data = "7";
             popup_quantity(RET_ADD_WEEKNEW, "Enter days to add to menu", 1, v_data);
           }
         }
        break;
        
       // A MANAGE result carrying run_mode is forwarded to run_tab, which passes the tab choice to
       // this screen's caller.
       case MANAGE:
         if (data != null)
           bundle = data.getExtras();
         if (bundle != null)
         {
           int run_mode = bundle.getInt("run_mode");
           playBeepSoundAndVibrate();
           run_tab(run_mode);
         }
         
         break;

     } 
  } 
  
  
  /**
   * Lists every week display name plus an "All" entry. The answer returns under p_type_call,
   * either the filter or the inventory request.
   */
  private void set_week(int p_type_call)
  {
    String   vWhere    = "1=1";
    String   vOrderBy  = "1";
    String   vLinkTable= "wmh";
    String   vLink     = "wmh_ddate";
    String   vRet      = "distinct wmh_ddate";
    
    String v_Extras[] = { "All" };
    String[] vData = mDbHelper.dbio_ret_string_array(vRet, vLink, vLinkTable, vWhere, vOrderBy, v_Extras );
    
    String vExtra      = "";
    String vMsg        = "Select Week";
    popup_module(p_type_call, vMsg, vData, vExtra, 0, RIGHT, RIGHT, RIGHT, RIGHT);
  }
  
  private void set_popup(int p_type_call, String p_arg)
  {
    if ( p_type_call == RET_FILTER_WEEK )
    {
      // "All" clears the filter. Any other name limits the query to that week, and the list is
      // refilled at the saved scroll position.
      if ( p_arg.equals("All"))
        v_Week = "";
      else
        v_Week = " where wmh_ddate = \"" + p_arg + "\"";

      fillData(-1);
    }
    else
    if ( p_type_call == RET_VIEW_INV )
    {
      menu_view_inventory(1, p_arg);
    }
    
  }
  
  /**
   * Picks the lowest week id in three tiers: a week with a day dated today, else one with a day in
   * the past 7 days, else one with a day in the next 7 days. Each later query runs only while the
   * result is still below 1.
   */
  private int getToday()
  {
    String vStmp = "";
    
    vStmp  =    "select min( wmd_wmh_link ) from wmd " + 
                  "where wmd_rdate = date('now')";
    
    int wmh_id = mDbHelper.dbio_ret_int(vStmp);
    
    if ( wmh_id < 1 )
    {
      vStmp  =    "select min( wmd_wmh_link ) from wmd " + 
                  " where wmd_rdate between date('now','-7 days') and date('now')";
      
      wmh_id = mDbHelper.dbio_ret_int(vStmp);
    }

    
    if ( wmh_id < 1 )
    {
      vStmp =     "select min( wmd_wmh_link ) from wmd " + 
                 " where wmd_rdate between date( 'now')" + 
                                      " and date('now','+7 days')";
    
      wmh_id = mDbHelper.dbio_ret_int(vStmp);
    }

    return wmh_id;

  }
  
  /**
   * Opens menus_addmeal for a new meal (WMM_ID 0) in the tapped row's day and week.
   */
  public void addMeal(int position)
  {
    int v_wmd_id;
    int v_wmd_wmh_link;

    my_Cursor.moveToPosition(position);
    v_wmd_id        = mDbHelper.getInt(my_Cursor, "wmd_id");
    v_wmd_wmh_link  = mDbHelper.getInt(my_Cursor, "wmd_wmh_link");

    
    logmess("v_wmd_id=" + v_wmd_id + 
        " v_wmd_wmh_link=" + v_wmd_wmh_link + 
        " pos=" + position );
    

    Intent intent = new Intent(this, menus_addmeal.class);
    intent.putExtra("WMM_ID", 0);
    intent.putExtra("WMD_LINK", v_wmd_id);
    intent.putExtra("WMH_LINK", v_wmd_wmh_link);
    startActivity(intent);
  }


  
  void true_wmm()
  {
    mDbHelper.true_wmm();
  }

  /**
   * Shows a message dialog with an OK button, centring its message and title. The title is left
   * unset when p_title is empty.
   */
  public void pause(String p_title, String p_text)
  {
	// Use an Alert dialog builder and show a message
	 AlertDialog.Builder builder = new AlertDialog.Builder(this);
	 if ( p_title.length() > 0 )
		 builder.setTitle(p_title);
	 builder.setMessage(p_text);
	 builder.setPositiveButton("OK", null);
	
	 AlertDialog d = builder.show();
	
	 // Centre the message
	 int messageTextViewId = android.R.id.message;
	 TextView messageTextView = (TextView)d.findViewById(messageTextViewId);
	 messageTextView.setGravity(Gravity.CENTER); 
	 
	 // Centre the title
	 String alertTitle = "alertTitle";
	 // The framework title view is found by its "alertTitle" identifier in the android package.
	 int titleId = getResources().getIdentifier(alertTitle , "id", "android");
	 TextView titleTextView = (TextView) d.findViewById(titleId);
	 titleTextView.setGravity(Gravity.CENTER);
  }
  
  /**
   * Returns an empty result bundle and closes the list cursor before finishing.
   */
  public void exit_module()
  {
	  Bundle bundle = new Bundle();
    Intent intent = new Intent();
    intent.putExtras(bundle);
    setResult(RESULT_OK, intent);
    my_Cursor.close();
    finish();
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  

  private void playBeepSoundAndVibrate() 
  {
    // Vibrates for VIBRATE_DURATION milliseconds only when the "Vibrate on key press" setting is
    // on; no sound is played.
    if (VIBRATE) 
    {
      Vibrator vibrator = (Vibrator) 
      getSystemService(Context.VIBRATOR_SERVICE);
      vibrator.vibrate(VIBRATE_DURATION);
    }
  }
 
  private void message(String qq)
  {
    mDbHelper.message(qq);
  }


  private void logmess(String qq)
  {
  }


  private void set_colors()
  {
    int[] myArray;
    // getColors returns background, text and line colours in that order. Styles other than 2 force
    // black counter and message text.
    myArray = mDbHelper.getColors(1, 1);
    vBACK_COLOR = myArray[0];
    vTEXT_COLOR = myArray[1];
    int vline_color = myArray[2];
    
    int v_style = mDbHelper.pop_settings_int("Interface Settings", "M");
    
    LinearLayout llScreen = (LinearLayout) findViewById(R.id.llScreen);
    utils.setMaterialDesign3(getWindow().getDecorView().getRootView(), llScreen, myListView, v_style, vBACK_COLOR, vTEXT_COLOR, vline_color, vGRAD);
    if ( v_style != 2 )
    {
      tvCount.setTextColor(Color.BLACK);
      tvMessage.setTextColor(Color.BLACK);
      
    }
    LinearLayout llMain = (LinearLayout) findViewById(R.id.llToolbar);
    utils.setToolbar2(v_style, vTEXT_COLOR, llMain, Shop.vFONTTB, false);

  }
  
  
  
  /**
   * which is the index of the chosen popup row and data its text. returnTo is the RETURNTO code
   * given to popup_module.
   */
  protected void popup_return(int returnTo, int which, String data)
  {
    switch(returnTo) 
    {
      case ( RET_ADD_WEEK ) : 
        // which indexes the parallel label and date arrays, and the week always gets 7 days.
        get_nextWeek(vNDATA[which], vRDATA[which], 7); 
       break;
       
      case ( RET_ADD_WEEKNEW ) : 
           // vsDate is the start date kept from the date picker result, and data is the typed day
           // count.
           set_new_display_date(vsDate, data); 
          break;
       
      case ( RET_POP_OPTIONS ): 
        runOptions_pt2(MENU_SUBOPT, data); 
        break; 
        
      case ( RET_POP_LOPTIONS ):   
        // Converts the chosen screen name to a tab number and switches to that tab.
        int vTab = utils.getTab(data);
        run_tab(vTab);
        break;  
        
       case ( RET_REMOVE_WEEK ): 
         setRemoveWeek(which, data);
         break; 
         
       case ( RET_EDIT_REC ): 
         setEditRec(which);
         break;  
         
       case ( RET_CHANGE_MEAL ): 
         save_mtype(loc_wmm_id, data);
         break;
         
       case ( RET_SAVE_LIST_GETNAME ): 
         sub_save_week(22, data);
         break;  
         
       case ( RET_FILTER_WEEK ): 
         set_popup(returnTo, data);
         break;  
         
       case ( RET_VIEW_INV ):
         set_popup(returnTo, data);
         break;
         
       // tab chosen from the tab bar
       case ( 88888888 ):
        run_tab(which);
        break;
     }
  }

}
