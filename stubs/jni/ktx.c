/*
 * Host stand-in for libktx (KTX texture upload). There is no GL here, so nothing is uploaded: loadTexture opens
 * the asset through the AssetManager it is given, reads it and checks that it is a KTX 1 file whose mip levels
 * are all present. Returns 0 for a valid file, 1 if the asset cannot be read, 2 if it is not a valid KTX file.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

static const unsigned char ktx_id[12] = { 0xAB, 'K', 'T', 'X', ' ', '1', '1', 0xBB, '\r', '\n', 0x1A, '\n' };

/* reads the whole asset into a malloc'd buffer; NULL (and no pending exception) on failure */
static unsigned char *read_asset(JNIEnv *env, jobject assets, jstring filename, size_t *size)
{
	jclass cls = (*env)->GetObjectClass(env, assets);
	jmethodID open = (*env)->GetMethodID(env, cls, "open", "(Ljava/lang/String;)Ljava/io/InputStream;");
	jobject in = open ? (*env)->CallObjectMethod(env, assets, open, filename) : NULL;
	if ((*env)->ExceptionCheck(env) || !in) {
		(*env)->ExceptionClear(env);
		return NULL;
	}
	jclass ic = (*env)->GetObjectClass(env, in);
	jmethodID read = (*env)->GetMethodID(env, ic, "read", "([B)I");
	jmethodID close = (*env)->GetMethodID(env, ic, "close", "()V");
	jbyteArray chunk = (*env)->NewByteArray(env, 16384);
	unsigned char *buf = NULL;
	size_t len = 0;
	for (;;) {
		jint n = (*env)->CallIntMethod(env, in, read, chunk);
		if ((*env)->ExceptionCheck(env)) {
			free(buf);
			buf = NULL;
			break;
		}
		if (n < 0)
			break;
		unsigned char *b = realloc(buf, len + n + 1);
		if (!b) {
			free(buf);
			buf = NULL;
			break;
		}
		buf = b;
		(*env)->GetByteArrayRegion(env, chunk, 0, n, (jbyte *) buf + len);
		len += n;
	}
	(*env)->ExceptionClear(env);
	(*env)->CallVoidMethod(env, in, close);
	(*env)->ExceptionClear(env);
	*size = len;
	return buf;
}

static int ktx_valid(const unsigned char *d, size_t size, int skip)
{
	uint32_t h[13];
	if (size < 64 || memcmp(d, ktx_id, 12))
		return 0;
	memcpy(h, d + 12, sizeof h);
	/* h: endianness, glType, glTypeSize, glFormat, glInternalFormat, glBaseInternalFormat, pixelWidth,
	   pixelHeight, pixelDepth, numberOfArrayElements, numberOfFaces, numberOfMipmapLevels, bytesOfKeyValueData */
	if (h[0] != 0x04030201 || h[6] == 0 || h[8] != 0 || h[9] != 0 || h[10] != 1 || h[11] <= (uint32_t) skip)
		return 0;
	size_t pos = 64 + (size_t) h[12];
	for (uint32_t level = 0; level < h[11]; level++) {
		uint32_t n;
		if (pos + 4 > size)
			return 0;
		memcpy(&n, d + pos, 4);
		pos += 4 + (((size_t) n + 3) & ~(size_t) 3);
		if (pos > size)
			return 0;
	}
	return 1;
}

JNIEXPORT jint JNICALL Java_de_fenverio_ct_jni_KTX_loadTexture(JNIEnv *env, jclass cls, jobject assets,
		jstring filename, jint target, jint skip)
{
	size_t size = 0;
	unsigned char *d = read_asset(env, assets, filename, &size);
	if (!d)
		return 1;
	int ok = ktx_valid(d, size, skip);
	free(d);
	return ok ? 0 : 2;
}
