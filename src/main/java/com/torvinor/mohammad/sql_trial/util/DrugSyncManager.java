/*
 * Downloads drug entries from the Firebase Realtime Database node DbSchema.newDrugsTable, where
 * each child key is a country and its children are drug entries, and stores the chosen country's
 * confirmed entries in the local database. fetchCountryNames resets the shared lists, reads the
 * node, keeps the snapshot in cloudSnapshot, collects every country that has at least one entry
 * whose "confirmed" is "yes" and opens a picker. Choosing a country fills drugs from that
 * snapshot, and saveDrugs writes them through MainActivity.dbHelper, updating trade names that
 * already exist and inserting the rest. fetchCountryNames must run first because it creates both
 * lists, and the local database must already be open.
 */
package com.torvinor.mohammad.sql_trial.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.torvinor.mohammad.sql_trial.MainActivity;
import com.torvinor.mohammad.sql_trial.model.DbSchema;
import com.torvinor.mohammad.sql_trial.model.TradeInfo;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

public class DrugSyncManager {
    /**
     * Static and replaced on every fetchCountryNames call; it is filled only when the cloud read
     * completes.
     */
    public static ArrayList<String> countryNames;
    Context context;
    DatabaseReference drugsRef;
    FirebaseUser user = null;
    final String [] countryHolder = {null};

    String cachedValue = null;
    String pendingValue = null;

    DataSnapshot cloudSnapshot;
    ArrayList<TradeInfo> drugs ;
    String selectedCountry = "";
    private DatabaseReference rootRef;

    public DrugSyncManager(Context context) {
        // Toasts and dialogs use this context.
        this.context = context;
        rootRef = FirebaseDatabase.getInstance().getReference();
        Log.d("", "signInWithCredential:success");
    }

    /**
     * Characters Firebase does not allow in keys become two-character codes starting with "_", and
     * "_" itself is doubled first so that codes added later are not doubled: "a.b_c" becomes "a__"
     * step "a.b__c", then "a_Pb__c".
     */
    public static String escapeFirebaseKey(String key) {
        return key.replace("_", "__")
                .replace(".", "_P")
                .replace("$", "_D")
                .replace("#", "_H")
                .replace("[", "_O")
                .replace("]", "_C")
                .replace("/", "_S");
    }

