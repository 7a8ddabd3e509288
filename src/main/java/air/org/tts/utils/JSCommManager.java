/*
 * Sends named events from the applet to the hosting page by evaluating a tdsFireEvent call in the
 * browser window. The applet must pass itself to initialize before fireEvent, since both the page
 * id and the window lookup come from it; the singleton shares that applet, the id and the last
 * window handle across callers.
 */
package air.org.tts.utils;

import java.applet.Applet;

import netscape.javascript.JSObject;

/**
 * Singleton class that manages communication between the JS world and the 
 * JVM world
 */
public class JSCommManager 
{
	private static JSCommManager instance = new JSCommManager();
	private Applet parentApplet;
	/**
	 * Static, so the id from the most recent initialize applies to every event; defaults to AIRTTS
	 * when the page gives no id parameter.
	 */
	private static String identifier = "AIRTTS";
	private JSObject currentBrowserHandle;
	private JSObject lastKnownGoodBrowserHandle;
	
	private JSCommManager()
	{
	}
	
	public void initialize(Applet applet)
	{
		this.parentApplet = applet;
		try
		{
			JSCommManager.identifier = (applet.getParameter("id") != null) ? applet.getParameter("id") : "AIRTTS";
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
	}
	
	public static JSCommManager getInstance()
	{
		return instance;
	}

	/**
	 * Looks the window up again on each call and falls back to the last non-null handle when the
	 * lookup fails or returns null.
	 */
	private synchronized JSObject getBrowserHandle()
	{
		try
		{
			this.currentBrowserHandle = JSObject.getWindow(this.parentApplet);
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}

		if (this.currentBrowserHandle != null)
		{
			this.lastKnownGoodBrowserHandle = this.currentBrowserHandle;
		}
		else
		{
			this.currentBrowserHandle = this.lastKnownGoodBrowserHandle;
		}
		
		return this.currentBrowserHandle;
	}
	
	// Escapes a value for use inside a single-quoted JS string literal
	private static String escapeJS(Object value)
	{
		String text = String.valueOf(value);
		StringBuffer escaped = new StringBuffer();
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			// For example it's becomes it\'s, so the quote stays inside the single-quoted literal.
			if (c == '\\' || c == '\'' || c == '"')
			{
				escaped.append('\\').append(c);
			}
			else if (c == '\n')
			{
				escaped.append("\\n");
			}
			else if (c == '\r')
			{
				escaped.append("\\r");
			}
			else
			{
				escaped.append(c);
			}
		}
		return escaped.toString();
	}
	
	public synchronized void fireEvent(String event, Object data)
	{
		JSObject myBrowser = this.getBrowserHandle();
		if (myBrowser != null)
		{
			try
			{
				StringBuffer fireEventEval = new StringBuffer();
				fireEventEval.append("tdsFireEvent('");
				fireEventEval.append(escapeJS(identifier));
				fireEventEval.append("', 'TTS', '");
				fireEventEval.append(escapeJS(event));
				fireEventEval.append("', ");

				// Strings are quoted and escaped; any other value is appended as its toString
				// text, e.g. a Boolean gives true or false.
				if (data instanceof String)
				{
					fireEventEval.append("'");
					fireEventEval.append(escapeJS(data));
					fireEventEval.append("'");
				}
				else
				{
					fireEventEval.append(data);
				}
				
				fireEventEval.append(");");
				myBrowser.eval(fireEventEval.toString());
			}
			catch(Exception exp)
			{
				exp.printStackTrace();
			}
		}
	}
}
