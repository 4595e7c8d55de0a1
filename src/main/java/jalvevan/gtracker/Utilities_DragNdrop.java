/*
 * Reads the names once in onCreate into vNames, which backs the adapter and is the array returned
 * on Ok. A long press records the row in dragFrom and darkens it. While dragFrom is set, the touch
 * listener takes every event: a move scrolls toward the row under the finger, and an up or cancel
 * moves the name and ends the drag. Save, Cancel and the optional extra choice go through
 * Utilities_popup and come back through popup_return.
 */
package jalvevan.gtracker;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Reorders the rows of QUERY (column "name") by drag and drop: a long press picks a row up, moving
 * shows where it goes, lifting drops it there. Returns RETURN "true" with RET_ARRAY (the names in
 * their new order), "options" for the OPTIONS choice, or "cancel".
 */
public class Utilities_DragNdrop extends ListActivity implements DragListener, DropListener {

	private static final int POP_OPTIONS = 1;

	private myjdb mDbHelper;
	private String vOPTIONS = "";
	/**
	 * ArrayAdapter shows this list directly, so a change to it appears only after
	 * notifyDataSetChanged.
	 */
	private final ArrayList<String> vNames = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	/**
	 * -1 means no drag is in progress.
	 */
	private int dragFrom = -1;
	private View dragView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.utilities_dragndrop);
		mDbHelper = myjdb.getInstance(this.getApplicationContext());
		mDbHelper.open();

		String vTITLE = "", vPRE = "", vQUERY = "";
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			vTITLE = mDbHelper.vS(extras.getString("TITLE"));
			vPRE = mDbHelper.vS(extras.getString("PRE"));
			vQUERY = mDbHelper.vS(extras.getString("QUERY"));
			vOPTIONS = mDbHelper.vS(extras.getString("OPTIONS"));
		}
		((TextView) findViewById(R.id.btnTitle)).setText(vPRE + vTITLE);
		((Button) findViewById(R.id.btnLeft)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exit_module("cancel");
			}
		});
		((Button) findViewById(R.id.btnOk)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				exit_module("true");
			}
		});
		((Button) findViewById(R.id.btnOptions)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				runOptions();
			}
		});

		// recipe_include's query has no _id, so the names are read into a plain list
		Cursor c = mDbHelper.dbio_rselect(vQUERY);
		while (c != null && c.moveToNext()) {
			// getColumnIndex gives -1 when the query has no name column, and column 0 is then read
			// instead.
			int col = c.getColumnIndex("name");
			vNames.add(mDbHelper.vS(c.getString(col < 0 ? 0 : col)));
		}
		mDbHelper.close_cursor(c);
		adapter = new ArrayAdapter<String>(this, R.layout.found_row, vNames);
		setListAdapter(adapter);

		final ListView lv = getListView();
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				dragFrom = position;
				onStartDrag(view);
				return true;
			}
		});
		lv.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent ev) {
				// With no drag, the event goes back to the list, so normal scrolling, taps and the
				// long press itself still work.
				if (dragFrom < 0)
					return false;
				int x = (int) ev.getX(), y = (int) ev.getY();
				if (ev.getAction() == MotionEvent.ACTION_MOVE) {
					onDrag(x, y, lv);
				} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
					// Lifting outside any row turns the drop into from == to, which leaves the
					// name where it was.
					int to = lv.pointToPosition(x, y);
					onStopDrag(dragView);
					onDrop(dragFrom, to == ListView.INVALID_POSITION ? dragFrom : to);
					dragFrom = -1;
				}
				// While dragging, every event is consumed, so the list does not scroll or click
				// under the finger.
				return true;
			}
		});
	}

	public void onStartDrag(View itemView) {
		dragView = itemView;
		itemView.setBackgroundColor(Color.DKGRAY);
	}

	public void onDrag(int x, int y, ListView listView) {
		int over = listView.pointToPosition(x, y);
		if (over != ListView.INVALID_POSITION)
			listView.smoothScrollToPosition(over);
	}

	public void onStopDrag(View itemView) {
		if (itemView != null)
			itemView.setBackgroundColor(Color.TRANSPARENT);
		dragView = null;
	}

	public void onDrop(int from, int to) {
		if (from < 0 || from >= vNames.size() || to < 0 || to >= vNames.size() || from == to)
			return;
		// Removing and then inserting puts the name at index "to" of the new list: [A, B, C, D]
		// from 0 to 2 gives [B, C, A, D], and from 3 to 1 gives [A, D, B, C].
		vNames.add(to, vNames.remove(from));
		adapter.notifyDataSetChanged();
	}

	private void runOptions() {
		ArrayList<String> options = new ArrayList<String>();
		options.add("Save");
		options.add("Cancel");
		// The extra choice is offered only when the caller passed OPTIONS.
		if (vOPTIONS.length() > 0)
			options.add(vOPTIONS);
		mDbHelper.write_context(this);
		Intent i = new Intent(this, Utilities_popup.class);
		i.putExtra("MODULE", 210);
		i.putExtra("RETURNTO", POP_OPTIONS);
		i.putExtra("TITLE", "Options");
		i.putExtra("DATA_ARRAY", options.toArray(new String[0]));
		i.putExtra("COLORS", Color.WHITE);
		startActivity(i);
	}

	protected void popup_return(int what, int result_code, String ret_string) {
		// Only answers to POP_OPTIONS count, and an answer matching none of the choices leaves the
		// screen open.
		if (what != POP_OPTIONS)
			return;
		if ("Save".equals(ret_string))
			exit_module("true");
		else if ("Cancel".equals(ret_string))
			exit_module("cancel");
		else if (vOPTIONS.equals(ret_string))
			exit_module("options");
	}

	@Override
	public void onBackPressed() {
		exit_module("cancel");
	}

	private void exit_module(String how) {
		Intent i = new Intent();
		i.putExtra("RETURN", how);
		// Only Ok and Save return the reordered names. Cancel and options return RETURN alone, and
		// every path uses RESULT_OK.
		if (how.equals("true"))
			i.putExtra("RET_ARRAY", vNames.toArray(new String[0]));
		setResult(RESULT_OK, i);
		finish();
	}
}
