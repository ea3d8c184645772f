/*
 * Shows the result of a dose calculation for the drug in MainActivity.drugData: it reads the dose
 * and dilution text built by DoseCalculator and the dose-for text from DoseSearch, renders them
 * and the notes as HTML, and expands reference names. In non-debug builds each creation of the
 * screen adds one to a usage counter in Firebase. fab_click opens addDrugs, and in debug builds a
 * long press on the floating button opens firebaseManager.
 */
package com.torvinor.mohammad.sql_trial;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.torvinor.mohammad.sql_trial.firebaseManager.firebaseManager;
import com.torvinor.mohammad.sql_trial.model.DbSchema;
import com.torvinor.mohammad.sql_trial.model.DrugRecord;
import com.torvinor.mohammad.sql_trial.model.TradeInfo;
import com.torvinor.mohammad.sql_trial.util.DatabaseHelper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

import java.text.NumberFormat;
import java.util.Locale;

public class calculatedDose extends AppCompatActivity {
    TradeInfo drug ;
    /**
     * These are read when the activity object is created, so DoseCalculator.doseSettings and
     * MainActivity.dbHelper must already be set.
     */
    DrugRecord dosageInfo = DoseCalculator.doseSettings;
    DatabaseHelper drugDb = MainActivity.dbHelper;
    NumberFormat doseFormatter;
    DbSchema tableRef;
    DatabaseReference countRef;

    private void countDoseUsage(){
        tableRef = MainActivity.firebasePaths;
        countRef = FirebaseDatabase.getInstance().getReference().child(tableRef.drugsTable);
        // The transaction runs on the whole drugs node and increments <scientific name>/<trade
        // name>/count, starting at 1 when no count exists; Firebase may call doTransaction more
        // than once with fresher data, so the new value is always derived from mutableData.
        countRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Long usageCount = mutableData.child(sanitizeKey(drug.getScientificName()))
                        .child(sanitizeKey(drug.getTradeName())).child("count").getValue(Long.class);
                if (usageCount == null){

                    try {
                        mutableData.child(sanitizeKey(drug.getScientificName()))
                                .child(sanitizeKey(drug.getTradeName())).child("count").setValue(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                else {
                    usageCount++;
                            mutableData.child(sanitizeKey(drug.getScientificName()))
                            .child(sanitizeKey(drug.getTradeName())).child("count").setValue(usageCount);
                }
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed,
                                   DataSnapshot dataSnapshot) {
                // The outcome is only logged; a failed or uncommitted count is not retried here.
                Log.d("", "transaction:onComplete:" + databaseError);
            }
        });
    }

    /**
     * Firebase keys may not contain '.' or '/', so both become '|': "a.b/c" becomes "a|b|c".
     */
    public String sanitizeKey(String keyText){
        return keyText.replace(".", "|").replace("/", "|");
    }

    public void fab_click(View view){
        Intent intent = new Intent(this, addDrugs.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculated_dose);
        doseFormatter = NumberFormat.getInstance(Locale.ENGLISH);
        doseFormatter.setMaximumFractionDigits(2);
        drug = MainActivity.drugData;

        // These static builders must be filled before this screen opens.
        String doseText_DC = DoseCalculator.doseText.toString();
        String dilutionText_DC = DoseCalculator.dilutionText.toString();
        TextView drugName = (TextView)findViewById(R.id.drugName);

        TextView DoseTXT = (TextView) findViewById(R.id.DosetextView4);
        TextView doseFor = (TextView) findViewById(R.id.doseFor);
        TextView indicationTXT = (TextView) findViewById(R.id.indicationNoteTxtView);
        TextView tradeNoteTxt = (TextView) findViewById(R.id.tradeNoteTxtView);
        TextView scientificNoteTxt = (TextView) findViewById(R.id.snNoteTxtView);
        TextView sourceTXT = (TextView) findViewById(R.id.refTxtView);
        // Uses the same view id as indicationTXT, so the visibility and the duration text set
        // below apply to one view.
        TextView durationTxt = (TextView) findViewById(R.id.indicationNoteTxtView);

        drugName.setText(drug.getTradeName());

        doseFor.setText(DoseSearch.doseText.toString());
        // The view is hidden for an empty duration but keeps its space, since INVISIBLE does not
        // collapse it.
        durationTxt.setVisibility(dosageInfo.duration.equals("") || dosageInfo.duration.equals(null) ?
                View.INVISIBLE : View.VISIBLE);

        String scientificNote = drugDb.getScientificNote(drug.getScientificName());
        // Removes "##" markers from the scientific note before it is rendered as HTML.
        scientificNote = scientificNote.replace("##", "");
        // Html.fromHtml with a flags argument exists from API 24; older versions use the
        // one-argument form, and both branches fill the same five views.
        if (Build.VERSION.SDK_INT>=24){
            DoseTXT.setText(Html.fromHtml(doseText_DC, Html.FROM_HTML_MODE_COMPACT));
            indicationTXT.setText(Html.fromHtml(dosageInfo.duration, Html.FROM_HTML_MODE_COMPACT));
            tradeNoteTxt.setText(Html.fromHtml(dilutionText_DC, Html.FROM_HTML_MODE_COMPACT));
            scientificNoteTxt.setText(Html.fromHtml(scientificNote, Html.FROM_HTML_MODE_COMPACT));
            sourceTXT.setText(Html.fromHtml(
                    HtmlUtils.applyReferenceNames(dosageInfo.note, this),
                    Html.FROM_HTML_MODE_COMPACT)
            );
        }
        else {
            DoseTXT.setText(Html.fromHtml(doseText_DC));
            indicationTXT.setText(Html.fromHtml(dosageInfo.duration));
            tradeNoteTxt.setText(Html.fromHtml(dilutionText_DC));
            scientificNoteTxt.setText(Html.fromHtml(scientificNote));
            sourceTXT.setText(Html.fromHtml(
                    HtmlUtils.applyReferenceNames(dosageInfo.note, this))
            );
        }

        // Each onCreate outside debug builds adds a count, including one after a configuration
        // change such as rotation.
        if (!BuildConfig.BUILD_TYPE.equals("debug"))
            countDoseUsage();

        FloatingActionButton adding_drug_fab = (FloatingActionButton) findViewById(R.id.drug_adding_fab);
        if (BuildConfig.BUILD_TYPE.equals("debug")){
            // Returning false leaves the long press unconsumed.
            adding_drug_fab.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Intent intent = new Intent(calculatedDose.this, firebaseManager.class);
                    startActivity(intent);
                    return false;
                }
            });
        }
    }

}
