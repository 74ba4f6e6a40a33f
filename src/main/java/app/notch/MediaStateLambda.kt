/*
 * Collects a snapshot of the current media session and passes it to updateMediaUi on the main
 * dispatcher. The first run reads the session fields from MediaHolder.mediaManager, the player's
 * app icon, the rotation preference, and the stream volume from a lazily cached AudioManager. It
 * then sets label to 1 and starts withContext with itself as the continuation. If that suspends,
 * the resume takes the label 1 branch and returns the result of the UI step.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.notch

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.AudioManager
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.keywords.AppPrefs

internal class MediaStateLambda(
    arity: Int,
    completion: Continuation<Any?>?
) : SuspendLambda(arity, completion), Function2<Any?, Any?, Any?> {
    var label: Int = 0

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        MediaStateLambda(2, completion as Continuation<Any?>) as Continuation<Unit>

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1 as CoroutineScope?, p2 as Continuation<*>) as MediaStateLambda).invokeSuspend(Result.success(Unit))

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val singletons = COROUTINE_SUSPENDED
        val state = this.label
        // Label 0 is the first run; any label other than 0 or 1 means resume was called before
        // invoke.
        if (state != 0) {
            if (state != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            // Resumed after the main-thread update finished.
            return result.getOrThrow()
        }
        result.getOrThrow()

        val title: String? = MediaHolder.mediaManager?.title
        // Each field is read through its own null-safe call, so a missing manager yields null,
        // false or zero for every value.
        val isPlaying = MediaHolder.mediaManager?.playbackState == 3

        val audioManager: AudioManager? = MediaHolder.mediaManager?.audioManager
        val isMusicActive = audioManager != null && audioManager.isMusicActive

        val progressFull: Long = MediaHolder.mediaManager?.progressFull ?: 0L
        val currentPosition: Long = MediaHolder.mediaManager?.currentPosition ?: 0L
        // For example, progressFull 180000 and currentPosition 45000 give 135000. With no manager
        // both values are 0, and so is the difference.
        val remaining = progressFull - currentPosition

        val description: String? = MediaHolder.mediaManager?.description
        val bitmap: Bitmap? = MediaHolder.mediaManager?.coverImageFromUri
        val mediaPkg: String? = MediaHolder.mediaManager?.mediaPkg
        val applicationIcon: Drawable?
        if (mediaPkg != null) {
            // A package that cannot be resolved throws; the exception is caught and the icon stays
            // null.
            applicationIcon = try {
                val packageManager: PackageManager? = MyAccesibilityService.context?.packageManager
                packageManager?.getApplicationIcon(mediaPkg)
            } catch (ex: Exception) {
                null
            }
        } else {
            applicationIcon = null
        }
        val isRotation = AppPrefs.isRotationEnabled(MyAccesibilityService.context)

        // The audio service is fetched once and kept in AudioManagerHolder for later runs. A
        // failed cast leaves it null, and the volume then falls back to 0.
        if (AudioManagerHolder.audioManager == null) {
            val context: Context? = MyAccesibilityService.context
            val systemService: Any? = context?.getSystemService("audio")
            AudioManagerHolder.audioManager = systemService as? AudioManager
        }

        val streamAudioManager: AudioManager? = AudioManagerHolder.audioManager
        val volume = streamAudioManager?.getStreamVolume(3) ?: 0
        val mediaUiUpdater: suspend CoroutineScope.() -> Any? = { updateMediaUi(isRotation, isMusicActive, isPlaying, volume, title, remaining, progressFull, currentPosition, description, bitmap, applicationIcon) }
        this.label = 1
        // Apply the collected state on the main thread; this lambda is resumed when it is done.
        val withContext = suspend {
            withContext(Dispatchers.Main, mediaUiUpdater as suspend CoroutineScope.() -> Any?)
        }.startCoroutineUninterceptedOrReturn(this)
        // The suspension marker is handed up unchanged. Otherwise the UI step finished inline, and
        // its value is the result.
        if (withContext === singletons) {
            return singletons
        }
        return withContext
    }
}
