package ads

import android.os.CountDownTimer

/**
 * A countdown used while an ad is awaited. Subclasses get onTick/onFinish; the session can be
 * started, cancelled, paused (cancelled until started again) and released.
 */
abstract class AdSession(val millisInFuture: Long, val countDownInterval: Long = 100L) {

    private var timer: CountDownTimer? = null

    abstract fun onTick(millisUntilFinished: Long)

    abstract fun onFinish()

    @Synchronized
    fun start(): AdSession {
        timer?.cancel()
        timer = object : CountDownTimer(millisInFuture, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {
                this@AdSession.onTick(millisUntilFinished)
            }

            override fun onFinish() {
                timer = null
                this@AdSession.onFinish()
            }
        }.start()
        return this
    }

    @Synchronized
    fun cancel() {
        timer?.cancel()
        timer = null
    }

    fun stop() = cancel()

    fun pause() = cancel()

    fun destroy() = cancel()

    fun release() = cancel()

    fun reset() = cancel()
}

typealias BaseCountDownTimer = AdSession
