/*
 * Stand-in for the native arcade emulator core (libcore.so, class org.zalvavo.Core), which can't
 * be had here. It emulates no arcade hardware: it keeps what the app hands it and computes every
 * answer from that input. A rom is any readable zip file; each frame moves a marker by the held
 * direction keys and paints the game area (background from the rom's checksum, the marker, a mark
 * for each held button, a frame as many pixels wide as the border); with an audio buffer it writes
 * one block of a tone that follows the held keys.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

/* core key indices, as GameView numbers them */
enum { KEY_ABC = 11, KEY_UP, KEY_DOWN, KEY_LEFT, KEY_RIGHT, KEY_UL, KEY_UR, KEY_DL, KEY_DR, KEY_COUNT };

#define GAME_W 256
#define GAME_H 224
#define MARKER 8
#define BACKGROUND_MASK 0x39E7 /* keeps the background darker than the marker and the marks */
#define MARKER_COLOR 0xFFFF
#define MARK_COLOR 0xFFE0
#define FRAME_COLOR 0xF800

static jshortArray pixels;
static int width, height, left, bound;
static jshortArray audio;
static int rate, samples, blocks, block;
static long phase;
static int held[KEY_COUNT];
static int markerX, markerY;
static unsigned int frames, checksum;
static char loadingText[512];

static int area_w(void) { return width < GAME_W ? width : GAME_W; }
static int area_h(void) { return height < GAME_H ? height : GAME_H; }

static void fill(jshort *p, int x, int y, int w, int h, jshort color)
{
	int i, j;
	for (j = y; j < y + h && j < area_h(); j++)
		for (i = x; i < x + w && i < area_w(); i++)
			p[j * width + left + i] = color;
}

JNIEXPORT jint JNICALL Java_org_zalvavo_Core_init(JNIEnv *env, jclass cls, jshortArray px, jint w, jint h)
{
	pixels = (*env)->NewGlobalRef(env, px);
	width = w;
	height = h;
	left = (w - area_w()) / 2;
	markerX = (area_w() - MARKER) / 2;
	markerY = (area_h() - MARKER) / 2;
	return 0;
}

JNIEXPORT jint JNICALL Java_org_zalvavo_Core_exit(JNIEnv *env, jclass cls)
{
	if (pixels)
		(*env)->DeleteGlobalRef(env, pixels);
	if (audio)
		(*env)->DeleteGlobalRef(env, audio);
	pixels = audio = NULL;
	memset(held, 0, sizeof held);
	loadingText[0] = 0;
	frames = checksum = 0;
	return 0;
}

JNIEXPORT void JNICALL Java_org_zalvavo_Core_setBuffer(JNIEnv *env, jclass cls, jshortArray buffer, jint hz, jint perBlock, jint count)
{
	audio = buffer ? (*env)->NewGlobalRef(env, buffer) : NULL;
	rate = hz;
	samples = perBlock;
	blocks = count;
	block = 0;
}

JNIEXPORT jstring JNICALL Java_org_zalvavo_Core_getLoadingText(JNIEnv *env, jclass cls)
{
	return loadingText[0] ? (*env)->NewStringUTF(env, loadingText) : NULL;
}

JNIEXPORT jint JNICALL Java_org_zalvavo_Core_loadRom(JNIEnv *env, jclass cls, jstring res)
{
	const char *path = (*env)->GetStringUTFChars(env, res, NULL);
	const char *name = strrchr(path, '/') ? strrchr(path, '/') + 1 : path;
	unsigned char head[4] = {0}, buf[4096];
	unsigned int sum = 2166136261u;
	long total = 0;
	size_t n, i;
	int result = 1;
	FILE *f = fopen(path, "rb");
	if (f) {
		while ((n = fread(buf, 1, sizeof buf, f)) > 0) {
			if (total == 0)
				memcpy(head, buf, n < 4 ? n : 4);
			for (i = 0; i < n; i++)
				sum = (sum ^ buf[i]) * 16777619u;
			total += n;
		}
		fclose(f);
		result = memcmp(head, "PK\3\4", 4) != 0;
		snprintf(loadingText, sizeof loadingText, "%s: %ld bytes read", name, total);
	}
	if (result == 0) {
		checksum = sum;
		frames = 0;
		markerX = (area_w() - MARKER) / 2;
		markerY = (area_h() - MARKER) / 2;
	}
	(*env)->ReleaseStringUTFChars(env, res, path);
	return result;
}

