/*
 * Lets the user store the currently loaded drug under a new trade name: in the local database
 * through MainActivity.dbHelper and, when the checkbox is ticked, as an unconfirmed entry in
 * Firebase under the chosen country. onCreate fills the screen from the shared
 * MainActivity.drugData and DoseCalculator.doseSettings and restores the last picked country from
 * default preferences. country_btn picks and remembers the country, and save_added_drug validates
 * the name and performs the save.
 */
package com.torvinor.mohammad.sql_trial;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvinor.mohammad.sql_trial.model.DbSchema;
import com.torvinor.mohammad.sql_trial.model.DrugRecord;
import com.torvinor.mohammad.sql_trial.model.TradeInfo;
import com.torvinor.mohammad.sql_trial.util.DrugSyncManager;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.mukesh.countrypicker.Country;
import com.mukesh.countrypicker.CountryPicker;
import com.mukesh.countrypicker.CountryPickerListener;

import java.util.ArrayList;
import java.util.Locale;

public class addDrugs extends AppCompatActivity {
    TradeInfo drug;
    DbSchema firebasePaths;
    DatabaseReference databaseRef;


    /**
     * Writes to newDrugsTable/<country>/<escaped trade name>/<column>, one setValue per field,
     * with "confirmed" set to "no". The raw name is kept for the trade-name value, while the
     * escaped key also overwrites the tradeName field.
     */
    private void saveToFirebase(){
        String countryName = countryButton.getText().toString();
        String drugName = tradeName;
        tradeName = DrugSyncManager.escapeFirebaseKey(tradeName);

        firebasePaths = MainActivity.firebasePaths;
        databaseRef = FirebaseDatabase.getInstance().getReference();
        databaseRef = databaseRef.child(DbSchema.newDrugsTable)
                .child(countryName);
        databaseRef.child(tradeName).child(TradeInfo.TradeColumns.scientificNameColumn).setValue(drug.getScientificName());
        databaseRef.child(tradeName).child(TradeInfo.TradeColumns.tradeNameColumn).setValue(drugName);
        databaseRef.child(tradeName).child(TradeInfo.TradeColumns.formColumn).setValue(drug.getForm());
        databaseRef.child(tradeName).child(TradeInfo.TradeColumns.volumeColumn).setValue(drug.getVolume());
        databaseRef.child(tradeName).child(TradeInfo.TradeColumns.concentrationColumn).setValue(drug.getConcentration());
        databaseRef.child(tradeName).child(TradeInfo.TradeColumns.noteColumn).setValue(drug.getNote());
        databaseRef.child(tradeName).child("confirmed").setValue("no");
    }

    /**
     * A chosen country updates the button and flag and is committed to preferences at once, so
     * onCreate shows it next time.
     */
    public void country_btn(View v) {
        final CountryPicker picker = CountryPicker.newInstance("Select Country");
        picker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String country, String code, String symbol, int flag) {
                countryButton.setText(country);
                flagImage.setImageResource(flag);
                prefsEditor.putString("country_name", country).commit();
                prefsEditor.putInt("country_flag", flag).commit();
                picker.dismiss();
            }
        });
        picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
    }

    Button countryButton;
    ImageView flagImage;
    EditText drugNameInput;
    CheckBox addCheckBox;
    DrugRecord dosageInfo;
    String tradeName;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_drugs);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        String savedCountryName = prefs.getString("country_name", "");
        int savedFlag = prefs.getInt("country_flag", 0);
        drug = MainActivity.drugData;
        dosageInfo = DoseCalculator.doseSettings;

        countryButton = (Button) findViewById(R.id.country_btn);
        flagImage = (ImageView) findViewById(R.id.country_flagImageView);
        drugNameInput = (EditText) findViewById(R.id.new_drug_ET);
        addCheckBox = (CheckBox) findViewById(R.id.add_drug_checkBox);
        TextView concentrationTxt = (TextView) findViewById(R.id.concentrationTXT);
        TextView scientificNameTxt = (TextView) findViewById(R.id.scientificNameAddTXT);

        // With no saved country the device locale's country is shown; it is not stored until one
        // is picked.
        if (savedCountryName.equals("")){
            Country country = Country.getCountryByLocale(Locale.getDefault());
            countryButton.setText(country.getName());
            flagImage.setImageResource(country.getFlag());
        }else{
            countryButton.setText(savedCountryName);
            flagImage.setImageResource(savedFlag);
        }

        drugNameInput.setText(drug.getTradeName());
        scientificNameTxt.setText(drug.getScientificName());
        // Concentration "250", unit "mg" and multiplier 5.0 show as "250mg/5 " followed by the
        // trial name; the cast drops any fraction of the multiplier, so 2.5 shows as 2.
        concentrationTxt.setText(drug.getConcentration() + drug.getUnit()+"/"+
                String.valueOf((int)dosageInfo.multiplier)+" "+dosageInfo.trialName);
    }

    public void save_added_drug(View view){
        // Removing spaces first rejects a name of only spaces; this check returns before anything
        // is saved.
        if (drugNameInput.getText().toString().replace(" ","").equals("")){
            Toast.makeText(this, "Pls enter valid drug name!!", Toast.LENGTH_SHORT).show();
            return;}

        tradeName = drugNameInput.getText().toString();
        // Duplicate trade names are refused against the local database.
        if (!MainActivity.dbHelper.isTradeNameFree(tradeName)){
            Toast.makeText(this, "This trade name is already existed!!", Toast.LENGTH_SHORT).show();
            return;
        }

        // The values are positional: two nulls, then trade name, scientific name, form, volume,
        // concentration, note and the "user_added" marker, so the order must match what insertDrug
        // expects.
        ArrayList<String> addingParm = new ArrayList<>();
        addingParm.add(null);
        addingParm.add(null);
        addingParm.add(tradeName);
        addingParm.add(drug.getScientificName());
        addingParm.add(drug.getForm());
        addingParm.add(drug.getVolume());
        addingParm.add(drug.getConcentration());
        addingParm.add(drug.getNote());
        addingParm.add("user_added");
        MainActivity.dbHelper.insertDrug(addingParm);
        // The Firebase copy is sent only after the local insert and only when the box is ticked.
        if (addCheckBox.isChecked()){saveToFirebase();}
        Toast.makeText(this, "New drug is saved successfully", Toast.LENGTH_SHORT).show();
        finish();
    }
}
