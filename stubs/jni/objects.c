/*
 * Host stand-in for the drawing half of libobjects: the Blood, Feather, Fire, Gibs and Tree natives and
 * Terrain.native_draw_forest. There is no GL here, so render, draw and shaderLoaded draw nothing. Each particle
 * effect keeps one moving point (position, velocity, elapsed time) that falls under gravity and rests on the
 * terrain; Feather and Fire decide their own lifetime and report 0 from execute once it is over.
 * The terrain rules themselves are real code in src/main/jni/terrain.c.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

float terrain_height(jlong handle, float x, float z, float *n); /* src/main/jni/terrain.c */

typedef struct {
	jlong terrain;
	int num;
	float p[3], v[3], t, life, gravity;
} fx_t;

#define FX(h) ((fx_t *) (intptr_t) (h))

static jlong fx_new(jlong terrain, int num)
{
	fx_t *f = calloc(1, sizeof(fx_t));
	if (f) {
		f->terrain = terrain;
		f->num = num;
	}
	return (jlong) (intptr_t) f;
}

static void fx_init(jlong h, float x, float y, float z, float vx, float vy, float vz, float life, float gravity)
{
	fx_t *f = FX(h);
	f->p[0] = x; f->p[1] = y; f->p[2] = z;
	f->v[0] = vx; f->v[1] = vy; f->v[2] = vz;
	f->t = 0.0f;
	f->life = life;
	f->gravity = gravity;
}

/* advances the point by dt; returns non-zero while the effect runs */
static jint fx_step(jlong h, float dt)
{
	fx_t *f = FX(h);
	f->t += dt;
	f->v[1] -= f->gravity * dt;
	for (int k = 0; k < 3; k++)
		f->p[k] += f->v[k] * dt;
	if (f->terrain) {
		float ground = terrain_height(f->terrain, f->p[0], f->p[2], NULL);
		if (f->p[1] < ground) {
			f->p[1] = ground;
			f->v[0] = f->v[1] = f->v[2] = 0.0f;
		}
	}
	return f->t < f->life;
}

#define JNI(ret, cls, name) JNIEXPORT ret JNICALL Java_de_fenverio_ct_jni_##cls##_##name
#define G 9.81f

/* Blood: lifetime kept in Kotlin (10 s) */
JNI(jlong, Blood, native_1new)(JNIEnv *e, jobject o, jlong terrain) { return fx_new(terrain, 0); }
JNI(void, Blood, native_1set_1num_1particles)(JNIEnv *e, jobject o, jlong p, jint n) { FX(p)->num = n; }
JNI(void, Blood, native_1initialize_1blood)(JNIEnv *e, jobject o, jlong p, jfloat x, jfloat y, jfloat z,
		jfloat vx, jfloat vy, jfloat vz, jfloat k) { fx_init(p, x, y, z, vx, vy, vz, 10.0f, G); }
JNI(void, Blood, native_1initialize_1flowers)(JNIEnv *e, jobject o, jlong p, jfloat x, jfloat y, jfloat z,
		jfloat vx, jfloat vy, jfloat vz) { fx_init(p, x, y, z, vx, vy, vz, 10.0f, G); }
JNI(void, Blood, native_1initialize_1water)(JNIEnv *e, jobject o, jlong p, jfloat x, jfloat y, jfloat z,
		jfloat vx, jfloat vy, jfloat vz, jfloat a, jfloat b) { fx_init(p, x, y, z, vx, vy, vz, 10.0f, G); }
JNI(void, Blood, native_1initialize_1egg)(JNIEnv *e, jobject o, jlong p, jfloat x, jfloat y, jfloat z,
		jfloat vx, jfloat vy, jfloat vz) { fx_init(p, x, y, z, vx, vy, vz, 10.0f, G); }
JNI(void, Blood, native_1execute)(JNIEnv *e, jobject o, jlong p, jfloat dt) { fx_step(p, dt); }
JNI(void, Blood, native_1render)(JNIEnv *e, jobject o, jlong p) {}
JNI(void, Blood, native_1release)(JNIEnv *e, jobject o, jlong p) { free(FX(p)); }
JNI(void, Blood, shaderLoaded)(JNIEnv *e, jobject o, jint program) {}

/* Feather: drifts down slowly, over after 3 s */
JNI(jlong, Feather, native_1new)(JNIEnv *e, jobject o, jlong terrain, jint n) { return fx_new(terrain, n); }
JNI(void, Feather, native_1initialize)(JNIEnv *e, jobject o, jlong p, jfloat x, jfloat y, jfloat z,
		jfloat vx, jfloat vy, jfloat vz, jfloat scale, jint flowers) { fx_init(p, x, y, z, vx, vy, vz, 3.0f, 1.0f); }
JNI(jint, Feather, native_1execute)(JNIEnv *e, jobject o, jlong p, jfloat dt) { return fx_step(p, dt); }
JNI(void, Feather, native_1render)(JNIEnv *e, jobject o, jlong p) {}
JNI(void, Feather, native_1release)(JNIEnv *e, jobject o, jlong p) { free(FX(p)); }

/* Fire: follows the position it is given; burns 2 s + scale/20 (45 -> 4.25 s, a tree's 120 -> 8 s) */
JNI(jlong, Fire, native_1new)(JNIEnv *e, jobject o) { return fx_new(0, 0); }
JNI(void, Fire, native_1initialize)(JNIEnv *e, jobject o, jlong p, jfloat x, jfloat y, jfloat z, jfloat scale)
{
	fx_init(p, x, y, z, 0.0f, 0.0f, 0.0f, 2.0f + scale / 20.0f, 0.0f);
}
JNI(jint, Fire, native_1execute)(JNIEnv *e, jobject o, jlong p, jfloat dt, jfloat x, jfloat y, jfloat z)
{
	fx_t *f = FX(p);
	f->p[0] = x; f->p[1] = y; f->p[2] = z;
	return fx_step(p, dt);
}
JNI(void, Fire, native_1render)(JNIEnv *e, jobject o, jlong p, jint aOffset, jint aPosition, jint aTexCoord, jint aColor) {}
JNI(void, Fire, native_1release)(JNIEnv *e, jobject o, jlong p) { free(FX(p)); }

/* Gibs: lifetime kept in Kotlin (5 s) */
JNI(jlong, Gibs, native_1new)(JNIEnv *e, jobject o, jlong terrain) { return fx_new(terrain, 0); }
JNI(void, Gibs, native_1initialize)(JNIEnv *e, jobject o, jlong p, jfloat x, jfloat y, jfloat z,
		jfloat vx, jfloat vy, jfloat vz, jboolean flowers, jfloat gore) { fx_init(p, x, y, z, vx, vy, vz, 5.0f, G); }
JNI(void, Gibs, native_1execute)(JNIEnv *e, jobject o, jlong p, jfloat dt) { fx_step(p, dt); }
JNI(void, Gibs, native_1render)(JNIEnv *e, jobject o, jlong p) {}
JNI(void, Gibs, native_1release)(JNIEnv *e, jobject o, jlong p) { free(FX(p)); }

/* Tree and the forest wall: drawing only */
JNI(void, Tree, shaderLoaded)(JNIEnv *e, jobject o, jint program) {}
JNI(void, Tree, draw)(JNIEnv *e, jobject o, jint model, jfloat x, jfloat y, jfloat z,
		jfloat sx, jfloat sy, jfloat sz, jfloat angle, jfloat burning) {}
JNI(void, Terrain, native_1draw_1forest)(JNIEnv *e, jclass c, jlong terrain) {}
