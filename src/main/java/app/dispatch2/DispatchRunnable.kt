package app.dispatch2

import android.os.Trace
import android.view.View

import com.zentenix.notchscreenview.Models.NotificationData
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.google.android.material.sidesheet.SideSheetBehavior
import com.yandex.mobile.ads.impl.aj1
import com.yandex.mobile.ads.impl.fe0
import com.yandex.mobile.ads.impl.g52
import com.yandex.mobile.ads.impl.ha0
import com.yandex.mobile.ads.impl.jv2
import com.yandex.mobile.ads.impl.kn1
import com.yandex.mobile.ads.impl.l02
import com.yandex.mobile.ads.impl.la0
import com.yandex.mobile.ads.impl.lf_2
import com.yandex.mobile.ads.impl.ly
import com.yandex.mobile.ads.impl.n02
import com.yandex.mobile.ads.impl.na0
import com.yandex.mobile.ads.impl.o52
import com.yandex.mobile.ads.impl.p43
import com.yandex.mobile.ads.impl.pa3
import com.yandex.mobile.ads.impl.pg
import com.yandex.mobile.ads.impl.pi2
import com.yandex.mobile.ads.impl.qg
import com.yandex.mobile.ads.impl.t62
import com.yandex.mobile.ads.impl.u11
import com.yandex.mobile.ads.impl.v32
import com.yandex.mobile.ads.impl.x52
import com.yandex.mobile.ads.impl.x80
import com.yandex.mobile.ads.impl.zi1

import kotlin.jvm.internal.Ref

import coroutines.CoroutineHelper

import app.notch.NotchViewHolder
import notch.HideRunnable

import dispatch.DelayedFlagCoroutine
import dispatch.RemovalTask
import dispatch.ShowCallContinuation
import dispatch.WeatherFetchJob

import adcallbacks.AdCallback
import emoji.FontMetadataLoader
import hostview.NodeEntry
import hostview.SemanticsSnapshot
import listutil.ListUtils
import richtext.RichText
import semantics.SemanticKeys
import sheets.SettlingTracker
import taskstate.JobState
import typeface.TypefaceFactory
import util.Helpers

/**
 * Runs one of many fixed actions chosen by taskId, so a single Runnable type can carry every
 * posted task. The payload must have the type that the chosen branch casts it to. A wrong type or
 * a null payload fails the cast when the task runs, not when it is posted.
 */
class DispatchRunnable(@JvmField val payload: Any?, @JvmField val taskId: Int) : Runnable {