    /**
     * When no country qualified, only a toast is shown.
     */
    private void showCountryPicker() {

        final String[] arr = new String[countryNames.size()];
        for (int i = 0; i < countryNames.size(); i++) {
            arr[i] = countryNames.get(i);
        }
        if (countryNames == null || countryNames.size() == 0) {
            Toast.makeText(context, "No available Drugs", Toast.LENGTH_SHORT).show();
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Country Names")
                    .setItems(arr, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The 'which' argument contains the index position
                            // of the selected item
                            selectedCountry = arr[which];
                            // Only the child whose key equals the chosen name is read, and the
                            // loop stops after it.
                            for (DataSnapshot nation: cloudSnapshot.getChildren()){
                                if(!nation.getKey().equals(selectedCountry))
                                    continue;
                                for (DataSnapshot child : nation.getChildren()) {
                                    if (nation.child(child.getKey()).hasChild("confirmed")) {
                                        DataSnapshot confirm = child.child("confirmed");
                                        // Entries whose "confirmed" value is missing or not "yes"
                                        // are skipped.
                                        if (!String.valueOf(confirm.getValue()).equals("yes"))
                                            continue;
                                        // String.valueOf on a missing field gives the text "null",
                                        // which is then stored as it is.
                                        String tradeName = String.valueOf(child.child(TradeInfo.TradeColumns.tradeNameColumn).getValue());
                                        String scientificName = String.valueOf(child.child(TradeInfo.TradeColumns.scientificNameColumn).getValue());
                                        String concentration = String.valueOf(child.child(TradeInfo.TradeColumns.concentrationColumn).getValue());
                                        String form = String.valueOf(child.child(TradeInfo.TradeColumns.formColumn).getValue());
                                        String note = String.valueOf(child.child(TradeInfo.TradeColumns.noteColumn).getValue());
                                        String volume = String.valueOf(child.child(TradeInfo.TradeColumns.volumeColumn).getValue());
                                        // The first two constructor arguments stay null.
                                        drugs.add(new TradeInfo(null, null, tradeName, scientificName, form, volume, concentration,  note));
                                    }
                                }
                                break;
                            }
                            saveDrugs();
                        }
                    });
            builder.show();
        }
    }


    /**
     * Empty list: nothing is written and no toast appears. Otherwise addedCount counts only
     * inserts; with three drugs of which one already exists locally the toast reads "2 new Drug(s)
     * were added!!", and if all exist it reads "Package is updated".
     */
    private void saveDrugs() {
        if (drugs.size() == 0){
            return;
        }
        int addedCount = 0;

        for (int i = 0; i < drugs.size(); i++) {
            final String tradeName = drugs.get(i).getTradeName();
            final ArrayList<String> arrayList = new ArrayList<>();

            // values in the order of the trade info columns; the first two stay empty
            arrayList.add(null);
            arrayList.add(null);
            arrayList.add(drugs.get(i).getTradeName());
            arrayList.add(drugs.get(i).getScientificName());
            arrayList.add(drugs.get(i).getForm());
            arrayList.add(drugs.get(i).getVolume());
            arrayList.add(drugs.get(i).getConcentration());
            arrayList.add(drugs.get(i).getNote());
            // Tags the row with its source, e.g. "cloud: Kenya", so deleteUnassignedDrugs keeps
            // it.
            arrayList.add("cloud: "+ selectedCountry);

            // updateDrug needs an existing row with this trade name, so it is used only when that
            // name is taken; otherwise the row is inserted.
            if (!MainActivity.dbHelper.isTradeNameFree(tradeName)) {
                MainActivity.dbHelper.updateDrug(arrayList, tradeName);

            } else {
                MainActivity.dbHelper.insertDrug(arrayList);
                addedCount++;
            }
        }

        String message = addedCount == 0 ? "Package is updated" : String.valueOf(addedCount) + " new Drug(s) were added!!";
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

    }

    /**
     * The read completes asynchronously, so the list returned here is still empty and is filled
     * when onComplete runs.
     */
    public ArrayList fetchCountryNames() {

        countryNames = new ArrayList<>();
        this.drugs = new ArrayList<>();
        drugsRef = FirebaseDatabase.getInstance().getReference()
                .child(DbSchema.newDrugsTable);
        // an unchanged transaction is used to read the current cloud data
        drugsRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {

                // Returning the data unchanged makes the transaction a read whose onComplete
                // receives the node's current snapshot.
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot currentData) {
                // On an error or a null snapshot a toast is shown and no picker opens.
                if (databaseError != null || currentData == null) {
                    Toast.makeText(context, "DatabaseError", Toast.LENGTH_SHORT).show();
                    return;
                }
                //initialize variables
                cloudSnapshot = currentData;
                for (DataSnapshot nation: currentData.getChildren()){
                    String nationName = nation.getKey();
                    for (DataSnapshot child : nation.getChildren()) {
                        if (nation.child(child.getKey()).hasChild("confirmed")) {
                            DataSnapshot confirm = child.child("confirmed");
                            if (String.valueOf(confirm.getValue()).equals("yes")) {
                                // A country with several confirmed entries is added only once.
                                if (!countryNames.contains(nationName)) {
                                    countryNames.add(nationName);
                                }
                            }
                        }

                    }
                }
                showCountryPicker();
            }
        });



        // The single-value listener does nothing on data; it only shows a toast when the read is
        // cancelled.
        drugsRef.orderByKey().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(context, "DatabaseError", Toast.LENGTH_SHORT).show();
            }
        });

        return countryNames;
    }

}
