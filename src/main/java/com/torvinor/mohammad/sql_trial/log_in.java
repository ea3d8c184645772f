/*
 * Signs the user in with a Google account through Firebase Authentication and then records the
 * user under a users node in the Firebase Realtime Database. A button click launches the Google
 * sign-in screen. Its result comes back through onActivityResult and handleSignInResult, and
 * firebaseAuthWithGoogle then swaps the Google ID token for a Firebase credential. On success the
 * Firebase uid is stored in shared preferences and the user's node is queried. The activity
 * finishes with result 1, 2 or 3, depending on whether a first-date field and a purchased field
 * exist; the back button returns RESULT_CANCELED. The DbSchema objects are shared with
 * MainActivity and are changed in place.
 */
package com.torvinor.mohammad.sql_trial;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.torvinor.mohammad.sql_trial.model.DbSchema;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

public class log_in extends AppCompatActivity implements View.OnClickListener {

    /**
     * This is the same instance as MainActivity.firebasePaths, so the user name, email and
     * fallbackTable written here can be seen through MainActivity as well.
     */
    DbSchema userInfo;
    GoogleApiClient googleApiClient;
    DbSchema.UserColumns userInfoKeys;
    SharedPreferences prefs;
    /**
     * Each write below calls commit, which saves synchronously before the next step runs.
     */
    SharedPreferences.Editor prefsEditor;
    private String logTag;
    private DatabaseReference databaseRef;
    private FirebaseAuth firebaseAuth;
    /**
     * onActivityResult compares against this value to pick out the Google sign-in result.
     */
    private int signInRequestCode = 1001;
    public static final String[] noValue = {
            null
    };

    /**
     * Runs only after a successful Google sign-in, and relies on the account carrying an ID token,
     * which onCreate asks for with requestIdToken.
     */
    private void firebaseAuthWithGoogle(final GoogleSignInAccount account) {
        Log.d(logTag, "firebaseAuthWithGoogle:" + account.getId());
        AuthCredential credential = null;
        try {
            // The second argument is the access token, which is not needed when an ID token is
            // supplied.
            credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            databaseRef = FirebaseDatabase.getInstance().getReference();
                            Log.d(logTag, "signInWithCredential:success");
                            FirebaseUser user = firebaseAuth.getCurrentUser();
                            if (user != null) {
                                userInfo.userName = user.getDisplayName();
                                userInfo.userEmail = user.getEmail();
                                // The Firebase uid becomes the key of the user's node under
                                // usersTable and is also saved in preferences under the uid column
                                // name.
                                userInfo.fallbackTable = user.getUid();
                                prefsEditor.putString(userInfoKeys.uidColumn, userInfo.fallbackTable).commit();
                            }

                            // Filtering by key with equalTo returns at most the one child whose
                            // key is the uid, and the single-value listener fires only once.
                            databaseRef.child(userInfo.usersTable).orderByKey().equalTo(userInfo.fallbackTable).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot snapshot) {
                                    Iterable<DataSnapshot> users = snapshot.getChildren();
                                    for (DataSnapshot user : users) {
                                        if (user.getKey().equals(userInfo.fallbackTable)) {
                                            // A stored first date means an earlier sign-in reached
                                            // the write below; the date is copied to preferences,
                                            // and the result is 2 if a purchased field exists or 3
                                            // if it does not.
                                            if (user.hasChild(userInfoKeys.firstDateColumn)) {
                                                // The cast assumes the field holds a number, which
                                                // is how the server timestamp written below is read
                                                // back.
                                                long firstDate = (Long) user.child(userInfoKeys.firstDateColumn).getValue();
                                                prefsEditor.putLong("first_date", firstDate).commit();
                                                if (user.hasChild(userInfoKeys.purchasedColumn)) {
                                                    // The preference key is the tradeInfoTable name, and
                                                    // the stored value "ok" marks the purchase locally.
                                                    prefsEditor.putString(userInfo.tradeInfoTable,"ok").commit();
                                                    setResult(2);
                                                }
                                                else setResult(3);
                                                finish();
                                                // Returning skips the rest of the loop once the
                                                // activity has been told to finish.
                                                return;
                                            }
                                            else
                                                try {
                                                    // First sign-in for this node: the server sets the
                                                    // time itself, and the activity finishes with result
                                                    // 1. If the query returns no child with the uid as
                                                    // its key, this loop sets no result and does not
                                                    // finish.
                                                    databaseRef.child(userInfo.usersTable).child(userInfo.fallbackTable).child(userInfoKeys.firstDateColumn).setValue(ServerValue.TIMESTAMP);
                                                    setResult(1);
                                                    finish();

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError error) {

                                }
                            });
                            // These writes are issued right after the listener is registered, not
                            // after its callback runs, so name and email are stored whether or not
                            // the query finds the node.
                            databaseRef.child(userInfo.usersTable).child(userInfo.fallbackTable).child(userInfoKeys.nameColumn).setValue(userInfo.userName);
                            databaseRef.child(userInfo.usersTable).child(userInfo.fallbackTable).child(userInfoKeys.emailColumn).setValue(userInfo.userEmail);


                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w(logTag, "signInWithCredential:failure", task.getException());
                            Toast.makeText(log_in.this, "Task Failure", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Only a successful result goes on to the Firebase step; any other result shows a toast with
     * the numeric status code.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(logTag, "handleSignInResult:" + result.isSuccess());
        result.getStatus();
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            firebaseAuthWithGoogle(acct);
        } else {
            Toast.makeText(log_in.this, "Sign in Problem" + result.getStatus().getStatusCode(), Toast.LENGTH_SHORT).show();
        }
    }

    private void startGoogleSignIn() {
        // The intent comes from the client built in onCreate, and its result arrives in
        // onActivityResult tagged with signInRequestCode.
        startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), signInRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == signInRequestCode) {
            GoogleSignInResult result =
                    Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);

        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_CANCELED lets the caller tell a backed-out sign-in apart from the result codes 1,
        // 2 and 3.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_in_button:
                startGoogleSignIn();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_in);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Both schema objects come from static fields of MainActivity, so they must be set before
        // this activity is created.
        userInfo = MainActivity.firebasePaths;
        userInfoKeys = MainActivity.firebaseKeys;
        prefsEditor = prefs.edit();
        firebaseAuth = FirebaseAuth.getInstance();

        // requestIdToken with the web client id is what makes getIdToken return a token for the
        // Firebase credential exchange, and requestEmail adds the email to the account.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {

                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        findViewById(R.id.sign_in_button).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        firebaseAuth.getCurrentUser();
    }
}