static int save_or_load(JNIEnv *env, jstring res, int save)
{
	const char *path = (*env)->GetStringUTFChars(env, res, NULL);
	FILE *f = fopen(path, save ? "w" : "r");
	int x, y, result = 1;
	unsigned int n, sum;
	if (f && save)
		result = fprintf(f, "%d %d %u %u\n", markerX, markerY, frames, checksum) < 0;
	else if (f && fscanf(f, "%d %d %u %u", &x, &y, &n, &sum) == 4 && sum == checksum) {
		markerX = x;
		markerY = y;
		frames = n;
		result = 0;
	}
	if (f && fclose(f) != 0)
		result = 1;
	(*env)->ReleaseStringUTFChars(env, res, path);
	return result;
}

JNIEXPORT jint JNICALL Java_org_zalvavo_Core_loadGame(JNIEnv *env, jclass cls, jstring res)
{
	return save_or_load(env, res, 0);
}

JNIEXPORT jint JNICALL Java_org_zalvavo_Core_saveGame(JNIEnv *env, jclass cls, jstring res)
{
	return save_or_load(env, res, 1);
}

static void write_audio(JNIEnv *env)
{
	jsize length = (*env)->GetArrayLength(env, audio);
	jshort *p = (*env)->GetShortArrayElements(env, audio, NULL);
	int i, k, pressed = 0, period;
	for (k = 1; k < KEY_COUNT; k++)
		pressed += held[k];
	/* a square wave of 220 Hz, 110 Hz higher for each key held */
	period = rate * 2 / (440 + 220 * pressed);
	if (period < 2)
		period = 2;
	for (i = 0; i < samples && (block * samples + i) * 2 + 1 < length; i++, phase++) {
		jshort v = (phase % period) < period / 2 ? 4000 : -4000;
		p[(block * samples + i) * 2] = v;
		p[(block * samples + i) * 2 + 1] = v;
	}
	(*env)->ReleaseShortArrayElements(env, audio, p, 0);
}

JNIEXPORT jint JNICALL Java_org_zalvavo_Core_render(JNIEnv *env, jclass cls, jboolean skip, jint border)
{
	struct timespec frame = {0, 1000000000 / 30};
	int result = -1, k;
	int dx = (held[KEY_RIGHT] || held[KEY_UR] || held[KEY_DR]) - (held[KEY_LEFT] || held[KEY_UL] || held[KEY_DL]);
	int dy = (held[KEY_DOWN] || held[KEY_DL] || held[KEY_DR]) - (held[KEY_UP] || held[KEY_UL] || held[KEY_UR]);
	markerX += 2 * dx;
	markerY += 2 * dy;
	markerX = markerX < 0 ? 0 : (markerX > area_w() - MARKER ? area_w() - MARKER : markerX);
	markerY = markerY < 0 ? 0 : (markerY > area_h() - MARKER ? area_h() - MARKER : markerY);
	frames++;
	if (!skip && pixels) {
		jshort *p = (*env)->GetShortArrayElements(env, pixels, NULL);
		fill(p, 0, 0, area_w(), area_h(), (jshort)(checksum & BACKGROUND_MASK));
		fill(p, 0, 0, area_w(), border, FRAME_COLOR);
		fill(p, 0, area_h() - border, area_w(), border, FRAME_COLOR);
		fill(p, 0, 0, border, area_h(), FRAME_COLOR);
		fill(p, area_w() - border, 0, border, area_h(), FRAME_COLOR);
		for (k = 1; k <= KEY_ABC; k++)
			if (held[k])
				fill(p, 8 + (k - 1) * 12, area_h() - 16, 8, 8, MARK_COLOR);
		fill(p, markerX, markerY, MARKER, MARKER, MARKER_COLOR);
		(*env)->ReleaseShortArrayElements(env, pixels, p, 0);
	}
	if (audio && blocks > 0) {
		write_audio(env);
		result = block;
		block = (block + 1) % blocks;
	}
	nanosleep(&frame, NULL);
	return result;
}

JNIEXPORT jint JNICALL Java_org_zalvavo_Core_updateBound(JNIEnv *env, jclass cls, jint border)
{
	bound = border;
	return 0;
}

JNIEXPORT void JNICALL Java_org_zalvavo_Core_keyInput(JNIEnv *env, jclass cls, jint key, jboolean keyDown)
{
	if (key > 0 && key < KEY_COUNT)
		held[key] = keyDown;
}
