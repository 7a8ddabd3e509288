package air.org.tts.providers;

/**
 * Common set of speech operations; voice lists and tokens travel as plain strings.
 */
public interface ITTSProvider {

	public abstract boolean initialize();

	public abstract boolean speak(String text);

	public abstract boolean stopSpeaking();
	
	public abstract String getVoiceList();
	
	public abstract String getCurrentVoice();
	
	public abstract boolean setCurrentVoice(String voiceToken);
	

	/**
	 * Returns the current status as reported by the speech engine.
	 */
	public abstract String getStatus();

	
	/**
	 * Releases engine resources; should be the last call on a provider.
	 */
	public abstract boolean cleanUp();

}
