/*
 * Feeds drug search results into an autocomplete list and loads the picked drug into the app's
 * shared state. As the user types, runQueryOnBackgroundThread fetches a cursor of matching
 * trade-name rows, bindView draws each row with its form and concentration, and convertToString
 * puts the trade name into the text field. On a pick, onItemClick checks the weight typed in
 * MainActivity, copies the row's columns into the shared MainActivity.drugData object, loads the
 * scientific info and starts DoseSearch.searchDrugs.
 */
package com.torvinor.mohammad.sql_trial;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torvinor.mohammad.sql_trial.model.ScientificInfo;
import com.torvinor.mohammad.sql_trial.model.TradeInfo;
import com.torvinor.mohammad.sql_trial.util.DatabaseHelper;
import com.crashlytics.android.Crashlytics;

class DrugAutoCompleteAdapter extends CursorAdapter implements AdapterView.OnItemClickListener {
    DatabaseHelper drugRepository;
    TradeInfo drug;
    ScientificInfo scientificInfo;
    private double weight = 0.00;
    Context context;
    TradeInfo.TradeColumns columns;

    /**
     * The adapter starts with no cursor and gets rows only once filtering runs. Repository, drug,
     * scientific info and weight are read from MainActivity's static fields at construction, so
     * those must be set before the adapter is created.
     */
    public DrugAutoCompleteAdapter(Context context, Cursor c, int flags, String form) {
        super(context, null, flags);
        this.context = context;
        drugRepository = MainActivity.dbHelper;
        drug = MainActivity.drugData;
        scientificInfo = MainActivity.scientificInfo;
        columns = new TradeInfo.TradeColumns();
        weight = MainActivity.weight;
    }

    private void logTradeName(){
        Crashlytics.setString("Trade Name", drug.getTradeName());
    }

    /**
     * A form such as "syrup;5" becomes form "syrup" with defaultLimit 5; a form without ";" is
     * left as is.
     */
    private void parseFormAndStrength() {
        if (drug.getForm().contains(";")) {
            String[] formParts = drug.getForm().split(";");
            drug.setForm(formParts[0]);
            drug.defaultLimit = Integer.parseInt(formParts[1]);
        }
    }

    public String getTradeName(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndexOrThrow("tradeName"));
    }

    /**
     * Splits a stored concentration into value and unit: "250;ml" returns "250" and sets the
     * drug's unit to "ml", while "250" returns "250" with unit "mg". The unit is written to the
     * shared drug, so bindView also changes it for every row it draws.
     */
    String parseConcentration(String data){
        String [] split = data.split(";");
        data = split[0];
        String unit = "mg";
        if (split.length >1){ unit = split[1]; }
        drug.setUnit(unit);
        return data;
    }
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView tradeName = (TextView) view.findViewById(R.id.tradeName2);
        // The name columns are read by position 2 and 3, so the search query must keep that column
        // order.
        tradeName.setText(cursor.getString(2));
        TextView scientificName = (TextView) view.findViewById(R.id.scientificName2);
        scientificName.setText(cursor.getString(3));
        String form = cursor.getString(cursor.getColumnIndexOrThrow("form"));
        // A row with no form shows an empty one.
        String[] formParts = {""};
        try{formParts = form.split(";");
        }catch (Exception e){
            Log.d("autocompleteAdapter", "bindView() returned: " + e.getMessage());
            e.printStackTrace();
        }
        // A form of "tab;3" shows as "tab".
        form = formParts[0];
        TextView formText = (TextView)view.findViewById(R.id.form_txt2);
        formText.setText(form);
        TextView concentrationText = (TextView) view.findViewById(R.id.concentraion_txt2);
        //This concentration is simply the data that is fetched from the trade info db
        String concentration = cursor.getString(6);

        concentration = parseConcentration(concentration);
        // The suffix comes from the bare form and value, after the unit part has been stripped.
        String unitSuffix = DoseSearch.unitSuffix(form, concentration);
        concentrationText.setText(concentration + unitSuffix);
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        String name = getTradeName(cursor);
        return name;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        //Inflate layout
        LayoutInflater li = LayoutInflater.from(context);
        View v = li.inflate(R.layout.single_row_item_autolist, parent, false);
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);

        // If the text cannot be parsed, weight is 0.
        try {
            String weightString = MainActivity.weightText.getText().toString();
            weight = Double.parseDouble(weightString);
        } catch (NumberFormatException e) {
            weight = 0;
            e.printStackTrace();
        }

        //If no weight is entered, Toast pop will appear
        if (weight == 0) {
            // Zero covers both an empty or unparsable weight field and a typed 0; the drug is not
            // loaded in that case.
            Toast.makeText(this.context, context.getResources().getString(R.string.toastWT), Toast.LENGTH_SHORT).show();
            return;
        }
        //Load drug from trade name data into calculator instance
        drug = MainActivity.drugData;
        String strength;
        try {
            drug.setId(cursor.getString(cursor.getColumnIndexOrThrow(TradeInfo.TradeColumns.idColumn)));
            drug.setBarCode(cursor.getString(cursor.getColumnIndexOrThrow(TradeInfo.TradeColumns.barCodeColumn)));
            drug.setTradeName(cursor.getString(cursor.getColumnIndexOrThrow(TradeInfo.TradeColumns.tradeNameColumn)));
            drug.setScientificName(cursor.getString(cursor.getColumnIndexOrThrow(TradeInfo.TradeColumns.scientificNameColumn)));
            drug.setForm(cursor.getString(cursor.getColumnIndexOrThrow(TradeInfo.TradeColumns.formColumn)));
            // Must run right after setForm, since it splits the raw form value just stored.
            parseFormAndStrength();
            drug.setVolume(cursor.getString(cursor.getColumnIndexOrThrow(TradeInfo.TradeColumns.volumeColumn)));
            strength = cursor.getString(cursor.getColumnIndexOrThrow(TradeInfo.TradeColumns.concentrationColumn));
            strength = parseConcentration(strength);
            drug.setConcentration(strength);
            String note = cursor.getString(cursor.getColumnIndexOrThrow(TradeInfo.TradeColumns.noteColumn));
            if (note == null) drug.setNote("");
            else drug.setNote(HtmlUtils.applyColorTags(note));
            // Any exception from here on skips the remaining steps, including reading the inputs
            // and the dose search.
            scientificInfo.loadFromQuery(drug.getScientificName());
            String userAdded = cursor.getString(cursor.getColumnIndexOrThrow(TradeInfo.TradeColumns.userAddedColumn));
            if (userAdded == null) drug.setUserAdded("");
            else drug.setUserAdded(userAdded);
            logTradeName();
            MainActivity.readInputs();
            DoseSearch.searchDrugs();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {

        // A filter query provider, when set, replaces the repository search; otherwise a null
        // constraint searches with an empty string.
        if(getFilterQueryProvider()!=null)
        {
            return getFilterQueryProvider().runQuery(constraint);
        }

        Cursor cursor = drugRepository.searchDrugs(
                (constraint != null ? constraint.toString() : "")
        );

        return cursor;
    }
}
