/*
 * Callbacks for starting a drag, moving it over a ListView, and stopping it.
 */
package jalvevan.gtracker;

import android.view.View;
import android.widget.ListView;

public interface DragListener 
{
	void onDrag(int x, int y, ListView listView);

	void onStartDrag(View itemView);

	void onStopDrag(View itemView);
}
