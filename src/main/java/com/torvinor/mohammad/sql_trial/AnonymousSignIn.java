package com.torvinor.mohammad.sql_trial;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.c.b;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Wraps a delayed anonymous Firebase sign-in attempt made for the given activity.
 */
public class AnonymousSignIn {
    Activity activity;
    public AnonymousSignIn(Activity activity) {
        this.activity = activity;
    }

    /**
     * Waits one second (1 * 1000 ms) before trying. The Handler is bound to the calling thread's
     * Looper, so signIn() must be called from a thread that has one.
     */
    public void signIn(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                signInAnonymously();
            }
        }, 1 * 1000);

    }

    private void signInAnonymously() {
        final FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        if (firebaseAuth.a() != null) {
            // already signed in
            return;
        }
        // Any exception raised while starting the attempt is only printed, so signIn() never
        // reports failure to its caller.
        try {
            firebaseAuth.c().a(activity, new b<com.google.firebase.auth.c>() {
                @Override
                public void a(com.google.android.gms.c.f<com.google.firebase.auth.c> task) {
                    if (task.a()) {
                        Log.d("my", "signInAnonymously:success");

                    } else {
                        Log.w("my", "signInAnonymously:failure", task.c());
                    }
                }
            });
        }catch (Exception e){e.printStackTrace();}
    }
}
