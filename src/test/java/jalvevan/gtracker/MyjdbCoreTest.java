/*
 * Checks the myjdb schema and settings code against a database opened fresh for each test and
 * closed after it.
 */
package jalvevan.gtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyjdbCoreTest {

	private myjdb mDbHelper;

	@Before
	public void setUp() {
		mDbHelper = new myjdb(RuntimeEnvironment.getApplication()).open();
	}

	@After
	public void tearDown() {
		mDbHelper.close();
	}

	@Test
	public void freshDatabaseHasEveryTable() throws Exception {
		Pattern p = Pattern.compile("create table if not exists\\s+(\\w+)");
		int tables = 0;
		// Every declared field is read as a static String. A field of any other type would make
		// the cast throw.
		for (Field f : myjdb_constants.class.getDeclaredFields()) {
			Matcher m = p.matcher(((String) f.get(null)).toLowerCase());
			if (m.find()) {
				tables++;
				assertTrue(m.group(1), mDbHelper.data_exists(
						"select name from sqlite_master where type = 'table' and name = '" + m.group(1) + "'"));
			}
		}
		// Every create statement in the constants must match a real table, and the number of
		// statements must be exactly 47.
		assertEquals(47, tables);
	}

	@Test
	public void loadSettingsAddsProRowsAndKeepsValues() {
		String[] first = Constants_init.settingsStringPro[0];
		// Storing a value before loading lets the test check that load_settings keeps existing
		// values.
		mDbHelper.put_settings(first[2], "V", first[1]);
		mDbHelper.load_settings(Constants_init.settingsStringPro);
		// The second load must add no duplicates, so the row count equals the array length.
		mDbHelper.load_settings(Constants_init.settingsStringPro);
		for (String[] row : Constants_init.settingsStringPro)
			assertTrue(row[2], mDbHelper.settings_exist(row[2], row[1]));
		assertEquals(Constants_init.settingsStringPro.length, mDbHelper.dbio_count("settings", ""));
		assertTrue(mDbHelper.isset_settings(first[2], first[1]));
	}

	@Test
	public void failingStatementLeavesDatabaseUsable() {
		mDbHelper.dbio_raw("delete from nutrition where nut_type = 'R'");
		// The statement cannot parse because of the trailing comma in its in-list. The test
		// expects run_convert to absorb the error, and the insert that follows still to succeed.
		mDbHelper.run_convert("update settings set set_use = 'M'  where set_name in ('Set Tabbed Interface On',)");
		mDbHelper.dbio_raw("insert into lmcat values( null, 'General', 'V', '', '', '0')");
		assertEquals(1, mDbHelper.dbio_lookup("lmcat", "lmcat_name", "General"));
	}
}
