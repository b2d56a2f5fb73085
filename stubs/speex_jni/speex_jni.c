/*
 * Stand-in for the original speex_jni native library (not part of this repository), written
 * over Debian's libspeexdsp. It implements the natives that
 * com.lanmelio.mizudroid.sipstack.Mediaench declares: Speex noise suppression, automatic gain
 * and voice activity on 16-bit little-endian mono PCM. A handle is a slot number from 1 up.
 */
#include <jni.h>
#include <stdlib.h>
#include <pthread.h>
#include <speex/speex_preprocess.h>

#define MAX_STATES 16

static struct { SpeexPreprocessState *st; int frame_size; int peak; } states[MAX_STATES];
static int last_peak = 0;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void destroy_slot(int i)
{
	if (states[i].st) speex_preprocess_state_destroy(states[i].st);
	states[i].st = NULL;
	states[i].peak = 0;
}

/* Peak level (0..32768) of the last frame processed by instance inst, or by any instance when
   inst is 0 or unknown. */
JNIEXPORT jint JNICALL Java_com_lanmelio_mizudroid_sipstack_Mediaench_GAudioCheckVolume(JNIEnv *env, jclass cls, jint inst)
{
	pthread_mutex_lock(&lock);
	int peak = (inst >= 1 && inst <= MAX_STATES && states[inst - 1].st) ? states[inst - 1].peak : last_peak;
	pthread_mutex_unlock(&lock);
	return peak;
}

/* Frees instance instid, or every instance when instid is 0 or less; returns how many were freed. */
JNIEXPORT jint JNICALL Java_com_lanmelio_mizudroid_sipstack_Mediaench_GDestroy(JNIEnv *env, jclass cls, jint instid)
{
	int freed = 0;
	pthread_mutex_lock(&lock);
	for (int i = 0; i < MAX_STATES; i++) {
		if (states[i].st && (instid <= 0 || instid == i + 1)) {
			destroy_slot(i);
			freed++;
		}
	}
	pthread_mutex_unlock(&lock);
	return freed;
}

/* Creates a preprocessor for frames of frame_size samples, in slot apmPtr when that is a valid
   handle (replacing what it held), else in a free slot. denoise > 0 turns noise suppression on
   at -15 dB per step, agc > 0 turns gain control on towards agc_level with at most agc_max_gain
   dB, vad > 0 turns voice activity detection on. Returns the handle, or 0 on failure. */
JNIEXPORT jint JNICALL Java_com_lanmelio_mizudroid_sipstack_Mediaench_GMizuSpeexInit(JNIEnv *env, jclass cls, jint apmPtr, jint sample_rate, jint channels, jint frame_size, jint denoise, jint agc, jfloat agc_level, jint vad, jint agc_max_gain)
{
	if (channels != 1 || frame_size < 1 || sample_rate < 1) return 0;
	SpeexPreprocessState *st = speex_preprocess_state_init(frame_size, sample_rate);
	if (!st) return 0;
	int on = denoise > 0;
	speex_preprocess_ctl(st, SPEEX_PREPROCESS_SET_DENOISE, &on);
	if (on) {
		int level = -15 * denoise;
		speex_preprocess_ctl(st, SPEEX_PREPROCESS_SET_NOISE_SUPPRESS, &level);
	}
	on = agc > 0;
	speex_preprocess_ctl(st, SPEEX_PREPROCESS_SET_AGC, &on);
	if (on) {
		float level = agc_level;
		int gain = agc_max_gain;
		if (level > 0) speex_preprocess_ctl(st, SPEEX_PREPROCESS_SET_AGC_LEVEL, &level);
		if (gain > 0) speex_preprocess_ctl(st, SPEEX_PREPROCESS_SET_AGC_MAX_GAIN, &gain);
	}
	on = vad > 0;
	speex_preprocess_ctl(st, SPEEX_PREPROCESS_SET_VAD, &on);

	int slot = -1;
	pthread_mutex_lock(&lock);
	if (apmPtr >= 1 && apmPtr <= MAX_STATES) slot = apmPtr - 1;
	for (int i = 0; i < MAX_STATES && slot < 0; i++)
		if (!states[i].st) slot = i;
	if (slot >= 0) {
		destroy_slot(slot);
		states[slot].st = st;
		states[slot].frame_size = frame_size;
	}
	pthread_mutex_unlock(&lock);
	if (slot < 0) {
		speex_preprocess_state_destroy(st);
		return 0;
	}
	return slot + 1;
}

/* Processes frameCount samples from rx_buf, a whole number of frames, and writes the result to
   tx_buf at byte offset. Returns the bytes written, or 0 when nothing was processed. */
JNIEXPORT jint JNICALL Java_com_lanmelio_mizudroid_sipstack_Mediaench_GMizuSpeexProcess(JNIEnv *env, jclass cls, jint apmPtr, jbyteArray rx_buf, jint frameCount, jbyteArray tx_buf, jint offset)
{
	if (apmPtr < 1 || apmPtr > MAX_STATES || !rx_buf || !tx_buf || frameCount < 1 || offset < 0) return 0;
	if ((*env)->GetArrayLength(env, rx_buf) < frameCount * 2 || (*env)->GetArrayLength(env, tx_buf) < offset + frameCount * 2) return 0;
	int written = 0;
	pthread_mutex_lock(&lock);
	SpeexPreprocessState *st = states[apmPtr - 1].st;
	int frame_size = states[apmPtr - 1].frame_size;
	if (st && frameCount % frame_size == 0) {
		jbyte *rx = (*env)->GetByteArrayElements(env, rx_buf, NULL);
		jbyte *tx = (*env)->GetByteArrayElements(env, tx_buf, NULL);
		spx_int16_t *frame = malloc(frame_size * sizeof(spx_int16_t));
		int peak = 0;
		for (int f = 0; f < frameCount; f += frame_size) {
			unsigned char *in = (unsigned char *)rx + 2 * f;
			unsigned char *out = (unsigned char *)tx + offset + 2 * f;
			for (int i = 0; i < frame_size; i++) frame[i] = (spx_int16_t)(in[2 * i] | (in[2 * i + 1] << 8));
			speex_preprocess_run(st, frame);
			for (int i = 0; i < frame_size; i++) {
				int v = frame[i] < 0 ? -frame[i] : frame[i];
				if (v > peak) peak = v;
				out[2 * i] = (unsigned char)(frame[i] & 0xFF);
				out[2 * i + 1] = (unsigned char)((frame[i] >> 8) & 0xFF);
			}
		}
		free(frame);
		(*env)->ReleaseByteArrayElements(env, rx_buf, rx, JNI_ABORT);
		(*env)->ReleaseByteArrayElements(env, tx_buf, tx, 0);
		states[apmPtr - 1].peak = peak;
		last_peak = peak;
		written = frameCount * 2;
	}
	pthread_mutex_unlock(&lock);
	return written;
}

/* Frees the preprocessor behind apmPtr; returns 1 if there was one. */
JNIEXPORT jint JNICALL Java_com_lanmelio_mizudroid_sipstack_Mediaench_GMizuSpeexDestroy(JNIEnv *env, jclass cls, jint apmPtr)
{
	int freed = 0;
	pthread_mutex_lock(&lock);
	if (apmPtr >= 1 && apmPtr <= MAX_STATES && states[apmPtr - 1].st) {
		destroy_slot(apmPtr - 1);
		freed = 1;
	}
	pthread_mutex_unlock(&lock);
	return freed;
}
