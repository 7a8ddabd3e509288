/*
 * Tests the TTS applet by loading the example page in an HtmlUnit-driven AppletHost, either under
 * the real OS name or posing as Windows. The tests run page JavaScript against the applet's tts
 * object and press its buttons. They compare the events the page collected, script results, the
 * native library extracted under the temp directory and what the buttons print.
 */
package air.org.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

import air.org.tts.host.AppletHost;

public class TTSAppletTest
{
	private static final String EXAMPLE = new File("example/tts.html").toURI().toString();
	private static final String TOKENS = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Speech\\Voices\\Tokens\\";
	private static final String VOICES = TOKENS + "MSSam;" + TOKENS + "MSMary;" + TOKENS + "MSMike";

	/**
	 * A copy of the example page in target/ with its id parameter line replaced.
	 */
	private static String pageWithId(String idParameter) throws Exception
	{
		// The copy is written into target/, so the archive path is rewritten from
		// ../target/classes/ to classes/ to still reach the compiled applet.
		String example = Files.readString(Paths.get("example/tts.html"));
		Path copy = Files.createTempFile(Paths.get("target"), "page", ".html");
		Files.writeString(copy, example.replace("<param name=\"id\" value=\"example-tts\">", idParameter)
				.replace("../target/classes/", "classes/"));
		return copy.toUri().toString();
	}

	@Test
	public void loadedEventCarriesThePageId() throws Exception
	{
		assertEquals("example-tts TTS LOADED false", new AppletHost(EXAMPLE, false).events());
		// The Java literal holds one backslash, so an id with a quote and a backslash must reach
		// the event text unchanged.
		assertEquals("it's a \\ TTS LOADED false", new AppletHost(pageWithId("<param name=\"id\" value=\"it's a \\\">"), false).events());
		// Removing the id parameter makes the event fall back to AIRTTS.
		assertEquals("AIRTTS TTS LOADED false", new AppletHost(pageWithId(""), false).events());
	}

	@Test
	public void offWindowsNothingButInitializeWorks() throws Exception
	{
		AppletHost host = new AppletHost(EXAMPLE, false);
		// Off Windows, initialize reports false and later calls fail; the script engine wraps the
		// UnsupportedOperationException, hence rootCause.
		assertEquals(false, host.run("tts.initialize()"));
		RuntimeException exp = assertThrows(RuntimeException.class, () -> host.run("tts.getVoiceList()"));
		assertTrue(AppletHost.rootCause(exp) instanceof UnsupportedOperationException);
		// destroy() without a successful initialize has nothing to release and does not throw.
		host.close();
	}

	@Test
	public void windowsProviderSpeaksThroughTheEngine() throws Exception
	{
		AppletHost host = new AppletHost(EXAMPLE, true);
		assertEquals(true, host.run("tts.initialize()"));
		// A successful initialize leaves a prefixed copy of the native library in
		// tmpdir/AIRApplet.
		assertTrue(Arrays.stream(new File(System.getProperty("java.io.tmpdir"), "AIRApplet").list())
				.anyMatch(name -> name.endsWith("_WinTTSProviderImp.dll")));
		// A second initialize on a live engine reports false.
		assertEquals(false, host.run("tts.initialize()"));

		assertEquals(VOICES, host.run("tts.getVoiceList()"));
		assertEquals(TOKENS + "MSSam", host.run("tts.getCurrentVoice()"));
		// Backslashes are doubled because the token sits inside a JavaScript string literal.
		assertEquals(true, host.run("tts.setCurrentVoice('" + TOKENS.replace("\\", "\\\\") + "MSMary')"));
		// An unknown voice is refused and the current voice stays MSMary.
		assertEquals(false, host.run("tts.setCurrentVoice('nobody')"));
		assertEquals(TOKENS + "MSMary", host.run("tts.getCurrentVoice()"));

		assertEquals(true, host.run("tts.speak('Hello')"));
		assertEquals("SPEAKING", host.run("tts.getStatus()"));
		assertEquals(true, host.run("tts.stopSpeaking()"));
		assertEquals("DONE", host.run("tts.getStatus()"));
		assertEquals(true, host.run("tts.cleanUp()"));
		host.close();
	}

	@Test
	public void buttonsInitializeAndRunTheCallSequence() throws Exception
	{
		AppletHost host = new AppletHost(EXAMPLE, true);
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// The button handlers print to System.out, so it is captured and restored in finally for
		// later tests.
		System.setOut(new PrintStream(printed, true));
		try
		{
			host.click("init");
			host.click("Do Something");
		}
		finally
		{
			System.setOut(out);
		}
		// The trailing empty string adds the line separator after the last printed line.
		assertEquals(String.join(System.lineSeparator(), "true|" + VOICES + "|" + TOKENS + "MSSam",
				"SPEAKING", "DONE", "DONE", "DONE", ""), printed.toString());
	}
}
