/*
 * Builds and shows a titled alert dialog on construction; its positive button opens a store
 * listing through an ACTION_VIEW intent.
 */
package com.torvinor.mohammad.sql_trial.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.torvinor.mohammad.sql_trial.R;

public class PremiumDialog {

    Context context;

    /**
     * The constructor alone displays the dialog; the object keeps only the context.
     */
    public PremiumDialog(final Context context) {

        this.context = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.premium_featuer);
        builder.setPositiveButton(R.string.get_premium, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.sql_trial"));
                // Started on the context given to the constructor.
                context.startActivity(intent);
            }
        });
        builder.show();

    }
}
