package calltext

import app.keywords.KeywordMatcher

/** Reads the labels of a call notification's buttons. */
object CallTextMatcher {
    fun isAnswerText(text: String?): Boolean =
        KeywordMatcher.isAnswerLabel(text) || KeywordMatcher.isAnswerCallLabel(text) || KeywordMatcher.isVideoCallLabel(text)

    fun isDeclineText(text: String?): Boolean =
        KeywordMatcher.isRejectCall(text) || KeywordMatcher.isHangUpText(text) || KeywordMatcher.isWickedLabel(text)
}
