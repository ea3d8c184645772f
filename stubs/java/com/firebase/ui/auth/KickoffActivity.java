package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the phone sign-in screen (see AuthUI): the person types the phone number. Without a
 * network it gives back error 10 (no network) at once; Back cancels.
 */
public class KickoffActivity extends Activity {
    private static final int NO_NETWORK = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            setResult(RESULT_CANCELED, new Intent().putExtra(IdpResponse.EXTRA_ERROR, NO_NETWORK));
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText phone = new EditText(this);
        phone.setHint("Phone number");
        layout.addView(phone);
        Button verify = new Button(this);
        verify.setText("Sign in");
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = phone.getText().toString().replaceAll("[\\s-]", "");
                if (!PhoneNumberUtils.isGlobalPhoneNumber(number)) {
                    phone.setError("Enter a phone number");
                    return;
                }
                // Returns the typed number as soon as it looks like a phone number, unlike
                // FirebaseUI, which first confirms it with a code sent by SMS.
                setResult(RESULT_OK, new Intent().putExtra(IdpResponse.EXTRA_PHONE, number));
                finish();
            }
        });
        layout.addView(verify);
        setContentView(layout);
    }
}
