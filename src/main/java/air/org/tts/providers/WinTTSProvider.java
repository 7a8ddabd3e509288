/*
 * Loads a native Windows speech library once and exposes its functions through the provider
 * interface; every speech method here is a native call into that library. getInstance creates the
 * single instance lazily, and the private constructor copies the library from the jar into the
 * temp directory and loads it before any native method is used.
 */
package air.org.tts.providers;

import java.security.AccessController;
import java.security.PrivilegedAction;

public class WinTTSProvider implements ITTSProvider {

	private static ITTSProvider instance = null;

	private WinTTSProvider() 
	{
		this.loadJNILib();
	}

	// Load the equivalent JNI lib into the JVM.
	private void loadJNILib()
	{
		// Privileged, so the temp-file writes and System.load run with this code's own permissions
		// rather than those of its callers.
		AccessController.doPrivileged(
				new PrivilegedAction()
				{
					public Object run()
					{
						String originallibName = "WinTTSProviderImp.dll";
						// A timestamp prefix, e.g. 12345_WinTTSProviderImp.dll, gives each load
						// its own file name; the true flag first removes older copies whose names
						// contain the library name.
						String targetlibName = System.currentTimeMillis() + "_" + originallibName;
						String libInstalledLocation = JNIHelper.installToTemp(originallibName, targetlibName, true);
						System.load(libInstalledLocation);
						
						return null;
					}
				}
			);
		
	}
	
	
	public synchronized static ITTSProvider getInstance()
	{
		if (instance == null)
		{
			try
			{
				instance = new WinTTSProvider();
			}
			catch(Exception exp)
			{
				exp.printStackTrace();
			}
		}
		return instance;
	}
	
	/*
	 * (non-Javadoc)
	 * @see air.org.tts.providers.ITTSProvider#initialize()
	 */
	public native boolean initialize();

	
	/*
	 * (non-Javadoc)
	 * @see air.org.tts.providers.ITTSProvider#getCurrentVoice()
	 */
	public native String getCurrentVoice();
	
	
	/*
	 * (non-Javadoc)
	 * @see air.org.tts.providers.ITTSProvider#getVoiceList()
	 */
	public native String getVoiceList(); 
	
	
	/*
	 * (non-Javadoc)
	 * @see air.org.tts.providers.ITTSProvider#setCurrentVoice(java.lang.String)
	 */
	public native boolean setCurrentVoice(String voiceToken); 
	
	
	/*
	 * (non-Javadoc)
	 * @see air.org.tts.providers.ITTSProvider#speak(java.lang.String)
	 */
	public native boolean speak(String text);
	
	
	/*
	 * (non-Javadoc)
	 * @see air.org.tts.providers.ITTSProvider#stopSpeaking()
	 */
	public native boolean stopSpeaking();
	
	
	/*
	 * (non-Javadoc)
	 * @see air.org.tts.providers.ITTSProvider#getStatus()
	 */
	public native String getStatus();

	
	/*
	 * (non-Javadoc)
	 * @see air.org.tts.providers.ITTSProvider#cleanUp()
	 */
	public native boolean cleanUp();
}
