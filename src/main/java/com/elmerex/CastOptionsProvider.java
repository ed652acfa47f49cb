package com.elmerex;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.reactnative.googlecast.GoogleCastOptionsProvider;

/**
 * Provides the Google Cast SDK configuration used by RNGoogleCast.
 */
public class CastOptionsProvider extends GoogleCastOptionsProvider {
    
    /**
     * Saved cast sessions are not resumed, so each launch starts without reconnecting to an
     * earlier receiver session.
     */
    @Override
    public CastOptions getCastOptions(Context context) {
        // Return GoogleCast Options containing the appId of the CC Receiver.
        return new CastOptions.Builder()
            .setReceiverApplicationId(context.getString(R.string.ChromecastReceiverId))
                .setResumeSavedSession(false)
                .build();
        
    }
    
}
