/*
 * Base for GL programs. The companion tracks the single shader currently in use, so activating one
 * shader deactivates the previous one and each subclass's teardown runs. loadProgram reads two raw
 * resources, compiles them and links them. Compile or link failures are thrown as
 * RuntimeExceptions carrying the GL info log. The secondary constructor builds the program this
 * way and passes its id to the primary constructor.
 */
package de.fenverio.ct.shader

import android.content.Context
import android.opengl.GLES20.*

import de.fenverio.ct.util.Utils

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

abstract class Shader(val mProgram: Int) {
    protected open fun activate(): Boolean {
        // Returning false lets subclasses skip their state setup when this shader is already
        // active.
        if (currentShader === this) return false
        // The previous shader's deactivate runs first, so its blending, depth and texture changes
        // are undone.
        currentShader?.deactivate()
        glUseProgram(mProgram)
        currentShader = this
        return true
    }

    open fun deactivate() {
        glUseProgram(0)
        // Cleared so that activating this shader again goes through the full setup.
        currentShader = null
    }

    companion object {
        private var currentShader: Shader? = null

        fun loadShader(type: Int, shaderCode: String): Int {
            val shader = glCreateShader(type)
            glShaderSource(shader, shaderCode)
            glCompileShader(shader)

            val compileStatus = IntArray(1)
            glGetShaderiv(shader, GL_COMPILE_STATUS, compileStatus, 0)
            if (compileStatus[0] == 0) {
                throw RuntimeException(glGetShaderInfoLog(shader))
            }

            return shader
        }

        @Throws(IOException::class)
        fun loadShader(context: Context, type: Int, resId: Int): Int {
            // use closes the reader even when compiling throws.
            BufferedReader(InputStreamReader(context.resources.openRawResource(resId))).use {
                return loadShader(type, it.readText())
            }
        }

        fun loadProgram(context: Context, vsResId: Int, psResId: Int): Int {
            val vertexShader: Int =
                try {
                    loadShader(context, GL_VERTEX_SHADER, vsResId)
                } catch (e: IOException) {
                    throw RuntimeException(e)
                }
            val fragmentShader: Int =
                try {
                    loadShader(context, GL_FRAGMENT_SHADER, psResId)
                } catch (e: IOException) {
                    throw RuntimeException(e)
                }

            val program = glCreateProgram()

            glAttachShader(program, vertexShader)
            glAttachShader(program, fragmentShader)

            glLinkProgram(program)

            val linkStatus = IntArray(1)
            glGetProgramiv(program, GL_LINK_STATUS, linkStatus, 0)
            if (linkStatus[0] == 0) {
                throw RuntimeException(glGetProgramInfoLog(program))
            }

            Utils.glCheckError(this)

            return program
        }

    }

    constructor(context: Context, vsResId: Int, psResId: Int)
            : this(loadProgram(context, vsResId, psResId))

}
