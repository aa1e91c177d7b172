/*
 * android-heno.c - a plain stand-in for the "android-heno" flash player engine
 * (System.loadLibrary("android-heno") in FlashTrack), which can't be had.
 *
 * It renders no flash at all. It implements the 48 native methods of
 * com.garbelix.flash.engine.flash.FlashTrack and the 2 of FlashAudio so that the
 * Java side runs: JniPlayerNew hands out a non-zero handle, JniPlayerRun draws
 * plain frames (a colour that changes per frame, a bouncing square, a mark at
 * the last touch and a bar at the top left while a key is down) into FlashView.iPixels and calls FlashView.doDraw until the
 * STOP command arrives, input and text-field calls are kept, JniIsNeedDownloadSwf
 * answers by whether the cached file exists, and JniAudioRun returns at once.
 * The engine database (henoandroid.db) is a plain record file that is opened on
 * use and closed by JniCloseDB; the Java side deletes it.
 *
 * Build: gcc -shared -fPIC -Wall -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *            -o libandroid-heno.so android-heno.c -lpthread
 */
#include <jni.h>
#include <pthread.h>
#include <stddef.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

#define CMD_STOP   0x00FF0003
#define CMD_RESUME 0x00FF0004
#define CMD_PAUSE  0x00FF0005

/* FlashTrack.PlayerEngineStatus* */
#define ST_STOPPED  1
#define ST_FINISHED 2
#define ST_INITED   4
#define ST_RUNNING  8
#define ST_PAUSED   16

/* FlashTrack.ERROR_NOT_READY */
#define ERROR_NOT_READY (-4)

#define MAX_PLAYERS 32
#define FRAME_MS 30

#define DEFAULT_DB_PATH "/data/data/com.garbelix.flash/henoandroid.db"

typedef struct {
	int handle;          /* 0 = free slot */
	int status;          /* ST_* bits */
	int stop, paused, refresh;
	int width, height, maxWidth, maxHeight, renderConfig;
	char *path, *flashVars, *cookie, *proxy, *cachePath, *savePath, *videoPath, *sysFont;
	int proxyPort, memSize;
	int bgColor;         /* ARGB */
	int touchX, touchY, touchDown;
	int lastKey, keyDown;
	float accX, accY, accZ;
	jint *frame;         /* used by the run thread only */
	int frameLen;
} Player;

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t g_cond = PTHREAD_COND_INITIALIZER;
static Player g_players[MAX_PLAYERS];
static int g_nextHandle = 0;
static int g_logMode = -1;

/* text field of the engine (one focused field) */
static char *g_text = NULL;
static int g_textLen = 0;     /* in UTF-16 units, as Java counts */
static int g_selection = 0;

static int g_sensorKey = 0, g_sensorKeyDown = 0;
static int g_audioCommand = 0;

/* engine database */
static FILE *g_db = NULL;
static char *g_dbPath = NULL;
static char *g_dbCachePath = NULL;

static void logMsg(const char *msg, int value)
{
	if (g_logMode >= 0) {
		fprintf(stderr, "[android-heno] %s %d\n", msg, value);
	}
}

/* Replaces *dst with a copy of s (NULL for a null string). Call with g_lock held. */
static void putStr(JNIEnv *env, char **dst, jstring s)
{
	free(*dst);
	*dst = NULL;
	if (s != NULL) {
		const char *c = (*env)->GetStringUTFChars(env, s, NULL);
		if (c != NULL) {
			*dst = strdup(c);
			(*env)->ReleaseStringUTFChars(env, s, c);
		}
	}
}

static jstring newStr(JNIEnv *env, const char *s)
{
	return s == NULL ? NULL : (*env)->NewStringUTF(env, s);
}

/* Call with g_lock held. */
static Player *findPlayer(int handle)
{
	int i;
	if (handle == 0) {
		return NULL;
	}
	for (i = 0; i < MAX_PLAYERS; i++) {
		if (g_players[i].handle == handle) {
			return &g_players[i];
		}
	}
	return NULL;
}

