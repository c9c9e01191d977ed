/*
 * Stand-in for the device's EGL, part of the GL host under Robolectric, where the framework's EGLImpl
 * has no native library: eglGetCurrentContext answers a context on a GL thread ("GLThread…", as the
 * GLSurfaceView stand-in names its thread) and EGL_NO_CONTEXT elsewhere. It is first on the test
 * class path, so EGLContext.getEGL() returns it. EGLContextImpl stands in for the framework's,
 * which would load the native GL with it.
 */
package com.google.android.gles_jni

import java.lang.reflect.Proxy
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLContext

class EGLImpl : EGL10 by Proxy.newProxyInstance(EGL10::class.java.classLoader, arrayOf(EGL10::class.java), { _, method, _ ->
    when {
        method.name != "eglGetCurrentContext" -> null
        Thread.currentThread().name.startsWith("GLThread") -> EGLContextImpl(1)
        else -> EGL10.EGL_NO_CONTEXT
    }
}) as EGL10

class EGLContextImpl(private val handle: Long) : EGLContext() {
    override fun getGL() = null

    override fun equals(other: Any?) = other is EGLContextImpl && other.handle == handle

    override fun hashCode() = handle.hashCode()
}
