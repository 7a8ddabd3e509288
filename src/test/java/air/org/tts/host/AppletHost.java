package air.org.tts.host;

import java.applet.Applet;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;

import com.gargoylesoftware.htmlunit.BrowserVersion;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlApplet;
import com.gargoylesoftware.htmlunit.html.HtmlPage;

/**
 * Does a browser's part for the applet, in HtmlUnit: loads a page with an applet tag, runs
 * JavaScript in it, presses the applet's buttons and closes the page.
 * Usage: AppletHost PAGE [SCRIPT | click:LABEL]...
 */
public class AppletHost
{
	/**
	 * Read once at class load, before any host changes it, so a later non-Windows host can put the
	 * real name back.
	 */
	private static final String REAL_OS_NAME = System.getProperty("os.name");
	private final WebClient webClient = new WebClient(BrowserVersion.INTERNET_EXPLORER);
	private final HtmlPage page;

	public AppletHost(String pageUrl, boolean poseAsWindows) throws IOException
	{
		// AWT starts under the real OS name; started under a Windows name it looks for Windows' fonts.
		GraphicsEnvironment.getLocalGraphicsEnvironment();
		// This is set on every construction, so it also undoes a Windows pose left by an earlier
		// host.
		System.setProperty("os.name", poseAsWindows ? "Windows 10" : REAL_OS_NAME);
		// HtmlUnit's applet class loader asks this one first; the applet's classes must come from
		// the page's archive, where JSObject is HtmlUnit's own.
		Thread.currentThread().setContextClassLoader(new ClassLoader(AppletHost.class.getClassLoader())
		{
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
			{
				// Only the applet's own package is refused; every other class is still loaded by
				// the test's class loader.
				if (name.startsWith("air.org.tts."))
				{
					throw new ClassNotFoundException(name);
				}
				return super.loadClass(name, resolve);
			}
		});
		webClient.getOptions().setAppletEnabled(true);
		page = webClient.getPage(pageUrl);
	}

	public Object run(String script)
	{
		return page.executeJavaScript(script).getJavaScriptResult();
	}

	public void click(String label) throws IOException
	{
		// Every button with a matching label is clicked, and none is clicked if nothing matches.
		for (Component component : applet().getComponents())
		{
			if (component instanceof JButton && label.equals(((JButton) component).getText()))
			{
				((JButton) component).doClick();
			}
		}
	}

	/**
	 * The events the page's tdsFireEvent received, one a line.
	 */
	public String events()
	{
		// The doubled backslash leaves \n in the script for JavaScript to read as a newline.
		return String.valueOf(run("events.join('\\n')"));
	}

	/**
	 * Leaves the page as a browser does: stop() and destroy() on the applet.
	 */
	public void close() throws IOException
	{
		try
		{
			// stop() comes before destroy(), as in a browser, and the client is closed even if
			// either one throws.
			applet().stop();
			applet().destroy();
		}
		finally
		{
			webClient.close();
		}
	}

	private Applet applet() throws IOException
	{
		// Only the first applet tag on the page is used.
		return ((HtmlApplet) page.getElementsByTagName("applet").get(0)).getApplet();
	}

	public static Throwable rootCause(Throwable exp)
	{
		return (exp.getCause() == null) ? exp : rootCause(exp.getCause());
	}

	public static void main(String[] args) throws IOException
	{
		// The command line always poses as Windows.
		AppletHost host = new AppletHost(new File(args[0]).toURI().toString(), true);
		for (int i = 1; i < args.length; i++)
		{
			try
			{
				if (args[i].startsWith("click:"))
				{
					host.click(args[i].substring("click:".length()));
					System.out.println(args[i] + " done");
				}
				else
				{
					System.out.println(args[i] + " -> " + host.run(args[i]));
				}
			}
			catch (RuntimeException exp)
			{
				// A failing step is printed with its innermost cause, and the remaining steps
				// still run.
				System.out.println(args[i] + " threw " + rootCause(exp));
			}
		}
		System.out.println("Events received by the page:\n" + host.events());
		try
		{
			host.close();
			System.out.println("Page closed");
		}
		catch (RuntimeException exp)
		{
			System.out.println("Closing the page threw " + exp);
		}
		System.exit(0);
	}
}