/* Call with g_lock held. */
static void freePlayer(Player *p)
{
	free(p->path);
	free(p->flashVars);
	free(p->cookie);
	free(p->proxy);
	free(p->cachePath);
	free(p->savePath);
	free(p->videoPath);
	free(p->sysFont);
	free(p->frame);
	memset(p, 0, sizeof(*p));
}

/* ---------- database ---------- */

/* Call with g_lock held. */
static int openDb(void)
{
	if (g_db == NULL) {
		g_db = fopen(g_dbPath != NULL ? g_dbPath : DEFAULT_DB_PATH, "a+");
	}
	return g_db != NULL;
}

/* Call with g_lock held. */
static void closeDb(void)
{
	if (g_db != NULL) {
		fclose(g_db);
		g_db = NULL;
	}
}

/* Appends one record line; fields are tab separated. Call with g_lock held. */
static void dbRecord(JNIEnv *env, const char *kind, jstring a, jstring b, jstring c,
		long long n1, long long n2, long long n3)
{
	jstring s[3];
	int i;
	if (!openDb()) {
		return;
	}
	s[0] = a;
	s[1] = b;
	s[2] = c;
	fputs(kind, g_db);
	for (i = 0; i < 3; i++) {
		const char *v = s[i] != NULL ? (*env)->GetStringUTFChars(env, s[i], NULL) : NULL;
		fprintf(g_db, "\t%s", v != NULL ? v : "");
		if (v != NULL) {
			(*env)->ReleaseStringUTFChars(env, s[i], v);
		}
	}
	fprintf(g_db, "\t%lld\t%lld\t%lld\n", n1, n2, n3);
	fflush(g_db);
}

JNIEXPORT void JNICALL Java_com_garbelix_flash_engine_flash_FlashTrack_JniOpenDB(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&g_lock);
	openDb();
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_garbelix_flash_engine_flash_FlashTrack_JniCloseDB(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&g_lock);
	closeDb();
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT jint JNICALL Java_com_garbelix_flash_engine_flash_FlashTrack_JniisDBOk(JNIEnv *env, jclass cls)
{
	int ok;
	pthread_mutex_lock(&g_lock);
	ok = openDb();
	pthread_mutex_unlock(&g_lock);
	return ok;
}

