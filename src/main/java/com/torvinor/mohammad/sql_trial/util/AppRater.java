/*
 * Counts app launches in the "apprater" shared preferences and shows a rating dialog once there
 * have been at least 10 launches and three days have passed since the first. maybeShowRatePrompt
 * passes its own editor to showRatePrompt, so the buttons write to the same file: rating or
 * declining sets "dontshowagain", which makes later calls return at once, while "Remind me later"
 * clears the file.
 */
package com.torvinor.mohammad.sql_trial.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvinor.mohammad.sql_trial.BuildConfig;
import com.torvinor.mohammad.sql_trial.R;

public class AppRater {
    public static void maybeShowRatePrompt(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("apprater", 0);
        if (prefs.getBoolean("dontshowagain", false)) { return ; }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // A stored 0 means no first-launch time exists yet, so the current time is saved once and
        // kept until the preferences are cleared.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least n days/n installs before opening
        if (launch_count >= 10) {
            // 3 * 86400000 ms is three days; with a first launch at time T the prompt can appear
            // from T + 259200000 ms, and only once launch_count has reached 10.
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (3 * 86400000L)) {
                showRatePrompt(context, editor);
            }
        }

        // dialog.show does not block, so this commit saves the new count and date before any
        // button is pressed; the handlers later commit again through the same editor.
        editor.commit();
    }

    /**
     * With a null editor the buttons still dismiss the dialog or open the link but save no choice.
     */
    public static void showRatePrompt(Context context, final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(context);
        dialog.setTitle("Rate Drug Dosage");

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(context);
        tv.setText("If you enjoy using Drug Dosage, please take a moment to rate it. Thanks for your support!");
        tv.setWidth(240);
        tv.setPadding(4, 0, 4, 10);
        ll.addView(tv);

        Button b1 = new Button(context);
        b1.setText("Rate Drug Dosage");
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }

                // "full" builds open the invitation_deep_link resource; every other flavor opens
                // invitation_deep_link_demo.
                if(BuildConfig.FLAVOR.equals("full"))
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.invitation_deep_link))));
                else
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.invitation_deep_link_demo))));

                dialog.dismiss();
            }
        });
        ll.addView(b1);

        Button b2 = new Button(context);
        b2.setText("Remind me later");
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor != null) {
                    // Clearing removes every key in "apprater", including launch_count and
                    // date_firstlaunch, so counting restarts at one with a new first-launch time
                    // and the prompt can return after another 10 launches and three days.
                    editor.clear()
                            .commit();
                }
                dialog.dismiss();
            }
        });
        ll.addView(b2);

        Button b3 = new Button(context);
        b3.setText("No, thanks");
        b3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        ll.addView(b3);

        dialog.setContentView(ll);
        dialog.show();
    }
}
