/*
 * Stand-in for the native audio player (libsound.so, class org.zalvavo.Sound), which can't be had
 * here. There is no audio device: init creates or empties
 * /data/data/org.zalvavo.arcade/sound.pcm, play appends the samples it is handed to it as raw
 * 16-bit values, and exit closes it.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

#define PCM_FILE "/data/data/org.zalvavo.arcade/sound.pcm"

static FILE *out;

JNIEXPORT void JNICALL Java_org_zalvavo_Sound_init(JNIEnv *env, jclass cls, jint rate, jint channels)
{
	out = fopen(PCM_FILE, "wb");
	if (!out)
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/Error"), "cannot open " PCM_FILE);
}

JNIEXPORT void JNICALL Java_org_zalvavo_Sound_play(JNIEnv *env, jclass cls, jshortArray buf, jint offset, jint length)
{
	jshort *samples;
	if (!out || length <= 0)
		return;
	samples = malloc(length * sizeof *samples);
	/* throws ArrayIndexOutOfBoundsException when offset and length leave the buffer */
	(*env)->GetShortArrayRegion(env, buf, offset, length, samples);
	if (!(*env)->ExceptionCheck(env)) {
		fwrite(samples, sizeof *samples, length, out);
		fflush(out);
	}
	free(samples);
}

JNIEXPORT void JNICALL Java_org_zalvavo_Sound_exit(JNIEnv *env, jclass cls)
{
	if (out)
		fclose(out);
	out = NULL;
}
