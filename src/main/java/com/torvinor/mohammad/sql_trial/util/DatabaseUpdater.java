/*
 * Checks a version number in a Firebase Realtime Database against one kept in shared preferences
 * and, when the user accepts, replaces local drug data from three remote nodes. Each stage reads
 * its node with a transaction that returns the data unchanged, removes local rows through
 * DatabaseHelper, skips entries whose "ver" is above the app's versionCode, and inserts the rest
 * as positional string lists. Each stage starts the next from its completion callback: scientific
 * info, then indications, then trade info. The progress dialog and label are built in the first
 * stage and reused later. The version found by checkVersion is stored only when the last stage
 * succeeds.
 */
package com.torvinor.mohammad.sql_trial.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvinor.mohammad.sql_trial.MainActivity;
import com.torvinor.mohammad.sql_trial.R;
import com.torvinor.mohammad.sql_trial.model.DbSchema;
import com.torvinor.mohammad.sql_trial.model.DrugRecord;
import com.torvinor.mohammad.sql_trial.model.TradeInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

import java.util.ArrayList;

/**
 * One instance holds the state of a check and its download: the dialog and label from the first
 * stage, the skip counter, and the version read by checkVersion.
 */
public class DatabaseUpdater {

    /**
     * Used for the dialog, the toasts and the lookup of the installed versionCode.
     */
    private final Context context;
    /**
     * Anchor view for the update snackbar.
     */
    private final CoordinatorLayout coordinatorLayout;

    /**
     * Created in updateScientificInfo and dismissed only by the later stages, so it is null until
     * the first stage has read its data.
     */
    AlertDialog progressDialog;

    DbSchema firebasePaths;
    DbSchema.UserColumns userKeys;
    /**
     * Root reference; every node read in this class is a path below it.
     */
    DatabaseReference dbRef;

    /**
     * Taken from MainActivity's static field, so MainActivity must have set it before this object
     * is built.
     */
    DatabaseHelper dbHelper;

    SharedPreferences prefs;
    /**
     * One editor is made in the constructor and reused for each commit of "myVersion".
     */
    SharedPreferences.Editor prefsEditor;

    TextView loadingText;

    /**
     * Supplies the child key names read from each trade entry.
     */
    TradeInfo.TradeColumns columnNames = new TradeInfo.TradeColumns();

    /**
     * Progress count for the first stage only, reset to 0 on each run.
     */
    int loadedCount;

    /**
     * Set by checkVersion and written to preferences when the trade stage finishes; a download
     * started without a prior check stores 0.
     */
    int remoteVersion;
    /**
     * Summed across all three stages and reset by startDownload.
     */
    int skippedCount = 0;

    public DatabaseUpdater(Context ctx, CoordinatorLayout coordinatorLayout) {
        context = ctx;

        dbRef = FirebaseDatabase.getInstance("https://your-project-id.firebaseio.com/").getReference();

        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // These values are read from MainActivity's static fields once, at construction.
        firebasePaths = MainActivity.firebasePaths;
        userKeys = MainActivity.firebaseKeys;

        prefsEditor = prefs.edit();
        dbHelper = MainActivity.dbHelper;

        this.coordinatorLayout = coordinatorLayout;
    }

