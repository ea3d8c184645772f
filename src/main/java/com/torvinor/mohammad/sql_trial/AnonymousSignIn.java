/*
 * Signs the user in to Firebase Authentication as an anonymous user one second after signIn is
 * called, does nothing when a user is already signed in, and only logs whether the attempt
 * succeeded.
 */
package com.torvinor.mohammad.sql_trial;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

public class AnonymousSignIn {
    Activity activity;
    public AnonymousSignIn(Activity activity) {
        this.activity = activity;
    }

    public void signIn(){
        // The Handler binds to the calling thread's Looper, so signIn must run on a thread that
        // has one, such as the main thread; the delay is 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                signInAnonymously();
            }
        }, 1 * 1000);

    }

    private void signInAnonymously() {
        final FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        if (firebaseAuth.getCurrentUser() != null) {
            // already signed in
            return;
        }
        try {
            // Passing the activity ties the listener to its lifecycle, so the result is not
            // delivered after the activity stops.
            firebaseAuth.signInAnonymously().addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        Log.d("my", "signInAnonymously:success");

                    } else {
                        Log.w("my", "signInAnonymously:failure", task.getException());
                    }
                }
            });
        }catch (Exception e){e.printStackTrace();}
    }
}
