/*
 * Checks JNIHelper.installToTemp with java.io.tmpdir pointed at a JUnit temporary folder. It
 * installs one resource under two names, then asks for a missing one.
 */
package air.org.tts.providers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JNIHelperTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void installToTempKeepsOneCopyAndFailsOnAMissingResource() throws Exception
	{
		String tmpdir = System.getProperty("java.io.tmpdir");
		// Redirecting tmpdir makes the AIRApplet directory land inside the rule's folder, and
		// finally restores it.
		System.setProperty("java.io.tmpdir", temp.getRoot().getPath());
		try
		{
			JNIHelper.installToTemp("WinTTSProviderImp.dll", "1_WinTTSProviderImp.dll", true);
			String path = JNIHelper.installToTemp("WinTTSProviderImp.dll", "2_WinTTSProviderImp.dll", true);
			File directory = new File(temp.getRoot(), "AIRApplet");
			// After the second install, only that copy remains.
			assertArrayEquals(new String[] { "2_WinTTSProviderImp.dll" }, directory.list());
			assertEquals(new File(directory, "2_WinTTSProviderImp.dll").getAbsolutePath(), path);
			// A missing resource yields null rather than an exception.
			assertNull(JNIHelper.installToTemp("Missing.dll", "3_Missing.dll", true));
		}
		finally
		{
			System.setProperty("java.io.tmpdir", tmpdir);
		}
	}
}
