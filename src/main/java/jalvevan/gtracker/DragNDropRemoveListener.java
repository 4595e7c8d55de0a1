/*
 * Callback reporting that the entry identified by an int should be removed.
 */
package jalvevan.gtracker;

public interface DragNDropRemoveListener 
{
	void onRemove(int which);
}
