/*
 * Exposes text-to-speech to a browser page as an applet: initialize picks the Windows provider
 * singleton and every other speech call forwards to it. The isInitializedOK flag gates those
 * calls, so initialize must succeed before any of them, or they throw
 * UnsupportedOperationException. The applet lifecycle drives the rest: init wires up the page
 * bridge and adds two test buttons, start reports readiness to the page through JSCommManager, and
 * destroy releases the engine.
 */
package air.org.tts;

import air.org.tts.providers.ITTSProvider;
import air.org.tts.providers.WinTTSProvider;
import air.org.tts.utils.JSCommManager;

import java.applet.Applet;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class TTSApplet extends Applet implements ITTSProvider 
{

	private static final long serialVersionUID = 9075211492185694881L;
	private ITTSProvider ttsProvider = null;
	/**
	 * True only after the provider both loaded and reported a successful native initialize; every
	 * forwarding method checks it.
	 */
	private boolean isInitializedOK = false;
	
	public TTSApplet()
	{
	}

	/**
	 * Returns false off Windows and on any call after the first, because the null check skips the
	 * body once ttsProvider is set; the flag keeps whatever the first call set.
	 */
	public boolean initialize()
	{
		if (isWin() && ttsProvider == null)
		{
			ttsProvider = WinTTSProvider.getInstance();
			// A null provider means the native library did not load, so the flag stays false
			// without calling into it.
			isInitializedOK = (ttsProvider != null) && ttsProvider.initialize();
			return isInitializedOK;
		}

		return false;
	}
	
	public String getCurrentVoice() 
	{
		if (!isInitializedOK)
		{
			throw new UnsupportedOperationException("Need to initialize first and succeed");
		}

		return this.ttsProvider.getCurrentVoice();
	}
	
	public String getVoiceList() 
	{
		if (!isInitializedOK)
		{
			throw new UnsupportedOperationException("Need to initialize first and succeed");
		}
		
		return ttsProvider.getVoiceList();
	}
	
	public boolean setCurrentVoice(String strVoiceToken) 
	{
		if (!isInitializedOK)
		{
			throw new UnsupportedOperationException("Need to initialize first and succeed");
		}
		
		return ttsProvider.setCurrentVoice(strVoiceToken);
	}
	
	public boolean speak(String text)
	{
		if (!isInitializedOK)
		{
			throw new UnsupportedOperationException("Need to initialize first and succeed");
		}
		
		return ttsProvider.speak(text);
	}
	
	public boolean stopSpeaking() 
	{
		if (!isInitializedOK)
		{
			throw new UnsupportedOperationException("Need to initialize first and succeed");
		}
		
		return ttsProvider.stopSpeaking();
	}
	
	public String getStatus() 
	{
		if (!isInitializedOK)
		{
			throw new UnsupportedOperationException("Need to initialize first and succeed");
		}
		
		return this.ttsProvider.getStatus();
	}
	
	public boolean cleanUp() 
	{
		if (!isInitializedOK)
		{
			throw new UnsupportedOperationException("Need to initialize first and succeed");
		}
		
		return this.ttsProvider.cleanUp();
	}
	
	private boolean isWin() 
	{
		// For example "Windows 10" becomes "windows 10" and matches, while "Linux" does not.
		String lcOSName = System.getProperty("os.name").toLowerCase();
		return lcOSName.startsWith("win");
	}
	
	public void init()
	{
		// Hands the applet to JSCommManager, which reads the page's "id" parameter and finds the
		// page's window through it.
		JSCommManager.getInstance().initialize(this);
		this.debugUI();
	}
	
	public void start() 
	{
		// The flag is passed as a Boolean, so fireEvent appends it unquoted, giving
		// tdsFireEvent('AIRTTS', 'TTS', 'LOADED', false); when the page set no id and initialize
		// has not yet succeeded.
		JSCommManager.getInstance().fireEvent("LOADED", this.isInitializedOK);
	}
	
	public void destroy() 
	{
		// Without a successful initialize there is no engine to release.
		if (this.isInitializedOK)
		{
			this.cleanUp();
		}
	}
	
	/**
	 * Adds test buttons to the applet: one runs initialize, the other exercises voice listing,
	 * switching, speaking, status polling and stopping, and prints the results to the console.
	 */
	private void debugUI()
	{
		JButton initButton = new JButton("init");
		initButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				TTSApplet.this.initialize();
			}
		});

		JButton doSomethingButton = new JButton("Do Something");
		doSomethingButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				String voices = TTSApplet.this.getVoiceList();
				String currVoice = TTSApplet.this.getCurrentVoice();
				boolean success = TTSApplet.this.setCurrentVoice("HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Speech\\Voices\\Tokens\\MSSam");
				System.out.println(success + "|" + voices + "|" + currVoice);

				success = TTSApplet.this.speak("Hello World");
				System.out.println(TTSApplet.this.getStatus());
				try
				{
					Thread.sleep(1000);
				}
				catch(Exception exp){}

				System.out.println(TTSApplet.this.getStatus());
				try
				{
					Thread.sleep(5000);
				}
				catch(Exception exp){}

				System.out.println(TTSApplet.this.getStatus());
				// Restores the voice that was read before the switch.
				success = TTSApplet.this.setCurrentVoice(currVoice);
				success = TTSApplet.this.speak("Hello World");
				try
				{
					Thread.sleep(500);
				}
				catch(Exception exp){}
				
				success = TTSApplet.this.stopSpeaking();
				System.out.println(TTSApplet.this.getStatus());
			}
		});
		this.add(initButton);
		this.add(doSomethingButton);
	}
}
