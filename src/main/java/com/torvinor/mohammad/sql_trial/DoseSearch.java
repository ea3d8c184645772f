/*
 * Narrows the dose-table rows for the current drug down to a single row, asking the user only
 * where a step has more than one choice, and then passes that row to DoseCalculator. searchDrugs
 * loads the rows by scientific name and keeps those that match the patient's age, weight and form.
 * The static cursor then holds the working set, and each later step replaces it with a smaller
 * MatrixCursor. The chain runs from drug name to indication to numbered params ($p1, $p2, …), and
 * dialog click handlers carry it forward. Once one row remains, loadDrugRecord copies it into
 * drug, and startCalculation may ask for a volume or a height before calculating. All state is
 * static, so the constructor must run before searchDrugs.
 */
package com.torvinor.mohammad.sql_trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.torvinor.mohammad.sql_trial.HtmlUtils.DoseFormNames;
import com.torvinor.mohammad.sql_trial.HtmlUtils.FormLabels;
import com.torvinor.mohammad.sql_trial.model.DrugRecord;
import com.torvinor.mohammad.sql_trial.model.DrugRecord.IndicationColumns;
import com.torvinor.mohammad.sql_trial.model.ScientificInfo;
import com.torvinor.mohammad.sql_trial.model.TradeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class DoseSearch {

    /**
     * Copied from MainActivity.ageMonths at the start of each search, so it is in months; it is
     * compared with each row's "age" range.
     */
    public static double patientAge;
    public static ScientificInfo scientificInfo;
    public static Activity activity;
    static double weight;
    static SQLiteDatabase database;
    static DoseCalculator calculator;
    /**
     * Working set of rows: first the query result, then a MatrixCursor of the matching rows, which
     * selectName, filterByIndication and selectParam each replace with a smaller MatrixCursor.
     */
    static Cursor cursor;
    static TradeInfo tradeInfo;
    static String selectedName;
    /**
     * Cleared at the start of each search; showDoseResult appends "Dose for", the indication text
     * and the chosen param to it.
     */
    public static StringBuilder doseText = new StringBuilder();
    static Context context;
    static String selectedParam;
    /**
     * Distinct values offered for the current $p index. displayList points at this same list while
     * the param dialog shows it.
     */
    static ArrayList<String> paramValues;
    int index = 0;
    /**
     * The indication and param values picked so far, shown as header lines in the param dialog.
     * This list and paramValues are created only by the constructor.
     */
    static ArrayList<String> chosenParams;
    static boolean showIndications = true;
    public static DrugRecord drug = new DrugRecord();
    static IndicationColumns columns = new IndicationColumns();
    /**
     * Ids of the rows that passed the age, weight and form tests. collectIndications and
     * filterByIndication check membership against it.
     */
    static ArrayList<String> matchedIds = new ArrayList<>();
    static ArrayList<String> drugNames = new ArrayList<>();
    /**
     * List shown by the indication or param dialog. A click's position indexes into it.
     */
    static ArrayList displayList;
    static ArrayList pendingFilters = new ArrayList();
    /**
     * One id per distinct indication; cleared at the start of each search.
     */
    static HashMap<String, String> idToIndication = new HashMap<>();
    static ArrayList<String> selectedValues = new ArrayList<>();
    static ArrayList<String> pendingParams = new ArrayList<>();
    /**
     * The N in the "$pN:" token being asked about. Reset to 1 per search and raised by
     * selectParam.
     */
    static int paramIndex = 1;
    /**
     * ageRange and weightRange hold half-open [from, to) bounds parsed from the current row's
     * tokens, rebuilt for every row.
     */
    static double[] ageRange=new double[2];
    static String[] paramTokens;
    static double[] weightRange=new double[2];
    /**
     * Text that a row's form column must contain, set by resolveFormSuffix.
     */
    static String filterSuffix = "";
    static FormLabels forms = new FormLabels();
    static DoseFormNames routeNames = new DoseFormNames();
    static HtmlUtils formatter;
    static String selectedIndication="" ;

    /**
     * Writes static fields, so every dialog uses the activity and context of the latest instance.
     * It must run before searchDrugs, which clears chosenParams and would fail on a null list.
     */
    public DoseSearch(Activity activity, Context context){
        this.formatter= DoseCalculator.formatter;
        this.scientificInfo =MainActivity.scientificInfo;
        this.activity=activity;
        this.context=context;
        paramValues = new ArrayList<>();
        index = 0;
        chosenParams=new ArrayList<>();
        this.weight=MainActivity.weight;
    }
    /**
     * Picks a per-unit suffix from the form. For a syrup, the result is a space, the drug's
     * unit, then "/5ml"; a vial gets the bare unit. Any form not listed falls back to "/mL".
     */
    public static String unitSuffix(String form, String unit){
        // The unit comes from tradeInfo, so searchDrugs must have set it first. Example: a capsule
        // with unit "mg" gives " mg/cap".
        if(form.equals(forms.syrup) || form.equals(forms.suspension)){
            return " " + tradeInfo.getUnit() + "/5ml";
        }else if(form.equals(forms.capsule)){
            return " " + tradeInfo.getUnit() + "/cap";
        }else if(form.equals(forms.tablet) || form.equals(forms.extendedReleaseTab)  || form.equals(forms.immediateReleaseTab) || form.equals(forms.chewableTab)){
            return " " + tradeInfo.getUnit() + "/tablet";
        }else if(form.equals(forms.vial)){
            return " " + tradeInfo.getUnit();
        }else if(form.equals(forms.ampoule)  || form.equals(forms.ivSolution)  || form.equals(forms.ivInjection) || form.equals(forms.imInjection)){
            return " " + tradeInfo.getUnit() + "/ml";
        }else if(form.contains("drops")  || form.equals(forms.rectalInjection)){
            return " " + tradeInfo.getUnit() + "/ml";
        }else{
            return " " + tradeInfo.getUnit() + "/mL";
        }
    }

    /**
     * Entry point. It loads every row for the drug's scientific name, keeps only the rows that
     * match age, weight and form, and then moves on to choosing a drug name, an indication and the
     * numbered params.
     */
    public static void searchDrugs() {
        Log.d("check_activity", "checkAge: Start");
        database = MainActivity.db;
        patientAge=MainActivity.ageMonths;
        // Resets the index so the first param dialog asks about $p1.
        paramIndex=1;
        tradeInfo = MainActivity.drugData;
        calculator =new DoseCalculator(activity);
        // Clears the previous search's choices so they don't appear as param headers, and starts
        // selectedParam empty.
        selectedValues.clear();
        chosenParams.clear();
        pendingParams.clear();
        selectedParam = "";
        selectedIndication= "" ;
        resolveFormSuffix();
        doseText.setLength(0);
        // Selects every column of every row whose scientific name equals the bound argument.
        String query = IndicationColumns.scientificNameColumn.concat(" = ?");
        String[] queryArgs = new String[]{String.valueOf(tradeInfo.getScientificName())};
         // stripSpecialFlags, parseDoseValue and a dilution spec only ever set their fields one
         // way, so every search starts from a fresh record with the defaults.
         drug = new DrugRecord();
        try {
            cursor = database.query(false, IndicationColumns.tableName, IndicationColumns.allColumns, query,
                    queryArgs, null, null, null, null);
        } catch (Exception ex) { ex.printStackTrace(); }
        try{
            // Cleared so that later membership tests see only this search's rows.
            matchedIds.clear();
            idToIndication.clear();
        }catch(Exception ex){ ex.printStackTrace(); }

        // Copies rows via columns.readRow into the same column set, so later getColumnIndexOrThrow
        // calls still resolve.
        MatrixCursor matrixCursor = new MatrixCursor(IndicationColumns.allColumns);
        // keep only rows whose age range, weight range and form match the patient
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndexOrThrow(IndicationColumns.idColumn));
            String param = "";
            if (!cursor.isNull(cursor.getColumnIndexOrThrow(IndicationColumns.paramColumn))) {
                param = cursor.getString(cursor.getColumnIndexOrThrow(IndicationColumns.paramColumn));
            }
            String drugForm = cursor.getString(cursor.getColumnIndexOrThrow(IndicationColumns.routColumn));
            // For example, "age12-60;kg10-20;$p1:Severe" splits into three tokens. A null param
            // becomes "", which splits into one empty token, so both ranges fall back to their
            // defaults.
            paramTokens = param.split(";");
            parseAgeRange();
            // Example: patientAge 24 against "age12-60" gives {12, 60} and passes; 60 would fail
            // because the upper bound is excluded.
            if (patientAge >= ageRange[0] && patientAge < ageRange[1]) {
                parseWeightRange();
                // Same half-open test against the "kg" token, or {0, 200} when the row has none.
                if (MainActivity.weight >= weightRange[0] && MainActivity.weight < weightRange[1]) {
                    resolveFormSuffix();
                    // A substring test, not equality, against the form text from
                    // resolveFormSuffix.
                    if (drugForm.contains(filterSuffix)) {
                        try {
                            matchedIds.add(id);
                            matrixCursor.addRow(columns.readRow(cursor));
                        } catch (Exception ex) { ex.printStackTrace();}
                    }
                }
            }
        }
        cursor.close();
        // The query cursor is closed, and from here cursor holds only the matching rows.
        cursor = matrixCursor;
        // With no matching row, the error dialog ends the chain and no record is loaded.
        if (matchedIds.isEmpty()) {
            showNoMatchError();
            return;
        }else  {
            showIndications=true;
            collectDrugNames();
        }
    }

    /**
     * Builds the distinct values for "$p<index>" among the remaining rows. substring(4) drops the
     * four characters of a one-digit "$pN:", so "$p1:Severe" gives "Severe".
     */
    private static void filterByParam(int index) {
        Log.w("check_activity", "filterParam");
        paramValues.clear();
        MatrixCursor matrixCursor = new MatrixCursor(IndicationColumns.allColumns);
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            String paramRecord = cursor.getString(cursor.getColumnIndexOrThrow(IndicationColumns.paramColumn));
            // cursor itself is not replaced here. selectParam filters it again once the user has
            // chosen a value. A row without params has no "$p" token.
            if (paramRecord != null && paramRecord.contains("$p" + String.valueOf(index) + ":")) {
                matrixCursor.addRow(columns.readRow(cursor));
                for (final String substr : paramRecord.split(";")) {
                    if (substr.contains("$p" + String.valueOf(index)) && !paramValues.contains(substr.substring(4))) {
                        if (pendingFilters.isEmpty() || !paramValues.contains(substr.substring(4))) {
                            paramValues.add(substr.substring(4));
                        }
                    }
                }
            }
        }
        // displayList aliases paramValues, so the dialog's sort also orders paramValues, and
        // selectParam reads the same list.
        displayList = paramValues;
        DoseSearch.ParamDialogFragment hf = new DoseSearch.ParamDialogFragment();
        // The chain pauses here and resumes in ParamDialogFragment's click handler.
        hf.show(((Activity) context).getFragmentManager(), "");
    }

    public static void showIndicationDialog(ArrayList<String> indications) {
        DoseSearch.IndicationDialogFragment dialogFra = new DoseSearch.IndicationDialogFragment();
        dialogFra.show(((Activity) context).getFragmentManager(), "");
    }

    /**
     * A single row with no "$p1:" goes straight to calculation. A single row that has params still
     * shows the param dialog, so the chosen value reaches the dose text.
     */
    static void checkParam() {
        Log.w("check_activity", "checkParam: ");
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            String params = cursor.getString(cursor.getColumnIndexOrThrow(IndicationColumns.paramColumn));
            if (params == null || !params.contains("$p1:")) {
                Log.w("check_activity", "checkParam: no param");
                loadDrugRecord();

                startCalculation();
                return;
            }
        }
        Log.w("check_activity", "checkParam: there is param");
        filterByParam(1);
    }

    /**
     * Each token before the age token resets ageRange to {0, 2000}, and break stops at the first
     * age token. For "kg3-10;age0-12" the first token sets the default and the second writes {0,
     * 12}; with no age token the result stays {0, 2000}.
     */
    public static void parseAgeRange() {
        for(String s : paramTokens){
            if(s.contains("age")){
                String[] arr = s.replace("age", "").split("-");
                ageRange[0] = Double.parseDouble(arr[0]);
                ageRange[1] = Double.parseDouble(arr[1]);
                break;
            }
            ageRange = new double[] {0, 2000};
        }
    }

     /**
      * Keeps the rows whose ref column equals the chosen name. position indexes drugNames after
      * NameDialogFragment sorted it in place.
      */
     private static void selectName(int position, ArrayList<String> dataArray) {
        selectedName = dataArray.get(position);
        MatrixCursor matrixCursor = new MatrixCursor(IndicationColumns.allColumns);
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndexOrThrow(IndicationColumns.refColumn));
            if (name.equals(selectedName)) {
                matrixCursor.addRow(columns.readRow(cursor));
            }
        }
        cursor = matrixCursor;
        collectIndications();
    }


    private static void selectParam(int position, ArrayList paramValues) {
        // Read before the next lines clear paramValues, because the list passed in is that same
        // list (via displayList).
        selectedParam = paramValues.get(position).toString();
        chosenParams.add(selectedParam);
        DoseSearch.paramValues.clear();
        MatrixCursor matrixCursor = new MatrixCursor(IndicationColumns.allColumns);
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            String param = cursor.getString(cursor.getColumnIndexOrThrow(IndicationColumns.paramColumn));
            // A "$pN:value" substring match, using paramIndex for N.
            if (param != null && param.contains("$p" + String.valueOf(paramIndex) + ":" + selectedParam)) {
                matrixCursor.addRow(columns.readRow(cursor));
            }
        }
        cursor = matrixCursor;
        // One row left means the record can be loaded; otherwise the next param index is asked
        // about.
        if (cursor.getCount() == 1) {
            loadDrugRecord();
            startCalculation();
        } else {
            paramIndex = paramIndex + 1;
            filterByParam(paramIndex);
        }
    }

    /**
     * Gathers the distinct indications among the remaining rows. idToIndication keeps one id per
     * indication value, so its size is the number of distinct indications.
     */
    private static void collectIndications() {
        cursor.moveToPosition(-1);
        // Ends holding the last row's indication. When the map has one entry every row shares that
        // value, so it is the single indication.
        String indication = null;
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndexOrThrow(IndicationColumns.idColumn));
            // Every row left in cursor was added to matchedIds by searchDrugs, so this test passes
            // for each of them.
            if (matchedIds.contains(id)) {
                indication = cursor.getString(cursor.getColumnIndexOrThrow(IndicationColumns.indicationColumn));
                if (!idToIndication.values().contains(indication)) {
                    idToIndication.put(id, indication);
                }
            }
        }
        if(idToIndication.size()==1){
            selectedIndication = indication;
        }
        if (idToIndication.size() == 1) {
            filterByIndication();
        } else {
            ArrayList indications = new ArrayList(idToIndication.values());
            // Sorted before display so that a click position maps straight into displayList.
            Collections.sort(indications);
            DoseSearch.displayList = indications;
            showIndicationDialog(indications);
        }
    }

    /**
     * Keeps the rows whose indication equals selectedIndication, which was set either by
     * collectIndications or by IndicationDialogFragment.
     */
    private static void filterByIndication() {
        MatrixCursor matrixCursor = new MatrixCursor(IndicationColumns.allColumns);
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndexOrThrow(IndicationColumns.idColumn));
            String indication = cursor.getString(cursor.getColumnIndexOrThrow(IndicationColumns.indicationColumn));
            if (matchedIds.contains(id)) {
                // A row with a null indication does not match, since equals returns false for
                // null.
                if(selectedIndication.equals(indication)) {
                    matrixCursor.addRow(columns.readRow(cursor));
                }
            }
        }
        cursor = matrixCursor;
        checkParam();
    }

    /**
     * Collects the distinct ref-column names in first-seen order.
     */
    private static void collectDrugNames() {
        cursor.moveToPosition(-1);
        drugNames.clear();
        while (cursor.moveToNext()) {
            String drugName = cursor.getString(cursor.getColumnIndexOrThrow(IndicationColumns.refColumn));
            if (!drugNames.contains(drugName)) {
                drugNames.add(drugName);
            }
        }
        // A scientific note starting with "##" skips the name dialog even when several names
        // exist. calculatedDose strips the same marker from the note it shows.
        boolean isTopSecret = ScientificInfo.noteValue.startsWith("##");
        // With "##", the rows of all names stay in cursor and go on to the indication step.
        if (drugNames.size() == 1 || isTopSecret) {
            collectIndications();
        } else {
            DoseSearch.NameDialogFragment fra = new DoseSearch.NameDialogFragment();
            fra.show(((Activity) DoseSearch.context).getFragmentManager(), "");
        }
    }

    /**
     * Copies the row into drug. The loop visits every row, so with several rows the last one wins;
     * callers reach here with one row. Each field takes the column named on its own line, e.g.
     * drug.id holds the indication text and drug.doseTo the dose-per value.
     */
    private static void loadDrugRecord(){
        Log.w("check_activity", "fillIndicationsTable: ");
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            drug.tableName = cursor.getString(cursor.getColumnIndexOrThrow(IndicationColumns.idColumn));
            drug.id = cursor.getString(cursor.getColumnIndexOrThrow(IndicationColumns.indicationColumn));
            drug.indication = cursor.getString(cursor.getColumnIndexOrThrow(IndicationColumns.scientificNameColumn));
            drug.scientificName = cursor.getString(cursor.getColumnIndexOrThrow(IndicationColumns.routColumn));
            drug.rout = cursor.getString(cursor.getColumnIndexOrThrow(IndicationColumns.paramColumn));
            drug.param = cursor.getString(cursor.getColumnIndexOrThrow(IndicationColumns.doseFromColumn));
            drug.doseFrom = cursor.getString(cursor.getColumnIndexOrThrow(IndicationColumns.doseToColumn));
            // An empty or null value becomes "0", so later numeric parsing has a number.
            if (drug.doseFrom == null || drug.doseFrom.equals("")) {
                drug.doseFrom = "0";
            }
            drug.doseTo = cursor.getString(cursor.getColumnIndexOrThrow(IndicationColumns.dosePerColumn));
            drug.dosePer = cursor.getString(cursor.getColumnIndexOrThrow(IndicationColumns.dividedColumn));
            drug.divided=cursor.getString(cursor.getColumnIndexOrThrow(IndicationColumns.maxDoseColumn));
            // For example, "2.5;q8h" sets clearance to 2.5 and divided to "q8h".
            if (drug.divided != null) {
                parseDoseValue();
            }
            // Null becomes "". Otherwise the markers are stripped before applyColorTags, so they
            // don't reach the formatted text.
            drug.maxDose = cursor.getString(cursor.getColumnIndexOrThrow(IndicationColumns.durationColumn));
            if (drug.maxDose == null) {
                drug.maxDose = "";
            }else {
                stripSpecialFlags();
                drug.maxDose=HtmlUtils.applyColorTags(drug.maxDose);
            }
            drug.duration = cursor.getString(cursor.getColumnIndexOrThrow(IndicationColumns.noteColumn));
            if (drug.duration == null) {
                drug.duration = "";
            }
            drug.note = cursor.getString(cursor.getColumnIndexOrThrow(IndicationColumns.refColumn));
        }
    }

    // removes the "$SP:$" and "$noTI$" markers and records them as flags
    private static void stripSpecialFlags(){
       if(drug.maxDose.contains("$SP:$")){
            drug.archived = true;
            drug.maxDose = drug.maxDose.replace("$SP:$", "");
        }

       if(drug.maxDose.contains("$noTI$")){
            drug.active = false;
            drug.maxDose = drug.maxDose.replace("$noTI$", "");
        }
    }

    // splits "number;text" into the numeric part and the remaining text
    private static void parseDoseValue(){
        if(drug.divided.contains(";")) {
            String[] arr = drug.divided.split(";");
            // Only the first two ";" parts are used. Without ";", divided is unchanged and
            // clearance keeps the fresh record's default.
            drug.clearance = Double.parseDouble(arr[0]);
            drug.divided = arr[1];
        }
    }

    /**
     * Vials, IV injections and sachets first ask for a volume; every other form goes straight to
     * the result.
     */
    private static void startCalculation() {
        Log.w("check_activity", "preInitiateCalc");
        if (tradeInfo.getForm().equals(FormLabels.vial) || tradeInfo.getForm().equals(FormLabels.ivInjection) || tradeInfo.getForm().equals(forms.sachet)) {
            showVolumeDialog();
        } else {
            showDoseResult();
        }
    }

    private static void showDoseResult() {
        doseText.append("Dose for ");
        doseText.append(drug.id);
        // selectedParam is "" after searchDrugs, so with no param chosen this adds only the line
        // break; with params, only the last chosen value appears.
        if (selectedParam != null) {
            doseText.append("\n");
            doseText.append(selectedParam);
        }
        // A dose per "m2" needs body surface area, so the height dialog runs before configure.
        if (drug.doseTo.contains("m2")) {
            showHeightDialog();
        } else {
            calculator.configure(MainActivity.weight,drug,columns,context);
        }
    }

    private static void showVolumeDialog() {
        Log.d("check_activity", "calculate_vial: calculate_vial");
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.volume);
        dialog.setTitle("Volume After Reconstitution");
        // Only a toast; the picker is still shown with its defaults.
        if ("".equals(tradeInfo.getVolume())) {
            Toast.makeText(context, "Volume Error!!", Toast.LENGTH_SHORT).show();
        }
        boolean hasVolume = tradeInfo.getVolume() != null && !"".equals(tradeInfo.getVolume());
        // Without a volume the picker runs from 1 to 100. With volume "10" it runs from 1 to 510
        // and starts at 10.
        int maxValue = 100;
        if (hasVolume) {
            maxValue = Integer.parseInt(tradeInfo.getVolume()) + 500;
        }
        final NumberPicker picker =  dialog.findViewById(R.id.numberPicker);
        picker.setMaxValue(maxValue);
        picker.setMinValue(1);
        if (hasVolume) {
            picker.setValue(Integer.parseInt(tradeInfo.getVolume()));
        }
        picker.setWrapSelectorWheel(false);
        Button positive = (Button) dialog.findViewById(R.id.dialogButtonOK);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked volume is stored on tradeInfo before the dose result is built.
                tradeInfo.schemaVersion = picker.getValue();
                dialog.dismiss();
                showDoseResult();
            }
        });
        dialog.show();
    }

    private static void showHeightDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.m2dose);
        dialog.setTitle(R.string.height);
        Button btnHt = dialog.findViewById(R.id.htButtonOK);
        final EditText ht = dialog.findViewById(R.id.htText);
        btnHt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Invalid input shows a toast and returns, leaving the dialog open. Example: 150
                // cm and 30 kg give sqrt(4500 / 3600) = sqrt(1.25) ≈ 1.118, stored in
                // drug.scaleFactor.
                double htCM;
                try {
                    htCM = Double.parseDouble(ht.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(context, "Pls enter valid Number!!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // body surface area from height (cm) and weight (kg)
                drug.scaleFactor = Math.sqrt(((htCM * MainActivity.weight) / 3600));
                dialog.dismiss();
                calculator.configure(MainActivity.weight,drug,columns,context);
            }
        });
        dialog.show();
    }

    /**
     * The OK button does nothing further, so the search ends with this dialog.
     */
    private static void showNoMatchError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Oops...");
        builder.setMessage("This Drug Dose not match AGE or WT !!!");
        builder.setIcon(R.drawable.green_logo);
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }
    /**
     * Works like parseAgeRange on the "kg" token, with {0, 200} as the default.
     */
    private static void parseWeightRange() {
        for(String s : paramTokens){
            if(s.contains("kg")){
                String[] arr = s.replace("kg", "").split("-");
                weightRange[0] = Double.parseDouble(arr[0]);
                weightRange[1] = Double.parseDouble(arr[1]);
                break;
            }
            weightRange = new double[] {0, 200};
        }
    }

     /**
      * Maps the drug's form to the text that a row's form column must contain. A form not
      * listed is used unchanged as the match text.
      */
     private static void resolveFormSuffix() {
        String current = tradeInfo.getForm();
        // Syrup, suspension, drops, plain tablet and, further down, capsule all map to the oral
        // route name; vial and ampoule share the injection name.
        if(current.equals(forms.syrup)  || current.equals(forms.suspension) || current.equals(forms.drops)  || current.equals(forms.tablet)){
            current = routeNames.oral;
        }else if(current.equals(forms.extendedReleaseTab)){
            current = routeNames.extendedReleaseTab;
        }else if(current.equals(forms.immediateReleaseTab)){
            current = routeNames.immediateReleaseTab;
        }else if(current.equals(forms.chewableTab)){
            current = routeNames.chewableTab;
        }else if(current.equals(forms.capsule)){
            current = routeNames.oral;
        }else if (current.equals(forms.ivSolution)){
            current = routeNames.ivSolution;
        }else if(current.equals(FormLabels.vial) || current.equals(forms.ampoule)){
            current = routeNames.injection;
        }else if(current.equals(FormLabels.ivInjection)){
            current = routeNames.ivInjection;
        }else if(current.equals(forms.imInjection)){
            current = routeNames.imInjection;
        }else if(current.equals(forms.rectalInjection)){
            current = routeNames.rectalInjection;
        }
        // searchDrugs checks each row's form column for this text.
        filterSuffix =current;
    }

    public static class NameDialogFragment extends DialogFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.dialogue_layout, container, false);
            LinearLayout paramContainer = (LinearLayout) v.findViewById(R.id.paramLayout);
            ListView topLV = (ListView) v.findViewById(R.id.dialogueListView);
            // Sorts drugNames itself, not just the copy, so the click position matches
            // selectName's drugNames.get(position).
            Collections.sort(drugNames);
            ArrayList<String> newListText = (ArrayList<String>) drugNames.clone();
            for(int i=0; i<newListText.size(); i++){
                // Only the displayed text passes through applyReferenceNames; the selection uses
                // the raw names.
                newListText.set(i, formatter.applyReferenceNames(newListText.get(i),context));
            }
            topLV.setAdapter(new ItemAdapter(newListText, context));
            topLV.setClickable(true);
            topLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                    selectName(position, drugNames);
                    dismiss();
                }
            });
            return v;
        }
    }

    public static class IndicationDialogFragment extends DialogFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.dialogue_layout, container, false);
            LinearLayout paramContainer = (LinearLayout) v.findViewById(R.id.paramLayout);
            TextView header = new TextView(context);
            header.setText("Indications:");
            header.setTextColor(Color.parseColor("#00AFBC"));
            header.setTextSize(20);
            paramContainer.addView(header);
            ListView topLV = (ListView) v.findViewById(R.id.dialogueListView);
            topLV.setAdapter(new ItemAdapter(DoseSearch.displayList, context));
            topLV.setClickable(true);
            topLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                    selectedIndication = DoseSearch.displayList.get(position).toString();
                    // Added to chosenParams so that the param dialog shows it as a header line.
                    chosenParams.add(selectedIndication);
                    filterByIndication();
                    dismiss();
                }
            });
            return v;
        }
    }

    public static class ParamDialogFragment extends DialogFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.dialogue_layout, container, false);
            LinearLayout container_layout = (LinearLayout) v.findViewById(R.id.paramLayout);
            // Header lines for earlier choices go in above the list.
            addParamViews(container_layout);
            ListView topLV = (ListView) v.findViewById(R.id.dialogueListView);
            // Sorts in place; since displayList aliases paramValues, selectParam's position refers
            // to this same order.
            Collections.sort(displayList);
            topLV.setAdapter(new ItemAdapter(displayList, context));
            topLV.setClickable(true);
            topLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                    selectParam(position, displayList);
                    dismiss();
                }
            });
            return v;
        }
        /**
         * Adds one styled line per chosenParams entry, in the order chosen, and returns the same
         * layout.
         */
        private LinearLayout addParamViews(LinearLayout paramLayout){
            for (int i = 0; i < chosenParams.size(); i++) {
                TextView text = new TextView(context);
                text.setText(chosenParams.get(i));
                text.setTextColor(Color.parseColor("#00AFBC"));
                text.setTextSize(20);
                paramLayout.addView(text);
            }
            return paramLayout;
        }
    }

}