JNIEXPORT void JNICALL Java_com_garbelix_flash_engine_flash_FlashTrack_JniChnageDBCachePath(JNIEnv *env,
		jclass cls, jstring aNewDBPath, jstring aNewCachePath)
{
	pthread_mutex_lock(&g_lock);
	closeDb();
	putStr(env, &g_dbPath, aNewDBPath);
	putStr(env, &g_dbCachePath, aNewCachePath);
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_garbelix_flash_engine_flash_FlashTrack_JniChangeDBCachePathByUrl(JNIEnv *env,
		jclass cls, jstring aUrl, jstring aNewDBPath, jstring aNewCachePath)
{
	Java_com_garbelix_flash_engine_flash_FlashTrack_JniChnageDBCachePath(env, cls, aNewDBPath, aNewCachePath);
}

/* 1 = the swf must be downloaded, 0 = cached. Callers pass (url, mainver, cache path), so the
 * third argument is the cached file's path. */
JNIEXPORT jint JNICALL Java_com_garbelix_flash_engine_flash_FlashTrack_JniIsNeedDownloadSwf(JNIEnv *env,
		jclass cls, jstring aUrl, jstring aPath, jstring aVersion)
{
	struct stat st;
	const char *c;
	int need = 1;
	if (aVersion == NULL) {
		return 1;
	}
	c = (*env)->GetStringUTFChars(env, aVersion, NULL);
	if (c != NULL) {
		need = (stat(c, &st) == 0 && S_ISREG(st.st_mode)) ? 0 : 1;
		(*env)->ReleaseStringUTFChars(env, aVersion, c);
	}
	return need;
}

JNIEXPORT jint JNICALL Java_com_garbelix_flash_engine_flash_FlashTrack_JniSetImttSwfParam(JNIEnv *env,
		jclass cls, jstring aUrl, jstring aid, jstring aType, jstring aCreateTime, jstring aValidTime,
		jstring aVersion, jstring aName, jstring aSize, jstring aTimes, jstring aChecksum, jstring aUndoKey)
{
	pthread_mutex_lock(&g_lock);
	dbRecord(env, "param", aUrl, aVersion, aValidTime, 0, 0, 0);
	pthread_mutex_unlock(&g_lock);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_garbelix_flash_engine_flash_FlashTrack_JniDownloadSwfOK(JNIEnv *env,
		jclass cls, jstring aUrl, jstring aPath)
{
	pthread_mutex_lock(&g_lock);
	dbRecord(env, "swf", aUrl, aPath, NULL, 0, 0, 0);
	pthread_mutex_unlock(&g_lock);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_garbelix_flash_engine_flash_FlashTrack_JniDownloadImttDataOk(JNIEnv *env,
		jclass cls, jstring aUrl, jstring aPath, jstring aVersion, jint aSize, jlong aTime, jlong aVer)
{
	pthread_mutex_lock(&g_lock);
	dbRecord(env, "imtt", aUrl, aPath, aVersion, aSize, aTime, aVer);
	pthread_mutex_unlock(&g_lock);
	return 0;
}

/* ---------- static misc ---------- */

JNIEXPORT void JNICALL Java_com_garbelix_flash_engine_flash_FlashTrack_JniSetLogMode(JNIEnv *env, jclass cls, jint mode)
{
	g_logMode = mode;
}

/* The stage (480x320) is landscape. */
JNIEXPORT jint JNICALL Java_com_garbelix_flash_engine_flash_FlashTrack_JniIsLandscape(JNIEnv *env, jclass cls, jstring aUrl)
{
	return 1;
}

JNIEXPORT void JNICALL Java_com_garbelix_flash_engine_flash_FlashTrack_JniOnPreErrorProc(JNIEnv *env, jclass cls, jint nHandle)
{
	Player *p;
	pthread_mutex_lock(&g_lock);
	p = findPlayer(nHandle);
	if (p != NULL) {
		freePlayer(p);
	}
	pthread_mutex_unlock(&g_lock);
	logMsg("pre error proc, handle", nHandle);
}

/* ---------- player life ---------- */

JNIEXPORT jint JNICALL Java_com_garbelix_flash_engine_flash_FlashTrack_JniPlayerNew(JNIEnv *env, jobject obj,
		jint aWidth, jint aHeight, jint aRenderConfig)
{
	Player *p = NULL;
	int i, handle = 0;
	pthread_mutex_lock(&g_lock);
	for (i = 0; i < MAX_PLAYERS && p == NULL; i++) {
		if (g_players[i].handle == 0) {
			p = &g_players[i];
		}
	}
	/* table full: take back a player that was made but never run */
	for (i = 0; i < MAX_PLAYERS && p == NULL; i++) {
		if (!(g_players[i].status & ST_RUNNING)) {
			freePlayer(&g_players[i]);
			p = &g_players[i];
		}
	}
	if (p != NULL) {
		if (++g_nextHandle <= 0) {
			g_nextHandle = 1;
		}
		handle = g_nextHandle;
		p->handle = handle;
		p->status = ST_INITED;
		p->width = p->maxWidth = aWidth;
		p->height = p->maxHeight = aHeight;
		p->renderConfig = aRenderConfig;
		p->bgColor = 0xFF000000;
	}
	pthread_mutex_unlock(&g_lock);
	logMsg("player new, handle", handle);
	return handle;
}

JNIEXPORT jint JNICALL Java_com_garbelix_flash_engine_flash_FlashTrack_JniStartPlayer(JNIEnv *env, jobject obj,
		jint aPlayerHandle, jstring aPath)
{
	Player *p;
	int result = -1;
	pthread_mutex_lock(&g_lock);
	p = findPlayer(aPlayerHandle);
	if (p != NULL) {
		putStr(env, &p->path, aPath);
		p->stop = 0;
		p->paused = 0;
		p->refresh = 1;
		result = 0;
	}
	pthread_mutex_unlock(&g_lock);
	logMsg("start player, result", result);
	return result;
}

static void fillRect(jint *px, int w, int h, int x0, int y0, int rw, int rh, jint color)
{
	int x, y;
	for (y = y0 < 0 ? 0 : y0; y < y0 + rh && y < h; y++) {
		for (x = x0 < 0 ? 0 : x0; x < x0 + rw && x < w; x++) {
			px[y * w + x] = color;
		}
	}
}

/* Draws one plain frame into view.iPixels and calls view.doDraw. Runs on the player thread. */
static void drawFrame(JNIEnv *env, jobject obj, Player *p, int frameNo)
{
	jclass trackCls, viewCls;
	jfieldID viewField;
	jmethodID mW, mH, mPx, mDraw;
	jobject view;
	jintArray pixels;
	int w, h, n, side, range, pos, touchX, touchY, touchDown, keyDown;
	jint color;

	trackCls = (*env)->GetObjectClass(env, obj);
	viewField = (*env)->GetFieldID(env, trackCls, "iView", "Lcom/garbelix/flash/engine/flash/FlashView;");
	(*env)->DeleteLocalRef(env, trackCls);
	if (viewField == NULL) {
		(*env)->ExceptionClear(env);
		return;
	}
	view = (*env)->GetObjectField(env, obj, viewField);
	if (view == NULL) {
		return;
	}
	viewCls = (*env)->GetObjectClass(env, view);
	mW = (*env)->GetMethodID(env, viewCls, "getMaxWidth", "()I");
	mH = (*env)->GetMethodID(env, viewCls, "getMaxHeight", "()I");
	mPx = (*env)->GetMethodID(env, viewCls, "getiPixels", "()[I");
	mDraw = (*env)->GetMethodID(env, viewCls, "doDraw", "(IIII)V");
	(*env)->DeleteLocalRef(env, viewCls);
	if (mW == NULL || mH == NULL || mPx == NULL || mDraw == NULL) {
		(*env)->ExceptionClear(env);
		(*env)->DeleteLocalRef(env, view);
		return;
	}

	w = (*env)->CallIntMethod(env, view, mW);
	h = (*env)->CallIntMethod(env, view, mH);
	pixels = (jintArray) (*env)->CallObjectMethod(env, view, mPx);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		pixels = NULL;
	}
	n = w * h;
	if (pixels == NULL || w <= 0 || h <= 0 || (*env)->GetArrayLength(env, pixels) < n) {
		if (pixels != NULL) {
			(*env)->DeleteLocalRef(env, pixels);
		}
		(*env)->DeleteLocalRef(env, view);
		return;
	}

	if (p->frameLen < n) {
		jint *buf = realloc(p->frame, n * sizeof(jint));
		if (buf == NULL) {
			(*env)->DeleteLocalRef(env, pixels);
			(*env)->DeleteLocalRef(env, view);
			return;
		}
		p->frame = buf;
		p->frameLen = n;
	}

	pthread_mutex_lock(&g_lock);
	touchX = p->touchX;
	touchY = p->touchY;
	touchDown = p->touchDown;
	keyDown = p->keyDown;
	pthread_mutex_unlock(&g_lock);

	/* background colour changes every frame */
	color = (jint) (0xFF000000u | ((frameNo * 3) & 0xFF) << 16 | ((frameNo * 5 + 85) & 0xFF) << 8
			| ((frameNo * 7 + 170) & 0xFF));
	fillRect(p->frame, w, h, 0, 0, w, h, color);

	/* a square bouncing from left to right */
	side = (w < h ? w : h) / 4;
	range = w - side;
	pos = range > 0 ? (frameNo * 4) % (2 * range) : 0;
	if (pos > range) {
		pos = 2 * range - pos;
	}
	fillRect(p->frame, w, h, pos, (h - side) / 2, side, side, (jint) 0xFFFFFFFFu);

	/* a mark at the last touch, filled while pressed */
	if (touchX != 0 || touchY != 0 || touchDown) {
		fillRect(p->frame, w, h, touchX - 6, touchY - 6, 13, 13, touchDown ? (jint) 0xFFFF0000u : (jint) 0xFF000000u);
	}

	/* a yellow bar at the top left while a key is down */
	if (keyDown) {
		fillRect(p->frame, w, h, 0, 0, 32, 8, (jint) 0xFFFFFF00u);
	}

	(*env)->SetIntArrayRegion(env, pixels, 0, n, p->frame);
	if (!(*env)->ExceptionCheck(env)) {
		(*env)->CallVoidMethod(env, view, mDraw, 0, 0, w, h);
	}
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
	}
	(*env)->DeleteLocalRef(env, pixels);
	(*env)->DeleteLocalRef(env, view);
}

/* Blocks on the FlashTrack thread and draws frames until CMD_STOP. */
JNIEXPORT jint JNICALL Java_com_garbelix_flash_engine_flash_FlashTrack_JniPlayerRun(JNIEnv *env, jobject obj, jint nHandle)
{
	Player *p;
	int frameNo = 0, draw;
	struct timespec until;

	pthread_mutex_lock(&g_lock);
	p = findPlayer(nHandle);
	if (p == NULL) {
		pthread_mutex_unlock(&g_lock);
		return ERROR_NOT_READY;
	}
	p->status |= ST_RUNNING;
	logMsg("player run, handle", nHandle);
	while (!p->stop) {
		draw = !p->paused || p->refresh;
		p->refresh = 0;
		pthread_mutex_unlock(&g_lock);
		if (draw) {
			drawFrame(env, obj, p, frameNo++);
		}
		pthread_mutex_lock(&g_lock);
		if (p->stop) {
			break;
		}
		clock_gettime(CLOCK_REALTIME, &until);
		until.tv_nsec += FRAME_MS * 1000000L;
		if (until.tv_nsec >= 1000000000L) {
			until.tv_sec++;
			until.tv_nsec -= 1000000000L;
		}
		pthread_cond_timedwait(&g_cond, &g_lock, &until);
	}
	/* the session is over; Java zeroes its handle after this returns */
	freePlayer(p);
	pthread_mutex_unlock(&g_lock);
	logMsg("player run end, frames", frameNo);
	return 0;
}

JNIEXPORT void JNICALL Java_com_garbelix_flash_engine_flash_FlashTrack_JniSendCommand(JNIEnv *env, jobject obj,
		jint aCmd, jlong aPlayerHandle)
{
	Player *p;
	pthread_mutex_lock(&g_lock);
	p = findPlayer((int) aPlayerHandle);
	if (p != NULL) {
		switch (aCmd) {
		case CMD_STOP:
			p->stop = 1;
			p->status |= ST_STOPPED;
			break;
		case CMD_PAUSE:
			p->paused = 1;
			p->status |= ST_PAUSED;
			break;
		case CMD_RESUME:
			p->paused = 0;
			p->status &= ~ST_PAUSED;
			p->refresh = 1;
			break;
		}
		pthread_cond_broadcast(&g_cond);
	}
	pthread_mutex_unlock(&g_lock);
	logMsg("command", aCmd);
}

/* The FlashTrack's own handle (field iPlayerHandle), for the calls that get none. */
static int trackHandle(JNIEnv *env, jobject obj)
{
	jclass cls = (*env)->GetObjectClass(env, obj);
	jfieldID f = (*env)->GetFieldID(env, cls, "iPlayerHandle", "I");
	(*env)->DeleteLocalRef(env, cls);
	if (f == NULL) {
		(*env)->ExceptionClear(env);
		return 0;
	}
	return (*env)->GetIntField(env, obj, f);
}

/* Engine status bits of the track's player; 1 when every bit of aFlag is set. */
JNIEXPORT jint JNICALL Java_com_garbelix_flash_engine_flash_FlashTrack_JniQueryEngineStatus(JNIEnv *env, jobject obj, jint aFlag)
{
	int handle = trackHandle(env, obj);
	Player *p;
	int status = ST_FINISHED;
	pthread_mutex_lock(&g_lock);
	p = findPlayer(handle);
	if (p != NULL) {
		status = p->status;
	}
	pthread_mutex_unlock(&g_lock);
	return (status & aFlag) == aFlag ? 1 : 0;
}

JNIEXPORT void JNICALL Java_com_garbelix_flash_engine_flash_FlashTrack_JniRefreshStage(JNIEnv *env, jobject obj, jint aPlayerHandle)
{
	Player *p;
	pthread_mutex_lock(&g_lock);
	p = findPlayer(aPlayerHandle);
	if (p != NULL) {
		p->refresh = 1;
		pthread_cond_broadcast(&g_cond);
	}
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_garbelix_flash_engine_flash_FlashTrack_JniResizeRect(JNIEnv *env, jobject obj,
		jint aPlayerHandle, jint aWidth, jint aHeight)
{
	Player *p;
	pthread_mutex_lock(&g_lock);
	p = findPlayer(aPlayerHandle);
	if (p != NULL) {
		p->width = aWidth;
		p->height = aHeight;
		p->refresh = 1;
		pthread_cond_broadcast(&g_cond);
	}
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_garbelix_flash_engine_flash_FlashTrack_JniSetMaxSize(JNIEnv *env, jobject obj,
		jint aPlayerHandle, jint aWidth, jint aHeight)
{
	Player *p;
	pthread_mutex_lock(&g_lock);
	p = findPlayer(aPlayerHandle);
	if (p != NULL) {
		p->maxWidth = aWidth;
		p->maxHeight = aHeight;
	}
	pthread_mutex_unlock(&g_lock);
}

/* Drops the pending input state of the track's player. */
JNIEXPORT void JNICALL Java_com_garbelix_flash_engine_flash_FlashTrack_JniClearEvents(JNIEnv *env, jobject obj)
{
	int handle = trackHandle(env, obj);
	Player *p;
	pthread_mutex_lock(&g_lock);
	p = findPlayer(handle);
	if (p != NULL) {
		p->touchDown = 0;
		p->keyDown = 0;
	}
	g_sensorKeyDown = 0;
	pthread_mutex_unlock(&g_lock);
}

/* ---------- input ---------- */

JNIEXPORT void JNICALL Java_com_garbelix_flash_engine_flash_FlashTrack_JniOnMotion(JNIEnv *env, jobject obj,
		jint aPlayerHandle, jint aTouchType, jint actionId, jint pointerCount_or_key, jfloat aX, jfloat aY,
		jfloat aPressure, jint aExtra)
{
	Player *p;
	pthread_mutex_lock(&g_lock);
	p = findPlayer(aPlayerHandle);
	if (p != NULL) {
		/* FlashView passes the position as (actionId, pointerCount_or_key) */
		p->touchX = actionId;
		p->touchY = pointerCount_or_key;
		if (aTouchType == 1 || aTouchType == 3) {
			p->touchDown = 1;
		} else if (aTouchType == 2 || aTouchType == 5) {
			p->touchDown = 0;
		}
		p->refresh = 1;
	}
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_garbelix_flash_engine_flash_FlashTrack_JniOnGesture(JNIEnv *env, jobject obj,
		jint aPlayerHandle, jint aId, jint aType, jint aTaps, jfloat aX, jfloat aY, jfloat aVel,
		jfloat aPinchVal, jfloat aRotVal)
{
	Player *p;
	pthread_mutex_lock(&g_lock);
	p = findPlayer(aPlayerHandle);
	if (p != NULL) {
		p->touchX = (int) aX;
		p->touchY = (int) aY;
		p->refresh = 1;
	}
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_garbelix_flash_engine_flash_FlashTrack_JniOnAccelerometerChange(JNIEnv *env, jobject obj,
		jint aPlayerHandle, jlong aInterval, jfloat aX, jfloat aY, jfloat aZ)
{
	Player *p;
	pthread_mutex_lock(&g_lock);
	p = findPlayer(aPlayerHandle);
	if (p != NULL) {
		p->accX = aX;
		p->accY = aY;
		p->accZ = aZ;
	}
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_garbelix_flash_engine_flash_FlashTrack_JniOnKeyEvent(JNIEnv *env, jobject obj,
		jint aPlayerHandle, jint aType, jint aCode)
{
	Player *p;
	pthread_mutex_lock(&g_lock);
	p = findPlayer(aPlayerHandle);
	if (p != NULL) {
		p->lastKey = aCode;
		p->keyDown = (aType == 0);
		p->refresh = 1;
	}
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_garbelix_flash_engine_flash_FlashTrack_JniOnSensorKeyDown(JNIEnv *env, jobject obj, jint code)
{
	pthread_mutex_lock(&g_lock);
	g_sensorKey = code;
	g_sensorKeyDown = 1;
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_garbelix_flash_engine_flash_FlashTrack_JniOnSensorKeyUp(JNIEnv *env, jobject obj, jint code)
{
	pthread_mutex_lock(&g_lock);
	g_sensorKey = code;
	g_sensorKeyDown = 0;
	pthread_mutex_unlock(&g_lock);
}

/* ---------- text field ---------- */

JNIEXPORT jstring JNICALL Java_com_garbelix_flash_engine_flash_FlashTrack_JniTextFieldGetText(JNIEnv *env, jobject obj)
{
	jstring s;
	pthread_mutex_lock(&g_lock);
	s = newStr(env, g_text != NULL ? g_text : "");
	pthread_mutex_unlock(&g_lock);
	return s;
}

/* Keeps the text; the selection moves to its end. */
JNIEXPORT jint JNICALL Java_com_garbelix_flash_engine_flash_FlashTrack_JniTextFieldSetText(JNIEnv *env, jobject obj, jstring aText)
{
	int len = aText != NULL ? (*env)->GetStringLength(env, aText) : 0;
	pthread_mutex_lock(&g_lock);
	putStr(env, &g_text, aText);
	g_textLen = g_text != NULL ? len : 0;
	g_selection = g_textLen;
	len = g_textLen;
	pthread_mutex_unlock(&g_lock);
	return len;
}

JNIEXPORT void JNICALL Java_com_garbelix_flash_engine_flash_FlashTrack_JniSelectionSetIndex(JNIEnv *env, jobject obj, jint aIndex)
{
	pthread_mutex_lock(&g_lock);
	g_selection = aIndex;
	pthread_mutex_unlock(&g_lock);
}

/* Always within 0..length of the text, never -1. */
JNIEXPORT jint JNICALL Java_com_garbelix_flash_engine_flash_FlashTrack_JniSelectionGetStartIndex(JNIEnv *env, jobject obj)
{
	int sel;
	pthread_mutex_lock(&g_lock);
	sel = g_selection;
	if (sel < 0) {
		sel = 0;
	}
	if (sel > g_textLen) {
		sel = g_textLen;
	}
	pthread_mutex_unlock(&g_lock);
	return sel;
}

/* ---------- per-player settings ---------- */

static void setPlayerStr(JNIEnv *env, int handle, size_t offset, jstring value)
{
	Player *p;
	pthread_mutex_lock(&g_lock);
	p = findPlayer(handle);
	if (p != NULL) {
		putStr(env, (char **) ((char *) p + offset), value);
	}
	pthread_mutex_unlock(&g_lock);
}

static jstring getPlayerStr(JNIEnv *env, int handle, size_t offset)
{
	Player *p;
	jstring s = NULL;
	pthread_mutex_lock(&g_lock);
	p = findPlayer(handle);
	if (p != NULL) {
		s = newStr(env, *(char **) ((char *) p + offset));
	}
	pthread_mutex_unlock(&g_lock);
	return s;
}

#define SETTER(NAME, FIELD) \
JNIEXPORT void JNICALL Java_com_garbelix_flash_engine_flash_FlashTrack_##NAME(JNIEnv *env, jobject obj, \
		jint aPlayerHandle, jstring aValue) \
{ \
	setPlayerStr(env, aPlayerHandle, offsetof(Player, FIELD), aValue); \
}

#define GETTER(NAME, FIELD) \
JNIEXPORT jstring JNICALL Java_com_garbelix_flash_engine_flash_FlashTrack_##NAME(JNIEnv *env, jobject obj, \
		jint aPlayerHandle) \
{ \
	return getPlayerStr(env, aPlayerHandle, offsetof(Player, FIELD)); \
}

SETTER(JniSetFlashVars, flashVars)
SETTER(JniSetCookie, cookie)
SETTER(JniSetCachePath, cachePath)
SETTER(JniSetSavePath, savePath)
SETTER(JniSetVideoPath, videoPath)
SETTER(JniSetSysFont, sysFont)

GETTER(JniGetCookie, cookie)
GETTER(JniGetCachePath, cachePath)
GETTER(JniGetSavePath, savePath)
GETTER(JniGetVideoPath, videoPath)
GETTER(JniGetSysFont, sysFont)

/* "host:port", or NULL when no proxy is set */
JNIEXPORT jstring JNICALL Java_com_garbelix_flash_engine_flash_FlashTrack_JniGetProxy(JNIEnv *env, jobject obj, jint aPlayerHandle)
{
	Player *p;
	jstring s = NULL;
	char buf[512];
	pthread_mutex_lock(&g_lock);
	p = findPlayer(aPlayerHandle);
	if (p != NULL && p->proxy != NULL) {
		snprintf(buf, sizeof(buf), "%s:%d", p->proxy, p->proxyPort);
		s = newStr(env, buf);
	}
	pthread_mutex_unlock(&g_lock);
	return s;
}

JNIEXPORT void JNICALL Java_com_garbelix_flash_engine_flash_FlashTrack_JniSetProxy(JNIEnv *env, jobject obj,
		jint aPlayerHandle, jstring aUrl, jint aPort)
{
	Player *p;
	pthread_mutex_lock(&g_lock);
	p = findPlayer(aPlayerHandle);
	if (p != NULL) {
		putStr(env, &p->proxy, aUrl);
		p->proxyPort = aPort;
	}
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT jstring JNICALL Java_com_garbelix_flash_engine_flash_FlashTrack_JniGetUserAgent(JNIEnv *env, jobject obj, jint aPlayerHandle)
{
	return newStr(env, "android-heno stand-in");
}

JNIEXPORT jstring JNICALL Java_com_garbelix_flash_engine_flash_FlashTrack_JniGetEncoding(JNIEnv *env, jobject obj, jint aPlayerHandle)
{
	return newStr(env, "UTF-8");
}

JNIEXPORT void JNICALL Java_com_garbelix_flash_engine_flash_FlashTrack_JniSetBgColor(JNIEnv *env, jobject obj,
		jint aPlayerHandle, jint r, jint g, jint b, jint a)
{
	Player *p;
	pthread_mutex_lock(&g_lock);
	p = findPlayer(aPlayerHandle);
	if (p != NULL) {
		p->bgColor = (jint) ((unsigned) (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF));
	}
	pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_garbelix_flash_engine_flash_FlashTrack_JniSetMemSize(JNIEnv *env, jobject obj,
		jint aPlayerHandle, jint aMem)
{
	Player *p;
	pthread_mutex_lock(&g_lock);
	p = findPlayer(aPlayerHandle);
	if (p != NULL) {
		p->memSize = aMem;
	}
	pthread_mutex_unlock(&g_lock);
}

/* ---------- FlashAudio ---------- */

/* No sound is made: returns at once, and FlashAudio then stops and releases its track. */
JNIEXPORT void JNICALL Java_com_garbelix_flash_engine_flash_FlashAudio_JniAudioRun(JNIEnv *env, jobject obj,
		jint position, jobject audioTrack)
{
}

JNIEXPORT void JNICALL Java_com_garbelix_flash_engine_flash_FlashAudio_JniSetAudioCommand(JNIEnv *env, jobject obj, jint command)
{
	pthread_mutex_lock(&g_lock);
	g_audioCommand = command;
	pthread_mutex_unlock(&g_lock);
}
