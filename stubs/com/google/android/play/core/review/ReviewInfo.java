// Stand-in for Play In-App Review (a store service that can't be had here): only the members the app calls.
package com.google.android.play.core.review;

/** The token of one review flow, handed out by requestReviewFlow and used by launchReviewFlow. */
public final class ReviewInfo
{
    ReviewInfo() { }
}
