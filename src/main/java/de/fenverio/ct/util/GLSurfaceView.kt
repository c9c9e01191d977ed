/*
 * Suspends the calling coroutine until block has run on this view's GL thread queue.
 */
package de.fenverio.ct.util

import android.opengl.GLSurfaceView
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

suspend inline fun <R> GLSurfaceView.runOnGLThread(crossinline block: () -> R) {
    suspendCoroutine<R> {
        queueEvent {
            it.resume(block())
        }
    }
}
