/*
 * The game's terrain rules (libobjects): a copy of the height grid, the height and unit y-up normal at any
 * world (x, z) interpolated on the two triangles of each cell as Terrain.java draws them, and the alignment
 * of a model matrix to that normal. The grid is never written after creation, so concurrent reads are safe.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
	int cols, rows;
	float sq;
	float h[];
} terrain_t;

/* Height at world (x, z), clamped to the map; writes the unit normal of the triangle hit when n != NULL. */
float terrain_height(jlong handle, float x, float z, float *n)
{
	const terrain_t *t = (const terrain_t *) (intptr_t) handle;
	/* fmaxf/fminf also map NaN to the edge */
	float u = fminf(fmaxf(x / t->sq, 0.0f), (float) (t->cols - 1));
	float v = fminf(fmaxf(z / t->sq, 0.0f), (float) (t->rows - 1));
	int i = (int) u, j = (int) v;
	if (i > t->cols - 2) i = t->cols - 2;
	if (j > t->rows - 2) j = t->rows - 2;
	u -= i;
	v -= j;

	const float *p = t->h + i + t->cols * j;
	float h00 = p[0], h10 = p[1], h01 = p[t->cols], h11 = p[t->cols + 1];
	float dx, dz, y;
	/* each cell is split along its diagonal (x0,z1)-(x1,z0) */
	if (u + v <= 1.0f) {
		dx = h10 - h00;
		dz = h01 - h00;
		y = h00 + u * dx + v * dz;
	} else {
		dx = h11 - h01;
		dz = h11 - h10;
		y = h11 - (1.0f - u) * dx - (1.0f - v) * dz;
	}
	if (n) {
		/* (-dh/dx, 1, -dh/dz) scaled by sq, normalised */
		float len = sqrtf(dx * dx + t->sq * t->sq + dz * dz);
		n[0] = -dx / len;
		n[1] = t->sq / len;
		n[2] = -dz / len;
	}
	return y;
}

JNIEXPORT jlong JNICALL Java_de_fenverio_ct_jni_Terrain_native_1new_1terrain(JNIEnv *env, jclass cls,
		jfloat width, jfloat height, jint cols, jint rows, jfloat sq, jfloatArray heights)
{
	terrain_t *t = malloc(sizeof(terrain_t) + sizeof(float) * cols * rows);
	if (!t)
		return 0;
	t->cols = cols;
	t->rows = rows;
	t->sq = sq;
	(*env)->GetFloatArrayRegion(env, heights, 0, cols * rows, t->h);
	return (jlong) (intptr_t) t;
}

JNIEXPORT void JNICALL Java_de_fenverio_ct_jni_Terrain_native_1release_1terrain(JNIEnv *env, jclass cls, jlong t)
{
	free((void *) (intptr_t) t);
}

JNIEXPORT jfloat JNICALL Java_de_fenverio_ct_jni_Terrain_native_1get_1height(JNIEnv *env, jclass cls,
		jlong t, jfloat x, jfloat z, jfloatArray normal)
{
	float n[3];
	float y = terrain_height(t, x, z, normal ? n : NULL);
	if (normal)
		(*env)->SetFloatArrayRegion(env, normal, 0, 3, n);
	return y;
}

/*
 * m[off..off+15] (column-major) = m * R, where R turns local +Y onto the terrain normal n about the axis
 * Y x n: the same rotation as rot(beta,Y) rot(alpha,X) rot(-beta,Y) with alpha = acos(n.y), beta = atan2(n.x, n.z).
 */
JNIEXPORT void JNICALL Java_de_fenverio_ct_jni_Terrain_native_1align_1to_1terrain(JNIEnv *env, jclass cls,
		jfloatArray array, jint off, jlong t, jfloat x, jfloat z)
{
	float n[3], m[16], r[3][3], c[12];
	terrain_height(t, x, z, n);
	float k = 1.0f / (1.0f + n[1]);
	/* r[row][col] = I + [v]x + [v]x^2 / (1 + n.y), v = Y x n = (n.z, 0, -n.x) */
	r[0][0] = 1.0f - k * n[0] * n[0]; r[0][1] = n[0]; r[0][2] = -k * n[0] * n[2];
	r[1][0] = -n[0];                  r[1][1] = n[1]; r[1][2] = -n[2];
	r[2][0] = -k * n[0] * n[2];       r[2][1] = n[2]; r[2][2] = 1.0f - k * n[2] * n[2];

	(*env)->GetFloatArrayRegion(env, array, off, 16, m);
	for (int col = 0; col < 3; col++)
		for (int row = 0; row < 4; row++)
			c[col * 4 + row] = m[row] * r[0][col] + m[4 + row] * r[1][col] + m[8 + row] * r[2][col];
	memcpy(m, c, sizeof c);
	(*env)->SetFloatArrayRegion(env, array, off, 16, m);
}
