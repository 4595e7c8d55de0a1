package jalvevan.gtracker;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * ZipManager runs only in backup_ZipControl's background task (pictures to and from the web), so
 * it is tested by itself; the other helper classes are tested through their screens (NewScreensTest).
 */
@RunWith(RobolectricTestRunner.class)
public class HelperClassesTest {

	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void zipAndUnzipGiveTheSameFiles() throws Exception {
		File a = tmp.newFile("a.jpg"), b = tmp.newFile("b.jpg");
		Files.write(a.toPath(), new byte[] { 1, 2, 3 });
		Files.write(b.toPath(), "picture b".getBytes());
		String zip = tmp.getRoot() + "/gtPics.zip";
		new ZipManager(new String[] { a.getPath(), b.getPath() }, zip).zip();
		new ZipManager(null, zip).unzip(zip, tmp.getRoot() + "/out/");
		assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(tmp.getRoot(), "out/a.jpg").toPath()));
		assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(new File(tmp.getRoot(), "out/b.jpg").toPath()));
	}
}