    private void showUpdateSnackbar() {
        Log.w("updateDatabase", "Start connection");
        // LENGTH_INDEFINITE keeps the offer on screen until it is dismissed or its action is
        // tapped.
        Snackbar.make(coordinatorLayout, "Updates Available", Snackbar.LENGTH_INDEFINITE)
                .setAction("Download", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startDownload();
                    }
                }).show();
    }

    private void updateScientificInfo() {

        // Read again here, so a helper set on MainActivity after construction is the one used for
        // clearing.
        dbHelper = MainActivity.dbHelper;

        // Reads the scientificInfo node under the configured database name.
        final DatabaseReference scientificInfoRef = dbRef.child(DbSchema.DbConfig.databaseName).child("scientificInfo");

        // The transaction is only used to read the node's current data.
        scientificInfoRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData currentData) {
                return Transaction.success(currentData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                // As in the later stages, a failed read stops the chain before anything is cleared.
                if (!committed || databaseError != null || dataSnapshot == null) {
                    System.out.println("Failed to get DataSnapshot");
                    return;
                }
                // Old rows are removed only after a successful read.
                dbHelper.clearScientificInfo();

                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                // Not cancelable, so the user cannot close it while stages run; a later stage
                // closes it on failure or at the end.
                builder.setCancelable(false);
                builder.setView(R.layout.update_progress);
                progressDialog = builder.create();

                // The dialog must be shown before its views can be found, since AlertDialog
                // installs its layout when it is first shown.
                progressDialog.show();

                ProgressBar pb = progressDialog.findViewById(R.id.updateProgressBar);
                pb.setProgress(0);

                loadingText = progressDialog.findViewById(R.id.loading_tv);
                loadedCount = 0;

                for (DataSnapshot data : dataSnapshot.getChildren()) {

                    int currentVersion = 0;
                    // Entries that need a newer app version are skipped and counted.
                    if (data.hasChild("ver")) {
                        try {
                            // If the app's own package cannot be found, currentVersion stays 0 and
                            // any entry with a positive "ver" is skipped.
                            currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        // Example: with versionCode 12, an entry with ver "15" is skipped and
                        // counted, and one with ver "12" is kept.
                        if(currentVersion < Integer.valueOf(data.child("ver").getValue().toString())) {
                            skippedCount++;
                            continue;
                        }
                    }
                    // The maximum counts every child, skipped entries included.
                    pb.setMax((int) dataSnapshot.getChildrenCount());
                    // An entry with a missing field or a non-numeric key is dropped, as in the
                    // indications stage.
                    try {
                        int id = Integer.parseInt(data.getKey());
                        String sciName = data.child("scientificName").getValue().toString();
                        String note = data.child("note").getValue().toString();
                        String trial = data.child("trial").getValue().toString();
                        String lastRev = data.child("last_Rev").getValue().toString();
                        ArrayList<String> values = new ArrayList<>();
                        // The list is positional, so its order must match what insertScientificInfo expects.
                        values.add(null);
                        values.add(sciName);
                        values.add(note);
                        values.add(trial);
                        values.add(lastRev);
                        MainActivity.dbHelper.insertScientificInfo(values);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs even when the insert block threw, so dropped entries still advance the
                    // bar; skipped ones do not.
                    loadedCount++;
                    pb.setProgress(loadedCount);
                }
                loadingText.setText("Loading 1 from 3");

                // Started from inside this callback, so indications are fetched only after
                // scientific info has been inserted.
                updateIndications();

                Log.w("updateDatabase", "onComplete: Scientific info updated");
            }

        });

    }
    /**
     * Second stage; it relies on loadingText and progressDialog from the first stage.
     */
    private void updateIndications() {
        final DatabaseReference indicationsRef = dbRef.child("database").child("indications");
        if (indicationsRef == null) return;
        indicationsRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData currentData) {
                return Transaction.success(currentData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                // The stage runs only on a committed read with no error. Otherwise the chain stops
                // here, the progress dialog closes, the later stage never runs, and no version is
                // stored.
                if (committed && databaseError == null && dataSnapshot != null) {
                    loadingText.setText("Loading 2 from 3");
                    // The table is cleared only once the read has succeeded.
                    dbHelper.clearIndications();
                    DrugRecord mDrug;
                    ArrayList<DrugRecord> list = new ArrayList<>();
                    for (DataSnapshot data : dataSnapshot.getChildren()) {

                        int currentVersion = 0;
                        if (data.hasChild("ver")) {
                            try {
                                currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            if(currentVersion < Integer.valueOf(data.child("ver").getValue().toString())) {
                                skippedCount++;
                                continue;
                            }
                        }
                        // A missing required child makes getValue() return null and toString()
                        // throw. The exception is caught, so that whole indication is dropped and
                        // the loop moves on. doseTo, maxDose, duration, note and ref have defaults.
                        try {
                            String id = data.getKey().toString();
                            String indication = data.child("indication").getValue().toString();
                            String name = data.child("scientificName").getValue().toString();
                            String route = data.child("rout").getValue().toString();
                            String parameter = data.child("param").getValue().toString();
                            String doseFrom = data.child("doseFrom").getValue().toString();
                            // doseTo defaults to "0", while the other optional fields default to
                            // an empty string.
                            String doseTo = data.child("doseTo").getValue() == null ? "0" : data.child("doseTo").getValue().toString();
                            String divided = data.child("divided").getValue().toString();
                            String dosePer = data.child("dosePer").getValue().toString();
                            String maxDose = data.child("maxDose").getValue() == null ? "" : data.child("maxDose").getValue().toString();
                            String duration = data.child("duration").getValue() == null ? "" : data.child("duration").getValue().toString();
                            String note = data.child("note").getValue() == null ? "" : data.child("note").getValue().toString();
                            String ref = data.child("ref").getValue() == null ? "" : data.child("ref").getValue().toString();
                            mDrug = new DrugRecord(indication, name, route, parameter, doseFrom, doseTo, dosePer, divided, maxDose, duration, note, ref);

                            list.add(mDrug);

                            // Positional order for insertIndication: key first, then the fields in
                            // this sequence.
                            ArrayList<String> values = new ArrayList<>();
                            // Unlike the other two stages, the key itself fills the first slot.
                            values.add(id);
                            values.add(indication);
                            values.add(name);
                            values.add(route);
                            values.add(parameter);
                            values.add(doseFrom);
                            values.add(doseTo);
                            values.add(dosePer);
                            values.add(divided);
                            values.add(maxDose);
                            values.add(duration);
                            values.add(note);
                            values.add(ref);
                            MainActivity.dbHelper.insertIndication(values);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    Log.w("updateDatabase", "onComplete: indications updated");

                    // The trade stage runs only after every indication has been handled.
                    updateTradeInfo();

                } else {
                    System.out.println("Failed to get DataSnapshot");
                    progressDialog.dismiss();
                }
            }

        });

    }
    /**
     * Last stage; its success alone stores the new version and closes the dialog normally.
     */
    private void updateTradeInfo() {

        final DatabaseReference tradeInfoRef = dbRef.child(DbSchema.DbConfig.databaseName).child("tradeInfo");
        tradeInfoRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData currentData) {
                return Transaction.success(currentData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                if (committed && databaseError == null && dataSnapshot != null) {
                    System.out.println("Successfully get DataSnapshot");
                    loadingText.setText("Loading 3 from 3");

                        // Unlike the other stages, this calls deleteUnassignedDrugs rather than a
                        // clear method, so what stays is set by DatabaseHelper.
                        dbHelper.deleteUnassignedDrugs();

                        for (DataSnapshot data : dataSnapshot.getChildren()) {

                            int currentVersion = 0;

                            if (data.hasChild("ver")) {
                                try {
                                    currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }

                                if(currentVersion < Integer.valueOf(data.child("ver").getValue().toString())) {
                                    skippedCount++;
                                    continue;
                                }
                            }

                            // On a failed read, this and all later values stay null.
                            String tradeName = null, barcode = null, sci = null, form = null, volume = null, concentration = null,
                                    note = null, userAdded = null;
                            try {
                                barcode = data.child(columnNames.barCodeColumn).getValue().toString();
                                tradeName = data.child(columnNames.tradeNameColumn).getValue().toString();
                                sci = data.child(columnNames.scientificNameColumn).getValue().toString();
                                form = data.child(columnNames.formColumn).getValue().toString();
                                volume = data.child(columnNames.volumeColumn).getValue().toString();
                                concentration = data.child(columnNames.concentrationColumn).getValue().toString();
                                note = data.child(columnNames.noteColumn).getValue().toString();
                                userAdded = data.child(columnNames.userAddedColumn).getValue().toString();
                            } catch (Exception e) {
                                Log.d("updateDatabase", "onComplete updateTradeInfo: " + e.getMessage());
                                e.printStackTrace();
                            }
                            // The insert runs even after a failed read, so a row with null
                            // trailing fields is still written.
                            ArrayList<String> values = new ArrayList<>();
                            // Same layout as the scientific stage: a null first slot, then the
                            // fields in this order.
                            values.add(null);
                            values.add(barcode);
                            values.add(tradeName);
                            values.add(sci);
                            values.add(form);
                            values.add(volume);
                            values.add(concentration);
                            values.add(note);
                            values.add(userAdded);
                            MainActivity.dbHelper.insertDrug(values);
                        }

                        // commit() writes at once. Example: stored 3, remote 5; after this the
                        // stored value is 5, so the next check shows "No updates available".
                        prefsEditor.putInt("myVersion", remoteVersion).commit();
                        Log.w("updateDatabase", "onComplete: Trade info updated");
                        progressDialog.dismiss();
                        // skippedCount is summed over all three stages of this download, so this
                        // shows a single total.
                        if (skippedCount > 0) {
                            // Example: two entries skipped in the first stage and one in the third
                            // show "3 drugs need update!!".
                            Toast.makeText(context, String.valueOf(skippedCount) + " drugs need update!!", Toast.LENGTH_SHORT).show();
                        }

                } else {
                    System.out.println("Failed to get DataSnapshot");
                    progressDialog.dismiss();
                }
            }

        });
    }

    /**
     * Public entry point: compares the remote version with the stored one and offers the download
     * through the snackbar.
     */
    public void checkVersion() {

        // Defaults to 0 when nothing is stored, so any positive remote version offers an update.
        final int currentVersion = prefs.getInt("myVersion", 0);

        // Reads the "version" node; each of its children is treated as one version value.
        final DatabaseReference verRef = dbRef.child("version");
        verRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData currentData) {
                return Transaction.success(currentData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                // Each child is parsed on its own and each one shows either the snackbar or a
                // toast. remoteVersion keeps the last value parsed, and that is the value stored
                // when a download finishes. A failed read offers nothing.
                if (databaseError != null || dataSnapshot == null) return;
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    try {
                        // A non-numeric value throws here and is caught, leaving remoteVersion at
                        // its earlier value.
                        remoteVersion = Integer.parseInt(data.getValue().toString());
                        if (remoteVersion > currentVersion) {
                            showUpdateSnackbar();
                        } else {
                            Toast.makeText(context, "No updates available", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Resets the skip total for this download and starts the chain; the snackbar's Download action
     * calls it.
     */
    public void startDownload() {
        skippedCount = 0;
        updateScientificInfo();
    }
}
