/*
 * Exercises the Google, phone and anonymous sign-in paths of log_in, sign_in and AnonymousSignIn.
 * Each sign-in screen starts a sign-in activity for a result. The helpers build that activity from
 * the recorded intent, type into its first field, then tap its button or press Back, and hand its
 * result back to the screen. The checks read the result code the screen sets, the latest toast,
 * the current FirebaseAuth user and the users records in the database. Before each test the user
 * is cleared and the database emptied, so no test sees another's users.
 */
package com.torvinor.mohammad.sql_trial;

import static com.torvinor.mohammad.sql_trial.AppTestSupport.idle;
import static com.torvinor.mohammad.sql_trial.AppTestSupport.startMain;
import static com.torvinor.mohammad.sql_trial.AppTestSupport.cloudValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.firebase.ui.auth.KickoffActivity;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void signedOutWithAnEmptyCloud() throws Exception {
        // Clears the private currentUser field by reflection, so this setup depends on that
        // field's name in FirebaseAuth.
        java.lang.reflect.Field user = FirebaseAuth.class.getDeclaredField("currentUser");
        user.setAccessible(true);
        user.set(FirebaseAuth.getInstance(), null);
        FirebaseDatabase.getInstance().getReference().setValue(null);
    }

    /** Starts the sign-in screen that from asked for, types the email or number and signs in. */
    private static void signInOnStandIn(Activity from, Class<? extends Activity> screen, String typed, boolean back) {
        // Takes, and removes from the queue, the intent the screen started for a result; request
        // is null if none was started.
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        Activity standIn = Robolectric.buildActivity(screen, new Intent(request.intent)).setup().get();
        // The activity may already be finishing from onCreate, as KickoffActivity is without a
        // network; then nothing is typed and its result is passed on as it is.
        if (!standIn.isFinishing()) {
            // Relies on the root being a LinearLayout with the field first and the button second.
            LinearLayout layout = (LinearLayout) ((ViewGroup) standIn.findViewById(android.R.id.content)).getChildAt(0);
            ((EditText) layout.getChildAt(0)).setText(typed);
            // Back finishes with RESULT_CANCELED and no result intent.
            if (back) standIn.onBackPressed();
            else ((Button) layout.getChildAt(1)).performClick();
        }
        // Delivers the sign-in activity's result to the screen's onActivityResult, then idles so
        // work the screen posted has run.
        shadowOf(from).receiveResult(request.intent, shadowOf(standIn).getResultCode(), shadowOf(standIn).getResultIntent());
        idle();
    }

    /** Opens a sign-in screen from the main screen and taps its sign-in button. */
    private static <T extends Activity> T openSignIn(MainActivity main, int mainButton, Class<T> type, int signInButton) {
        main.findViewById(mainButton).performClick();
        T screen = AppTestSupport.nextScreen(main, type);
        screen.findViewById(signInButton).performClick();
        return screen;
    }

    private static log_in googleSignIn(MainActivity main, String email) {
        log_in screen = openSignIn(main, R.id.googleSignInBtn, log_in.class, R.id.sign_in_button);
        signInOnStandIn(screen, SignInHubActivity.class, email, false);
        return screen;
    }

    @Test
    public void googleSignInRecordsTheUserAndReportsWhatTheRecordHolds() {
        MainActivity main = startMain("10", "24");
        // A first sign-in returns result code 1, finishes log_in and writes name (the part before
        // @, here alice), email and first_date under users/uid.
        log_in first = googleSignIn(main, "alice@example.com");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(1, shadowOf(first).getResultCode());
        assertTrue(first.isFinishing());
        assertEquals("alice", cloudValue("users/" + uid + "/name"));
        assertEquals("alice@example.com", cloudValue("users/" + uid + "/email"));
        long firstDate = (Long) cloudValue("users/" + uid + "/first_date");

        // Signing in again with the same account returns 3 and copies the stored first_date into
        // the default preferences.
        log_in again = googleSignIn(main, "alice@example.com");
        assertEquals(3, shadowOf(again).getResultCode());
        assertEquals(firstDate, PreferenceManager.getDefaultSharedPreferences(main).getLong("first_date", 0));

        // Once the record has purchased set to true, sign-in returns 2 and stores ok under the key
        // named by firebasePaths.tradeInfoTable.
        FirebaseDatabase.getInstance().getReference().child("users").child(uid).child("purchased").setValue(true);
        log_in purchased = googleSignIn(main, "alice@example.com");
        assertEquals(2, shadowOf(purchased).getResultCode());
        assertEquals("ok", PreferenceManager.getDefaultSharedPreferences(main).getString(MainActivity.firebasePaths.tradeInfoTable, null));
    }

    @Test
    public void cancelledGoogleSignInToastsItsCodeAndBackCancels() {
        MainActivity main = startMain("10", "24");
        log_in screen = openSignIn(main, R.id.googleSignInBtn, log_in.class, R.id.sign_in_button);
        // Back on the Google screen gives status 12501, which the toast shows after its text.
        signInOnStandIn(screen, SignInHubActivity.class, "", true);
        assertEquals("Sign in Problem12501", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Back on log_in itself cancels and finishes the screen.
        screen.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void phoneSignInRecordsTheUserUnderTheNumber() {
        MainActivity main = startMain("10", "24");
        sign_in screen = openSignIn(main, R.id.phoneSignInBtn, sign_in.class, R.id.phone_sign_in_button);
        // Spaces are stripped before the number comes back, so the record sits under
        // users/+201001234567, and its name is the number, as a phone sign-in gives no name.
        signInOnStandIn(screen, KickoffActivity.class, "+20 100 123 4567", false);
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals("+201001234567", cloudValue("users/+201001234567/name"));
        assertNotNull(cloudValue("users/+201001234567/first_date"));
    }

    @Test
    public void phoneSignInWithoutNetworkToastsNoNetwork() {
        MainActivity main = startMain("10", "24");
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, KickoffActivity finishes at once with error 10, which sign_in
        // shows as NO NETWORK.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        sign_in screen = openSignIn(main, R.id.phoneSignInBtn, sign_in.class, R.id.phone_sign_in_button);
        // peek leaves the request queued for signInOnStandIn to take.
        Intent request = shadowOf(screen).peekNextStartedActivityForResult().intent;
        signInOnStandIn(screen, KickoffActivity.class, "", true);
        assertEquals("NO NETWORK", ShadowToast.getTextOfLatestToast());
        assertEquals("com.firebase.ui.auth.SIGN_IN", request.getAction());
    }

    @Test
    public void signsInAnonymouslyASecondAfterStartUnlessSignedIn() {
        MainActivity main = startMain("10", "24");
        // The anonymous sign-in runs only once the looper's clock has moved a second, and the user
        // it makes has no email.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        FirebaseUser anonymous = FirebaseAuth.getInstance().getCurrentUser();
        assertNotNull(anonymous);
        assertNull(anonymous.getEmail());
        // A further signIn while a user is present keeps the same uid, so no new anonymous user is
        // made.
        new AnonymousSignIn(main).signIn();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(anonymous.getUid(), FirebaseAuth.getInstance().getCurrentUser().getUid());
    }
}
