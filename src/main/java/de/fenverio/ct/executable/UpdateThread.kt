package de.fenverio.ct.executable

/**
 * Calls execute about fps times per second until goDown.
 */
class UpdateThread(name: String, private val lock: Any?, private val fps: Int, private val executable: Executable) : Thread(name) {
    @Volatile
    private var goDown = false

    @Throws(InterruptedException::class)
    fun goDown() {
        goDown = true
        this.interrupt()
        join()
    }

    override fun run() {
        try {
            sleep(100)
        } catch (e: InterruptedException) {
            e.printStackTrace()
            return
        }
        var dt: Long = 0
        val sleep: Long = 1000L / fps
        var s = System.currentTimeMillis()
        var t = 0f
        while (!goDown) {
            try {
                // Waits on lock so another thread can notify early. The wait is the frame time
                // minus the last execute time plus 5 ms, e.g. 16 - 4 + 5 = 17 ms at 60 fps.
                if (fps >= 60) {
                    var q = dt
                    if (sleep - q > 0 && lock != null) synchronized(lock) { (lock as Object).wait(sleep - q + 5) }
                } else {
                    val q = sleep - dt
                    if (q > 0) Thread.sleep(q)
                }
            } catch (e: InterruptedException) {
                break
            }
            val e = System.currentTimeMillis()
            var dt2 = (e - s) / 1000f
            // Keeps the step above zero when two frames share a millisecond.
            if (dt2 < 0.001f) dt2 = 0.001f //min 1ms
            executable.execute(dt2)
            dt = System.currentTimeMillis() - e
            t += dt2
            if (t > 2.0f) {
                t = 0f
            }
            s = e
        }
    }
}