    override fun run() {
        when (taskId) {

            0 -> {
                fe0.b(payload as Ref.ObjectRef<*>)
            }

            1 -> {
                g52.a(payload as g52)
            }

            2 -> {
                (payload as jv2).a()
            }

            3 -> {
                kn1.a(payload as ly)
            }

            4 -> {
                kn1.a(payload as kn1)
            }

            5 -> {
                l02.a(payload as n02)
            }

            6 -> {
                (payload as la0).a()
            }

            7 -> {
                lf_2.a(payload as AdCallback)
            }

            8 -> {
                na0.a(payload as ha0)
            }

            9 -> {
                o52.a(payload as o52)
            }

            10 -> {
                p43.a(payload as p43)
            }

            11 -> {
                pa3.a(payload as pa3)
            }

            12 -> {
                (payload as pi2).b()
            }

            13 -> {
                qg.a(payload as pg)
            }

            14 -> {
                t62.a(payload as t62)
            }

            15 -> {
                u11.a(payload as u11)
            }

            16 -> {
                v32.a(payload as v32)
            }

            17 -> {
                x52.a(payload as x52)
            }

            18 -> {
                (payload as x80).d()
            }

            19 -> {
                zi1.a(payload as aj1)
            }

            20 -> {
                val fontRequestEmojiCompatConfig = payload as FontMetadataLoader

                // With no callback, the font is not fetched and cleanUp does not run.
                synchronized(fontRequestEmojiCompatConfig.lock) {
                    if (fontRequestEmojiCompatConfig.callback == null) {
                        return
                    }
                }

                try {
                    val fontFamilyResult = fontRequestEmojiCompatConfig.retrieveFontInfo()

                    val retrieveFontInfo = fontFamilyResult.resultCode

                    if (retrieveFontInfo == 2) {
                        synchronized(fontRequestEmojiCompatConfig.lock) {}
                    }
                    // Any non-zero result code goes through the catch below, which reports failure
                    // and cleans up.
                    if (retrieveFontInfo != 0) {
                        throw RuntimeException("fetchFonts result is not OK. ($retrieveFontInfo)")
                    }

                    val metadata = try {
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        val context = fontRequestEmojiCompatConfig.context
                        val fonts = arrayOf(fontFamilyResult)
                        android.support.v4.media.session.f_2.w("TypefaceCompat.createFromFontInfo")
                        val buildTypeface = try {
                            TypefaceFactory.impl.createFromFonts(context, fonts, 0)
                        } finally {
                            Trace.endSection()
                        }

                        val buffer = com.bumptech.glide.d_2.F(fontRequestEmojiCompatConfig.context, fontFamilyResult.uri)
                        // A missing buffer or typeface is treated as a failure rather than
                        // building partial metadata.
                        if (buffer == null || buildTypeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }

                        try {
                            Trace.beginSection("EmojiCompat.MetadataRepo.create")
                            androidx.appcompat.view.f_2(buildTypeface, Helpers.readMetadataList(buffer))
                        } finally {
                            Trace.endSection()
                        }
                    } finally {
                        Trace.endSection()
                    }

                    // The callback is read again under the lock, and the ?. call skips it if it
                    // has been cleared since the first check.
                    synchronized(fontRequestEmojiCompatConfig.lock) {
                        fontRequestEmojiCompatConfig.callback?.onLoaded(metadata)
                    }

                    // cleanUp runs on both the success and the failure path.
                    fontRequestEmojiCompatConfig.cleanUp()
                } catch (t: Throwable) {
                    synchronized(fontRequestEmojiCompatConfig.lock) {
                        fontRequestEmojiCompatConfig.callback?.onFailed(t)
                    }
                    fontRequestEmojiCompatConfig.cleanUp()
                }
            }

            21 -> {
                val sideSheetImpl = payload as SettlingTracker
                // Cleared first so that another settle step can be posted while this one runs.
                sideSheetImpl.settlingPosted = false

                val sheetBehavior = sideSheetImpl.behavior as SideSheetBehavior<*>

                val dragHelper = sheetBehavior.j

                // While the drag helper still reports progress, settling continues toward the same
                // target.
                if (dragHelper != null && dragHelper.h()) {
                    val targetState = sideSheetImpl.targetState
                    sideSheetImpl.continueSettling(targetState)
                }
                else if (sheetBehavior.i == SideSheetBehavior.STATE_SETTLING) {
                    val targetState = sideSheetImpl.targetState
                    sheetBehavior.x(targetState)
                }
            }

            22 -> {
                val helper = payload as CoroutineHelper
                val enabled = helper.isEnabled()
                val rn = helper.previousSnapshots
                val sandbox = helper.view

                if (enabled) {
                    sandbox.measureAndLayout(true)
                    // Added and removed nodes are compared against previousRootSnapshot, so both
                    // calls must run before it is replaced below.
                    helper.syncAdded(sandbox.semanticsOwner.unmergedRootNode(), helper.previousRootSnapshot)
                    helper.syncRemoved(sandbox.semanticsOwner.unmergedRootNode(), helper.previousRootSnapshot)

                    // Walk the occupied slots of the node map: each metadata long holds eight slot bytes,
                    // a byte below 0x80 marks a full slot
                    val currentNodes = helper.currentSemanticsNodes()
                    val currentKeys = currentNodes.keys
                    val currentMetadata = currentNodes.metadata
                    val lastGroup = currentMetadata.size - 2
                    if (lastGroup >= 0) {
                        var group = 0
                        while (true) {
                            var slots = currentMetadata[group]
                            // Skips a group only when every one of its eight bytes has the high
                            // bit set and bit 0 clear. A group holding any byte below 0x80 is
                            // scanned slot by slot.
                            if (((slots.inv() shl 7) and slots and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                                // Every group before lastGroup scans 8 slots and lastGroup scans
                                // 7. With lastGroup = 3, groups 0 to 2 give 8 and group 3 gives 8
                                // - 1 = 7. lastGroup is size - 2, so the final metadata long is
                                // never read.
                                val slotCount = 8 - ((group - lastGroup).inv() ushr 31)
                                for (slot in 0 until slotCount) {
                                    if ((slots and 0xffL) < 128L) {
                                        // The key index is group * 8 + slot, so group 2, slot 5
                                        // reads key 21.
                                        val id = currentKeys[(group shl 3) + slot]
                                        val previousSnapshot = rn.get(id) as SemanticsSnapshot?
                                        val currentSnapshot = currentNodes.get(id) as NodeEntry?
                                        val currentSemanticsNode = currentSnapshot?.node
                                        // Every key found in the map must have a node, and a
                                        // missing one ends the update with an exception.
                                        if (currentSemanticsNode == null) {
                                            Helpers.throwIllegalState("no value for specified key")
                                            throw NullPointerException()
                                        }
                                        val nodeId = currentSemanticsNode.id
                                        val config = currentSemanticsNode.config
                                        val props = config.props
                                        // Without an earlier snapshot there is nothing to compare
                                        // against, so any text the node holds is reported.
                                        if (previousSnapshot == null) {
                                            for (entry in config) {
                                                val key = entry.key
                                                val textKey = SemanticKeys.text
                                                if (key == textKey) {
                                                    val list = props[textKey] as List<*>?
                                                    helper.sendTextChanged(
                                                        nodeId,
                                                        (if (list != null) ListUtils.firstItem(list) as RichText? else null).toString()
                                                    )
                                                }
                                            }
                                        } else {
                                            for (entry in config) {
                                                val key = entry.key
                                                val textKey = SemanticKeys.text
                                                if (key == textKey) {
                                                    val previousList = previousSnapshot.config.props[textKey] as List<*>?
                                                    val previousText = if (previousList != null) ListUtils.firstItem(previousList) as RichText? else null
                                                    val currentList = props[textKey] as List<*>?
                                                    val currentText = if (currentList != null) ListUtils.firstItem(currentList) as RichText? else null
                                                    // Only the first text item is compared, and an event
                                                    // is sent only when it differs from the stored one.
                                                    if (previousText != currentText) {
                                                        helper.sendTextChanged(nodeId, currentText.toString())
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Shifts the next slot's byte into the low eight bits.
                                    slots = slots shr 8
                                }
                                // Only the last group scans fewer than eight slots, so a short
                                // count ends the walk.
                                if (slotCount != 8) {
                                    break
                                }
                            }
                            if (group == lastGroup) {
                                break
                            }
                            group++
                        }
                    }
                    // The snapshots are rebuilt from scratch, so nodes that are gone now are
                    // dropped before the next diff.
                    rn.clear()

                    // Store a snapshot of every current node
                    val latestNodes = helper.currentSemanticsNodes()
                    val latestKeys = latestNodes.keys
                    val latestValues = latestNodes.values
                    val latestMetadata = latestNodes.metadata
                    val lastLatestGroup = latestMetadata.size - 2
                    if (lastLatestGroup >= 0) {
                        var group = 0
                        while (true) {
                            var slots = latestMetadata[group]
                            if (((slots.inv() shl 7) and slots and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                                val slotCount = 8 - ((group - lastLatestGroup).inv() ushr 31)
                                for (slot in 0 until slotCount) {
                                    if ((slots and 0xffL) < 128L) {
                                        val index = (group shl 3) + slot
                                        val id = latestKeys[index]
                                        val latestInfo = latestValues[index] as NodeEntry
                                        rn.set(id, SemanticsSnapshot(latestInfo.node, helper.currentSemanticsNodes()))
                                    }
                                    slots = slots shr 8
                                }
                                if (slotCount != 8) {
                                    break
                                }
                            }
                            if (group == lastLatestGroup) {
                                break
                            }
                            group++
                        }
                    }

                    // Update the cache for later diffs
                    helper.previousRootSnapshot = SemanticsSnapshot(sandbox.semanticsOwner.unmergedRootNode(), helper.currentSemanticsNodes())
                    // Cleared only on the enabled path; when disabled, the flag and the cached
                    // snapshots stay as they were.
                    helper.hasPendingChanges = false
                }
            }

            // The same duration string goes to all four views, and views that are null are
            // skipped.
            23 -> {
                val textView = NotchViewHolder.otherCallBigDurationText
                val s = payload as String
                textView?.text = s

                NotchViewHolder.callDuration?.text = s
                NotchViewHolder.bigCallDuration?.text = s
                NotchViewHolder.otherCallDurationText?.text = s
            }

            24 -> {
                (payload as HideRunnable).run()
            }

            25 -> {
                val notificationList = payload as List<*>
                // The changed range covers the whole list, so an empty list notifies zero items.
                MyAccesibilityService.notifPagerAdapter?.notifyItemRangeChanged(0, notificationList.size)
            }

            26 -> {
                val notificationData = payload as NotificationData
                // Exceptions are swallowed, so the arrow keeps whatever visibility it had before.
                try {
                    val notificationTextView = NotchViewHolder.notifText

                    val textLayout = notificationTextView?.layout

                    if (textLayout != null) {
                        val lineCount = textLayout.lineCount
                        var hasEllipsis = false

                        if (lineCount > 0) {
                            val lastLineIndex = lineCount - 1
                            if (textLayout.getEllipsisCount(lastLineIndex) > 0) {
                                hasEllipsis = true
                            }
                        }

                        // The arrow shows when there is expanded content, more than two lines, or
                        // an ellipsized last line.
                        if (notificationData.expandedContent() != null || lineCount > 2 || hasEllipsis) {
                            NotchViewHolder.arrowLayout?.visibility = View.VISIBLE
                        } else {
                            NotchViewHolder.arrowLayout?.visibility = View.GONE
                        }
                    } else {
                        // Without a layout the text cannot be measured, so the arrow is hidden.
                        NotchViewHolder.arrowLayout?.visibility = View.GONE
                    }
                } catch (_: Exception) {
                }
            }

            27 -> {
                val removeDispatch = payload as RemovalTask
                val job = removeDispatch.job
                if (job != null) {
                    val taskState = job.target as JobState
                    // A job is cancelled only when it has neither been cancelled nor finished.
                    if (!taskState.cancelled && !taskState.finished) {
                        job.cancel()
                    }
                }
                // Cleared whether or not a job existed, so this removal task is no longer marked
                // pending.
                removeDispatch.pendingRunnable = null
            }

            28 -> {
                (payload as WeatherFetchJob).fetch()
            }

            else -> {
                // Every taskId outside 0 to 28 lands here, so the payload must be a
                // DelayedFlagCoroutine.
                val delayedFlagCoroutine = payload as DelayedFlagCoroutine
                delayedFlagCoroutine.callState.queue.enqueue(ShowCallContinuation(delayedFlagCoroutine.callState, 3))
            }
        }
    }
}
