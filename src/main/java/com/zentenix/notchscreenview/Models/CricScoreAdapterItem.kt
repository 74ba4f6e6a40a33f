/*
 * Models the rows of a cricket score list: a live fixture that builds its own display text, and an
 * upcoming fixture holding only its fixture, start time and skip flag. Each LiveFixtures text
 * method picks a value from the stored fixture or match summary and hands it, with the caller's
 * Context, to LocalizedText or ScoreTextFormatter.
 */
package com.zentenix.notchscreenview.Models

import android.content.Context

import com.zentenix.notchscreenview.R

import localization.LocalizedText
import scoreformat.ScoreTextFormatter

sealed class CricScoreAdapterItem {
    data class LiveFixtures(
        val fixture: LiveScoreCricDataModels.Fixture = LiveScoreCricDataModels.Fixture(),
        val isMatchInNotch: Boolean = false,
        val matchSummary: LiveScoreCricDataModels.MatchSummary = LiveScoreCricDataModels.MatchSummary(),
        val isMatchSkipped: Boolean = false,
        val isSuperOver: Boolean = false,
        val isSuperOverNumber: String = "",
        val isTest: Boolean = false,
        val isDelayed: Boolean = false,
        val isTossDone: Boolean = false,
    ) : CricScoreAdapterItem() {
        /**
         * Shows team A's score after a leading space; unlike the other three text methods it goes
         * through resolveLabel instead of resolveText.
         */
        fun battingText(context: Context): String {
            return " ${
                LocalizedText.resolveLabel(
                    if (isDelayed && !isTossDone) {
                        R.string.bat.toString()
                    } else {
                        fixture.teamA.score
                    }, context
                )
            }"
        }

        fun yetToBatText(context: Context): String {
            return LocalizedText.resolveText(
                if (isDelayed && !isTossDone) {
                    // On a delayed match before the toss, the bat and yet_to resource ids stand in
                    // for score and overs, for team A here and team B below.
                    R.string.yet_to.toString()
                } else {
                    fixture.teamA.overs
                }, context
            )
        }

        fun bowlingText(context: Context): String {
            return LocalizedText.resolveText(
                if (isDelayed && !isTossDone) {
                    R.string.bat.toString()
                } else {
                    fixture.teamB.score
                }, context
            )
        }

        fun yetToBowlText(context: Context): String {
            return LocalizedText.resolveText(
                if (isDelayed && !isTossDone) {
                    R.string.yet_to.toString()
                } else {
                    fixture.teamB.overs
                }, context
            )
        }

        fun summaryText(context: Context): CharSequence {
            // A blank or non-numeric target or total becomes null, which keeps the chase line from
            // showing.
            val firstTarget = matchSummary.target.toIntOrNull()
            val battingTotal = matchSummary.total.toIntOrNull()
            // A delay outranks every other state, so a delayed chase or super over still reads as
            // match delayed.
            return if (isDelayed) {
                ScoreTextFormatter.getText(
                    context,
                    R.string.match_delayed
                )
            } else {
                // Example: isChasing with target "150" and total "120" takes this branch; a total
                // of "0" falls through to the super over, run rate or status text.
                if (matchSummary.isChasing && firstTarget != null && battingTotal != null && battingTotal > 0 && firstTarget > 0) {
                    ScoreTextFormatter.formatChase(
                        context,
                        firstTarget,
                        battingTotal,
                        this.isSuperOver,
                        matchSummary.ballsLeft,
                        true
                    )
                } else {
                    // Checked only after the chase test fails, and returns at once, skipping the
                    // run rate and status.
                    if (isSuperOver) {
                        return ScoreTextFormatter.formatSuperOver(
                            "Super Over" + isSuperOverNumber,
                            context,
                        )
                    }

                    // The run rate is shown when it is not blank; otherwise the status text is
                    // shown.
                    if (!matchSummary.currentRunRate.isBlank()) {
                        "CRR : " + matchSummary.currentRunRate
                    } else {
                        ScoreTextFormatter.formatStatus(
                            context,
                            matchSummary.status,
                            matchSummary.statusDetail,
                            false
                        )
                    }
                }
            }
        }
    }

    data class UpcomingFixtures(
        val fixture: LiveScoreCricDataModels.Fixture = LiveScoreCricDataModels.Fixture(),
        val startTime: String = "",
        val isMatchSkipped: Boolean = false,
    ) : CricScoreAdapterItem()
}
