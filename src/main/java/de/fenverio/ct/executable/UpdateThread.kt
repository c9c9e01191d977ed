/*
 * Calls an Executable repeatedly on its own thread, aiming for fps calls per second. Before each
 * call it waits the frame time minus the previous execute duration, then passes the measured
 * seconds since the last call. goDown ends the loop.
 */
package de.fenverio.ct.executable

class UpdateThread(name: String, private val lock: Any?, private val fps: Int, private val executable: Executable) : Thread(name) {
    @Volatile
    private var goDown = false

    /**
     * Blocks the caller until run returns; the interrupt breaks a pending wait or sleep.
     */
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
        var executeTime: Long = 0
        val sleep: Long = 1000L / fps
        var last = System.currentTimeMillis()
        var time = 0f
        while (!goDown) {
            try {
                if (fps >= 60) {
                    // Waiting on lock lets a notify on it wake the loop early; e.g. fps 60 gives
                    // 16 ms frames, so after a 6 ms execute it waits up to 15 ms.
                    if (sleep - executeTime > 0 && lock != null) synchronized(lock) { (lock as Object).wait(sleep - executeTime + 5) }
                } else {
                    val remaining = sleep - executeTime
                    if (remaining > 0) Thread.sleep(remaining)
                }
            } catch (e: InterruptedException) {
                break
            }
            val now = System.currentTimeMillis()
            var seconds = (now - last) / 1000f
            // Floors elapsed time at 1 ms so execute never receives zero.
            if (seconds < 0.001f) seconds = 0.001f //min 1ms
            executable.execute(seconds)
            executeTime = System.currentTimeMillis() - now
            time += seconds
            if (time > 2.0f) {
                time = 0f
            }
            last = now
        }
    }
}
