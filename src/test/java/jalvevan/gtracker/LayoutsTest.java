/*
 * Inflates every layout resource in a Robolectric activity, so a layout that names a missing view
 * class or resource fails the test under its own name.
 */
package jalvevan.gtracker;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.LayoutInflater;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every layout in res/layout inflates (views, widgets and the resources they name exist). */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Reflection over the generated R.layout class yields every layout id as a public static
        // int field, so new layouts are covered without being listed.
        for (Field f : R.layout.class.getFields()) {
            try {
                assertNotNull(f.getName(), inflater.inflate(f.getInt(null), null));
            } catch (RuntimeException e) {
                // Wrapping the inflation error names the failing layout, which a bare inflate
                // exception does not.
                throw new AssertionError("layout " + f.getName() + " does not inflate", e);
            }
        }
    }
}
