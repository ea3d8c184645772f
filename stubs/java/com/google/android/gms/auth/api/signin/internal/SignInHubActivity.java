package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for Google's sign-in screen (see com.google.android.gms.auth.api.Auth): the person types
 * the account's email. Back cancels.
 */
public class SignInHubActivity extends Activity {
    public static final String EXTRA_EMAIL = "googleSignInAccount";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText email = new EditText(this);
        email.setHint("Email");
        layout.addView(email);
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = email.getText().toString().trim();
                if (!Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
                    email.setError("Enter an email");
                    return;
                }
                // Returns whatever well-formed email was typed, unlike Google's screen, which
                // returns an account the person picks or signs in to.
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_EMAIL, text));
                finish();
            }
        });
        layout.addView(signIn);
        setContentView(layout);
    }
}
