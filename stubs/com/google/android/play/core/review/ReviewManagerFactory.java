// Stand-in for Play In-App Review (a store service that can't be had here): only the members the app calls.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Gives the review manager. As the store does, the request succeeds and launching the flow
 * completes; whether the user wrote a review is never told to the app.
 */
public final class ReviewManagerFactory
{
    private ReviewManagerFactory() { }

    public static ReviewManager create(Context context)
    {
        return new ReviewManager()
        {
            @Override
            public Task<ReviewInfo> requestReviewFlow()
            {
                return Tasks.forResult(new ReviewInfo());
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo)
            {
                return Tasks.forResult(null);
            }
        };
    }
}
