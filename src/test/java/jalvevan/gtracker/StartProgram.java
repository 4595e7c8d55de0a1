package jalvevan.gtracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program as its users do (README: "Starting the program"): splash, main, the
 * first-time setup or update, the start-up dialog, then Shop, printing each screen's texts and
 * saving its picture under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

	@Test
	public void start() {
		AppHost host = new AppHost();
		host.show = true;
		host.startTo(Shop.class);
	}
}
