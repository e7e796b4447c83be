package com.jalririo.dongshanriver.veiws;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * The entry point Glide's annotation processor would generate for Glide319Module. The processor is
 * not run, so this copy is kept by hand, like GlideRequest and GlideRequests.
 */
public final class GlideApp {
    private GlideApp() {
    }

    /**
     * The request manager comes from GeneratedRequestManagerFactory, so it is a GlideRequests.
     */
    @NonNull
    public static GlideRequests with(@NonNull Activity activity) {
        return (GlideRequests) Glide.with(activity);
    }
}
