/*
 * Starts the program twice in Robolectric, the first run going through first-time setup and the
 * second through a later start, and records every screen on the way to Shop.
 */
package jalvevan.gtracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program as its users do (README: "Starting the program"), twice: splash, main, the
 * first-time setup, Shop; then splash, main, the start-up dialog, Shop. It prints each screen's
 * texts and saves its picture under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

	@Test
	public void start() {
		// the first start sets the app up; the second is a later start, with the start-up dialog
		for (int start = 1; start <= 2; start++) {
			System.out.println("== start " + start);
			AppHost host = new AppHost();
			// Set before startTo, so screens are shown from the very first one the host passes.
			host.show = true;
			host.startTo(Shop.class);
		}
	}
}
