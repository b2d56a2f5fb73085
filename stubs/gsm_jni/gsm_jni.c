/*
 * Stand-in for the original gsm_jni native library (not part of this repository), written over
 * Debian's libgsm (GSM 06.10 full rate). It implements the natives that
 * com.lanmelio.mizudroid.sipstack.gsmnative declares. PCM is 16-bit little-endian, 8 kHz mono;
 * one GSM frame is 33 bytes for 160 samples (320 bytes of PCM).
 */
#include <jni.h>
#include <pthread.h>
#include <gsm.h>

#define MAX_CODECS 64
#define PCM_FRAME 320
#define GSM_FRAME 33

/* One libgsm state per gsmnative object, found by a weak reference to that object. */
static struct { jweak owner; gsm state; } codecs[MAX_CODECS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static gsm find_state(JNIEnv *env, jobject thiz)
{
	gsm state = NULL;
	pthread_mutex_lock(&lock);
	for (int i = 0; i < MAX_CODECS && !state; i++)
		if (codecs[i].owner && (*env)->IsSameObject(env, codecs[i].owner, thiz)) state = codecs[i].state;
	pthread_mutex_unlock(&lock);
	return state;
}

/* Creates the codec state of this object (either direction: libgsm keeps both in one state).
   A slot whose object has been collected is freed and reused. Returns 1, or 0 when none is free. */
JNIEXPORT jint JNICALL Java_com_lanmelio_mizudroid_sipstack_gsmnative_initex(JNIEnv *env, jobject thiz, jint isenc)
{
	int slot = -1;
	gsm state = gsm_create();
	if (!state) return 0;
	pthread_mutex_lock(&lock);
	for (int i = 0; i < MAX_CODECS; i++) {
		if (codecs[i].owner && (*env)->IsSameObject(env, codecs[i].owner, NULL)) {
			(*env)->DeleteWeakGlobalRef(env, codecs[i].owner);
			gsm_destroy(codecs[i].state);
			codecs[i].owner = NULL;
		}
		if (codecs[i].owner && (*env)->IsSameObject(env, codecs[i].owner, thiz)) {
			gsm_destroy(codecs[i].state);
			codecs[i].state = state;
			slot = i;
			break;
		}
		if (!codecs[i].owner && slot < 0) slot = i;
	}
	if (slot >= 0 && !codecs[slot].owner) {
		codecs[slot].owner = (*env)->NewWeakGlobalRef(env, thiz);
		codecs[slot].state = state;
	}
	pthread_mutex_unlock(&lock);
	if (slot < 0) {
		gsm_destroy(state);
		return 0;
	}
	return 1;
}

/* Encodes every whole 320-byte PCM frame of inData that fits outData; returns the bytes written. */
JNIEXPORT jint JNICALL Java_com_lanmelio_mizudroid_sipstack_gsmnative_encodeex(JNIEnv *env, jobject thiz, jbyteArray inData, jint inLength, jbyteArray outData)
{
	gsm state = find_state(env, thiz);
	if (!state || !inData || !outData) return -1;
	int frames = inLength / PCM_FRAME;
	if (frames > (*env)->GetArrayLength(env, inData) / PCM_FRAME) frames = (*env)->GetArrayLength(env, inData) / PCM_FRAME;
	if (frames > (*env)->GetArrayLength(env, outData) / GSM_FRAME) frames = (*env)->GetArrayLength(env, outData) / GSM_FRAME;
	jbyte *in = (*env)->GetByteArrayElements(env, inData, NULL);
	jbyte *out = (*env)->GetByteArrayElements(env, outData, NULL);
	for (int f = 0; f < frames; f++) {
		gsm_signal samples[160];
		unsigned char *pcm = (unsigned char *)in + f * PCM_FRAME;
		for (int i = 0; i < 160; i++) samples[i] = (gsm_signal)(pcm[2 * i] | (pcm[2 * i + 1] << 8));
		gsm_encode(state, samples, (gsm_byte *)out + f * GSM_FRAME);
	}
	(*env)->ReleaseByteArrayElements(env, inData, in, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, outData, out, 0);
	return frames * GSM_FRAME;
}

/* Decodes every whole 33-byte GSM frame of inData that fits outData; a frame libgsm rejects
   plays as silence. Returns the bytes written. */
JNIEXPORT jint JNICALL Java_com_lanmelio_mizudroid_sipstack_gsmnative_decodeex(JNIEnv *env, jobject thiz, jbyteArray inData, jint inLength, jbyteArray outData)
{
	gsm state = find_state(env, thiz);
	if (!state || !inData || !outData) return -1;
	int frames = inLength / GSM_FRAME;
	if (frames > (*env)->GetArrayLength(env, inData) / GSM_FRAME) frames = (*env)->GetArrayLength(env, inData) / GSM_FRAME;
	if (frames > (*env)->GetArrayLength(env, outData) / PCM_FRAME) frames = (*env)->GetArrayLength(env, outData) / PCM_FRAME;
	jbyte *in = (*env)->GetByteArrayElements(env, inData, NULL);
	jbyte *out = (*env)->GetByteArrayElements(env, outData, NULL);
	for (int f = 0; f < frames; f++) {
		gsm_signal samples[160];
		unsigned char *pcm = (unsigned char *)out + f * PCM_FRAME;
		if (gsm_decode(state, (gsm_byte *)in + f * GSM_FRAME, samples) < 0)
			for (int i = 0; i < 160; i++) samples[i] = 0;
		for (int i = 0; i < 160; i++) {
			pcm[2 * i] = (unsigned char)(samples[i] & 0xFF);
			pcm[2 * i + 1] = (unsigned char)((samples[i] >> 8) & 0xFF);
		}
	}
	(*env)->ReleaseByteArrayElements(env, inData, in, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, outData, out, 0);
	return frames * PCM_FRAME;
}
