/*
 * Stand-in for the Windows speech engine's DLL (WinTTSProviderImp.dll), for running the applet
 * here: it holds three SAPI-style voice tokens, speaks by printing a line to standard output and
 * reports SPEAKING until the text's length times 80 ms has passed.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

#define TOKENS "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Speech\\Voices\\Tokens\\"
#define VOICE_COUNT 3

static const char *voices[VOICE_COUNT] = { TOKENS "MSSam", TOKENS "MSMary", TOKENS "MSMike" };
static int currentVoice = 0;
/* Monotonic time in seconds at which the current speech ends; 0 when nothing is spoken. */
static double speechEnd = 0;

static double now(void)
{
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return ts.tv_sec + ts.tv_nsec / 1e9;
}

JNIEXPORT jboolean JNICALL Java_air_org_tts_providers_WinTTSProvider_initialize(JNIEnv *env, jobject self)
{
	currentVoice = 0;
	speechEnd = 0;
	return JNI_TRUE;
}

JNIEXPORT jstring JNICALL Java_air_org_tts_providers_WinTTSProvider_getCurrentVoice(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, voices[currentVoice]);
}

JNIEXPORT jstring JNICALL Java_air_org_tts_providers_WinTTSProvider_getVoiceList(JNIEnv *env, jobject self)
{
	char list[512];
	snprintf(list, sizeof list, "%s;%s;%s", voices[0], voices[1], voices[2]);
	return (*env)->NewStringUTF(env, list);
}

JNIEXPORT jboolean JNICALL Java_air_org_tts_providers_WinTTSProvider_setCurrentVoice(JNIEnv *env, jobject self, jstring voiceToken)
{
	jboolean found = JNI_FALSE;
	const char *token = (*env)->GetStringUTFChars(env, voiceToken, NULL);
	for (int i = 0; i < VOICE_COUNT; i++)
	{
		if (strcmp(token, voices[i]) == 0)
		{
			currentVoice = i;
			found = JNI_TRUE;
		}
	}
	(*env)->ReleaseStringUTFChars(env, voiceToken, token);
	return found;
}

JNIEXPORT jboolean JNICALL Java_air_org_tts_providers_WinTTSProvider_speak(JNIEnv *env, jobject self, jstring text)
{
	const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
	printf("%s speaks: %s\n", voices[currentVoice], chars);
	fflush(stdout);
	(*env)->ReleaseStringUTFChars(env, text, chars);
	speechEnd = now() + (*env)->GetStringLength(env, text) * 0.08;
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_air_org_tts_providers_WinTTSProvider_stopSpeaking(JNIEnv *env, jobject self)
{
	speechEnd = 0;
	return JNI_TRUE;
}

JNIEXPORT jstring JNICALL Java_air_org_tts_providers_WinTTSProvider_getStatus(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, now() < speechEnd ? "SPEAKING" : "DONE");
}

JNIEXPORT jboolean JNICALL Java_air_org_tts_providers_WinTTSProvider_cleanUp(JNIEnv *env, jobject self)
{
	speechEnd = 0;
	return JNI_TRUE;
}
