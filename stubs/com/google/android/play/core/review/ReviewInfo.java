// Stand-in for Play Core in-app review (com.google.android.play:review): the token of a requested review
// flow. No Play Store here, so none is ever handed out by ReviewManager.requestReviewFlow.
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {}
}
