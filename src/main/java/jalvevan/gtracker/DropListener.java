/*
 * Callback reporting a drop, with the from and to positions.
 */
package jalvevan.gtracker;

public interface DropListener 
{
	void onDrop(int from, int to);
}
