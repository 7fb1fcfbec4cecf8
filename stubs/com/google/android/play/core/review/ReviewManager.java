// Stand-in for Play In-App Review (a store service that can't be had here): only the members the app calls.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

/** Requests and launches the store's in-app review flow. */
public interface ReviewManager
{
    Task<ReviewInfo> requestReviewFlow();

    Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo);
}
