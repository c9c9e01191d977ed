/*
 * Host stand-in for libmodels (model loading and drawing). There is no GL here: initAllGLResources loads and
 * uploads nothing and reports success (0), and draw, draws, drawPart and shaderLoaded draw nothing.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_de_fenverio_ct_jni_Models_initAllGLResources(JNIEnv *e, jobject o, jobject assets) { return 0; }
JNIEXPORT void JNICALL Java_de_fenverio_ct_jni_Models_shaderLoaded(JNIEnv *e, jobject o, jint program) {}
JNIEXPORT void JNICALL Java_de_fenverio_ct_jni_Models_draw(JNIEnv *e, jclass c, jint model, jfloat opacity) {}
JNIEXPORT void JNICALL Java_de_fenverio_ct_jni_Models_draws(JNIEnv *e, jclass c, jint model1, jint model2, jfloat phase) {}
JNIEXPORT void JNICALL Java_de_fenverio_ct_jni_Models_drawPart(JNIEnv *e, jclass c, jint model, jint part, jint outline) {}
