/*
 * Signs the user in with a phone number through the FirebaseUI sign-in screen, then records the
 * user in the Firebase Realtime Database under the users node. The click handler launches the
 * phone-only sign-in flow. onActivityResult sends a successful result to completeSignIn, which
 * stores the key in preferences and checks the user's node. That step ends the activity with
 * result 1, 2 or 3, the same codes the Google sign-in activity uses. The DbSchema objects come
 * from MainActivity and are changed in place.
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
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.data.model.User;
import com.google.android.gms.auth.api.Auth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.Arrays;

public class sign_in extends AppCompatActivity {
    /**
     * Static, so the users-node reference set by completeSignIn stays reachable after this
     * activity ends.
     */
    public static DatabaseReference userDbRef;
    SharedPreferences prefs;
    DbSchema userInfo;
    SharedPreferences.Editor prefsEditor;
    DbSchema.UserColumns userInfoKeys;

    /**
     * Called only on RESULT_OK. A null user leaves the shared userInfo fields as they were, and
     * the query then runs with whatever key they already hold.
     */
    private void completeSignIn(User response) {
        userDbRef = FirebaseDatabase.getInstance().getReference().child(userInfo.usersTable);
        Log.d("", "signInWithCredential:success");
        if (response != null) {
            userInfo.userName = response.getName();
            userInfo.userEmail = response.getEmail();
            // The phone number, not a uid, is used as the node key and saved in preferences under
            // the uid column name.
            userInfo.fallbackTable = response.getPhoneNumber();
            prefsEditor.putString(userInfoKeys.uidColumn, userInfo.fallbackTable).commit();
        }
        // Filtering by key with equalTo returns at most one child, and the listener fires once.
        userDbRef.orderByKey().equalTo(userInfo.fallbackTable).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Iterable<DataSnapshot> users = snapshot.getChildren();
                for (DataSnapshot user : users) {
                    if (user.getKey().equals(userInfo.fallbackTable)) {
                        // With a first date present, the result is 2 if a purchased field exists
                        // and 3 if it does not; the trade-info preference is set to "ok" only in
                        // the purchased case.
                        if (user.hasChild(userInfoKeys.firstDateColumn)) {
                            long firstDate = (Long) user.child(userInfoKeys.firstDateColumn).getValue();
                            prefsEditor.putLong("first_date", firstDate).commit();
                            if (user.hasChild(userInfoKeys.purchasedColumn)) {
                                prefsEditor.putString(userInfo.tradeInfoTable, "ok").commit();
                                setResult(2);
                            } else setResult(3);
                            finish();
                            return;
                        } else
                            try {
                                // First sign-in for this key: the server timestamp becomes the
                                // first date, and the activity finishes with result 1. If no child
                                // with this key is returned, no result is set and the activity
                                // stays open.
                                userDbRef.child(userInfo.fallbackTable).child(userInfoKeys.firstDateColumn).setValue(ServerValue.TIMESTAMP);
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
        // These writes run straight after the query is registered. The name field receives the
        // fallbackTable value (the phone number), and the email field receives userEmail.
        userDbRef.child(userInfo.fallbackTable).child(userInfoKeys.nameColumn).setValue(userInfo.fallbackTable);
        userDbRef.child(userInfo.fallbackTable).child(userInfoKeys.emailColumn).setValue(userInfo.userEmail);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1002 is the request code passed in onClick, so other results are ignored.
        if (requestCode == 1002) {
            IdpResponse response = IdpResponse.fromResultIntent(data);
            if (resultCode == (RESULT_OK)) {
                Auth.GoogleSignInApi.getSignInResultFromIntent(data);

                User user = response.getUser();
                response.getProviderType();
                completeSignIn(user);
                return;
            }
            // A null response, with no result data, ends handling without a message.
            if (response == null) {
                return;
            }
            // error codes: 10 = no network, 20 = unknown error
            if (response.getErrorCode() == 10) {
                Toast.makeText(this, "NO NETWORK", Toast.LENGTH_SHORT).show();
                return;
            }
            if (response.getErrorCode() == 20) {
                Toast.makeText(this, "UNKNOWN ERROR", Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }

    public void onClick(View v) {
        // The provider list holds only the phone provider, so FirebaseUI offers phone-number
        // sign-in alone.
        startActivityForResult(AuthUI.getInstance().createSignInIntentBuilder().setAvailableProviders(Arrays.asList(new AuthUI.IdpConfig.Builder("phone").build())).build(), 1002);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        userInfo = MainActivity.firebasePaths;
        userInfoKeys = MainActivity.firebaseKeys;
        prefsEditor = prefs.edit();

    }
}
