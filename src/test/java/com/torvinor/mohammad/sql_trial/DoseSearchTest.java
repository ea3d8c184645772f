/*
 * Walks the dose search from the main screen through its dialogs to the text that the result
 * screen shows, using the shipped database plus rows that some tests insert. Each test types a
 * weight and age, picks a drug, and answers any choice, height, volume or dilution dialog that
 * appears. It then compares the dose line, and the expected strings act as worked examples of the
 * calculation. The last test checks the growth-chart interpolation on its own, through the static
 * age that it reads.
 */
package com.torvinor.mohammad.sql_trial;

import static com.torvinor.mohammad.sql_trial.AppTestSupport.choose;
import static com.torvinor.mohammad.sql_trial.AppTestSupport.dialogChoices;
import static com.torvinor.mohammad.sql_trial.AppTestSupport.idle;
import static com.torvinor.mohammad.sql_trial.AppTestSupport.nextScreen;
import static com.torvinor.mohammad.sql_trial.AppTestSupport.pickDrug;
import static com.torvinor.mohammad.sql_trial.AppTestSupport.startMain;
import static com.torvinor.mohammad.sql_trial.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DoseSearchTest {

    private static String doseShown(MainActivity main) {
        // Follows and consumes the intent to calculatedDose, so call it only once per pick.
        return text(nextScreen(main, calculatedDose.class), R.id.DosetextView4);
    }

    private static Dialog pressOk(int buttonId) {
        // Returns the same dialog, so a test can refill its fields and press again after an entry
        // is refused.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(buttonId).performClick();
        idle();
        return dialog;
    }

    /** An indications row (indication, scientificName, rout, param, doseFrom, … ref) beside the shipped ones. */
    private static void addIndication(String... columns) {
        ArrayList<String> row = new ArrayList<>(Arrays.asList(columns));
        // The leading null takes the first position, ahead of indication.
        row.add(0, null);
        MainActivity.dbHelper.insertIndication(row);
    }

    private static void addDrug(String tradeName, String scientificName, String form, String volume, String concentration) {
        // Two leading nulls come before tradeName; note is empty, and user_added marks the row as
        // added by the user.
        MainActivity.dbHelper.insertDrug(new ArrayList<>(Arrays.asList(null, null, tradeName, scientificName, form,
                volume, concentration, "", "user_added")));
    }

    @Test
    public void suggestsTradeNamesByPrefixAndScientificNamesBySubstring() {
        MainActivity main = startMain("10", "24");
        AutoCompleteTextView field = main.findViewById(R.id.drugText);
        DrugAutoCompleteAdapter adapter = (DrugAutoCompleteAdapter) field.getAdapter();
        // "cetam" occurs inside paracetamol, so Adol is found through its scientific name.
        adapter.changeCursor(adapter.runQueryOnBackgroundThread("cetam"));
        assertEquals(1, adapter.getCount());
        View row = adapter.getView(0, null, new ListView(main));
        assertEquals("Adol", ((android.widget.TextView) row.findViewById(R.id.tradeName2)).getText().toString());
        assertEquals("paracetamol", ((android.widget.TextView) row.findViewById(R.id.scientificName2)).getText().toString());
        assertEquals("syrup", ((android.widget.TextView) row.findViewById(R.id.form_txt2)).getText().toString());
        assertEquals("120 mg/5ml", ((android.widget.TextView) row.findViewById(R.id.concentraion_txt2)).getText().toString());
        adapter.changeCursor(adapter.runQueryOnBackgroundThread("ad"));
        assertEquals("Adol", adapter.convertToString(adapter.getCursor()));
        // "dol" occurs in Adol but not at its start, and no scientific name contains it, so
        // nothing matches.
        adapter.changeCursor(adapter.runQueryOnBackgroundThread("dol"));
        assertEquals(0, adapter.getCount());
        // A null form must not break the row.
        addDrug("Formless", "paracetamol", null, "", "120");
        adapter.changeCursor(adapter.runQueryOnBackgroundThread("Formless"));
        View formless = adapter.getView(0, null, new ListView(main)); // a row with no form still shows
        assertEquals("", ((android.widget.TextView) formless.findViewById(R.id.form_txt2)).getText().toString());
    }

    @Test
    public void doseForPerKgDoseOpensTheResultScreen() {
        MainActivity main = startMain("10", "24");
        pickDrug(main, "Adol");
        calculatedDose result = nextScreen(main, calculatedDose.class);
        assertEquals("Adol", text(result, R.id.drugName));
        assertEquals("Dose for Fever\n", text(result, R.id.doseFor));
        // 4.17 mL is 100 mg at 120 mg/5 mL and 6.25 mL is 150 mg, which is 10 to 15 mg/kg for 10
        // kg; every 6 hours means four doses a day.
        assertEquals("Dose: 4.17mL to 6.25mL every 6 hours ", text(result, R.id.DosetextView4));
        assertEquals("No more than 4 doses in 24 hours.", text(result, R.id.indicationNoteTxtView));
        assertEquals("Do not combine with other paracetamol products.", text(result, R.id.tradeNoteTxtView));
        assertEquals("Hepatotoxic in overdose.", text(result, R.id.snNoteTxtView));
        assertEquals("BNF for Children", text(result, R.id.refTxtView));
        result.findViewById(R.id.drug_adding_fab).performClick();
        nextScreen(result, addDrugs.class);
    }

    @Test
    public void withoutWeightOnlyAToastShows() {
        MainActivity main = startMain("10", "24");
        pickDrug(main, "Adol");
        nextScreen(main, calculatedDose.class);
        ((EditText) main.findViewById(R.id.weightText)).setText(""); // a cleared weight is no weight
        // The fields are read again at each pick, so the cleared weight counts as 0 and the search
        // stops at a toast before any screen starts.
        pickDrug(main, "Adol");
        assertEquals(main.getString(R.string.toastWT), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void noRowForTheAgeShowsOops() {
        // No row matches an age of 0 months, so only the Oops dialog appears.
        MainActivity main = startMain("10", "0");
        pickDrug(main, "Adol");
        AlertDialog oops = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Oops...", shadowOf(oops).getTitle().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void asksNameThenIndicationAndCapsTheOtherRegimen() {
        MainActivity main = startMain("10", "24");
        pickDrug(main, "Brufen");
        // When a drug has more than one reference, the reference is asked first, then the
        // indications under the chosen one.
        assertEquals(Arrays.asList("BNF for Children", "Lexicomp Pediatric and Neonatal Dosage Handbook"), dialogChoices(main));
        choose(main, "BNF for Children");
        assertEquals(Arrays.asList("Fever", "Pain"), dialogChoices(main));
        choose(main, "Fever");
        // Both regimens of the chosen row are listed, the second after "Or:", and (MAX) marks a
        // value held at the maximum.
        assertEquals("Dose: 2.5mL to 5mL every 8 hours \nOr: 2.5mL to 3.75mL(MAX) every 6 hours ", doseShown(main));
    }

    @Test
    public void rowsWithoutTheParamAreLeftOutAndTheFirstMaxDoseAlternativeCaps() {
        MainActivity main = startMain("50", "24");
        // With a null param this row never appears among the choices, so "high risk" is the only
        // one offered.
        addIndication("Postoperative nausea", "ondansetron", "po", null, "0.1", "0", "mg/kg/dose", "3", "8mg/dose", "", "", "BNFC");
        // 0.1 mg/kg × 50 kg = 5 mg exceeds the first max-dose alternative of 4 mg, so 4 mg is used
        // and shown as 1tab(MAX); the second alternative, 0.15 mg/kg = 7.5 mg, plays no part, and
        // divided 3 gives every 8 hours.
        addIndication("Postoperative nausea", "ondansetron", "po", "age1-216;$p1:high risk", "0.1", "0", "mg/kg/dose", "3",
                "4mg/doseOR0.15mg/kg/dose", "", "", "BNFC");
        pickDrug(main, "Zofran");
        choose(main, "Postoperative nausea");
        assertEquals(Arrays.asList("high risk"), dialogChoices(main));
        choose(main, "high risk");
        assertEquals("Dose: 1tab(MAX) every 8 hours ", doseShown(main));
    }

    @Test
    public void asksTheParamAndAddsNoteParts() {
        MainActivity main = startMain("10", "24");
        pickDrug(main, "Amoxil");
        assertEquals(Arrays.asList("mild", "severe"), dialogChoices(main));
        choose(main, "severe");
        calculatedDose result = nextScreen(main, calculatedDose.class);
        // The chosen param label follows the indication, on the second line of doseFor.
        assertEquals("Dose for Otitis media\nsevere", text(result, R.id.doseFor));
        assertEquals("Dose: 8mL to 9mL every 12 hours for 10 days; first dose 16 mL", text(result, R.id.DosetextView4));
        assertEquals("Daily total: 16 mL", text(result, R.id.tradeNoteTxtView));
    }

    @Test
    public void aDoseBelowTheFloorIsRaisedToIt() {
        MainActivity main = startMain("1", "24");
        pickDrug(main, "Amoxil");
        choose(main, "mild");
        assertTrue(doseShown(main).startsWith("Dose: 2.5mL(MIN) every 8 hours ")); // 125 mg of 250 mg/5 ml
        pickDrug(main, "Adol"); // the next search keeps no floor
        // One tenth of the 10 kg Adol result: 10 and 15 mg give 0.417 and 0.625 mL, shown as 0.42
        // and 0.62.
        assertEquals("Dose: 0.42mL to 0.62mL every 6 hours ", doseShown(main));
    }

    @Test
    public void smallDropVolumesAreCountedInDrops() {
        MainActivity main = startMain("10", "24");
        // The volume is small enough that the dose is given in drops instead of mL.
        pickDrug(main, "Vidrop");
        assertEquals("Dose: 4 drops every 24 hours ", doseShown(main));
    }

    @Test
    public void perSquareMetreDoseAsksTheHeight() {
        MainActivity main = startMain("16", "60");
        pickDrug(main, "Zofran");
        // An empty height is refused with a toast, and the dialog stays open for a second try.
        pressOk(R.id.htButtonOK);
        assertEquals("Pls enter valid Number!!", ShadowToast.getTextOfLatestToast());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.htText)).setText("100");
        // 100 cm together with 16 kg gives the body surface area that scales the per-square-metre
        // dose to 0.83tab.
        pressOk(R.id.htButtonOK);
        assertEquals("Dose: 0.83tab every 8 hours ", doseShown(main));
    }

    @Test
    public void vialAsksTheVolumeThenTheRateDilution() {
        MainActivity main = startMain("10", "24");
        pickDrug(main, "Rocephin");
        choose(main, "Meningitis");
        // The first OK accepts the reconstitution volume (10 mL in the result), and then the
        // dilution dialog opens with the infusion hours already filled in.
        pressOk(R.id.dialogButtonOK);
        Dialog dilution = ShadowDialog.getLatestDialog();
        assertEquals("0.5", ((EditText) dilution.findViewById(R.id.hoursET)).getText().toString());
        assertEquals("Minimum volume allowed is: 12.5mL/hour", ((android.widget.TextView) dilution.findViewById(R.id.dilNote)).getText().toString());
        pressOk(R.id.dialogButtonOK);
        // 50 mL given over the prefilled 0.5 hours makes the rate 100 mL/hour.
        assertEquals("Reconstitute to 10 mL and \n(Dilute 2.5mL to 50mL and give with rate of 100mL/hour)", doseShown(main));
    }

    @Test
    public void dilutionBelowTheMinimumVolumeIsRefused() {
        MainActivity main = startMain("10", "24");
        pickDrug(main, "Rocephin");
        choose(main, "Sepsis");
        pressOk(R.id.dialogButtonOK);
        Dialog dilution = ShadowDialog.getLatestDialog();
        assertEquals("2.0", ((EditText) dilution.findViewById(R.id.hoursET)).getText().toString());
        ((EditText) dilution.findViewById(R.id.dilVolumeET)).setText("10");
        // 10 mL over 2 hours is below the minimum, and the toast names 25 mL.
        pressOk(R.id.dialogButtonOK);
        assertEquals("Dilution volume not less than: 25mL", ShadowToast.getTextOfLatestToast());
        // Clearing the toast makes the next assertion prove that a blank volume raises its own
        // toast.
        ShadowToast.reset();
        ((EditText) dilution.findViewById(R.id.dilVolumeET)).setText("");
        pressOk(R.id.dialogButtonOK);
        assertEquals("Dilution volume not less than: 25mL", ShadowToast.getTextOfLatestToast());
        ((EditText) dilution.findViewById(R.id.dilVolumeET)).setText("50");
        pressOk(R.id.dialogButtonOK);
        // 50 mL over 2 hours gives 25 mL/hour.
        assertEquals("Reconstitute to 10 mL and \n(Dilute 10mL to 50mL and give with rate of 25mL/hour)", doseShown(main));
    }

    @Test
    public void aCappedDoseLeavesNoRangeToSlideThrough() {
        MainActivity main = startMain("50", "24");
        // At 50 kg both ends, 2500 mg and 4000 mg, exceed the 2000 mg cap, so the range collapses
        // to a single dose.
        addIndication("Osteomyelitis", "ceftriaxone", "iv inj", "", "50", "80", "mg/kg/dose", "1", "2000mg/dose",
                "#Dil:0-40-2#", "Give by infusion.", "BNFC");
        pickDrug(main, "Rocephin");
        choose(main, "Osteomyelitis");
        pressOk(R.id.dialogButtonOK);
        // Moving the seek bar to its far end changes nothing, because no range is left.
        Dialog dilution = ShadowDialog.getLatestDialog();
        ((SeekBar) dilution.findViewById(R.id.seekBar)).setProgress(1000);
        ((EditText) dilution.findViewById(R.id.dilVolumeET)).setText("150");
        pressOk(R.id.dialogButtonOK);
        // 150 mL at 75 mL/hour takes 2 hours.
        assertEquals("Reconstitute to 10 mL and \n(Dilute 40mL to 150mL and give with rate of 75mL/hour)", doseShown(main));
    }

    @Test
    public void aVialWithoutAStoredVolumeStillAsksIt() {
        MainActivity main = startMain("10", "24");
        addDrug("Rocephin 2", "ceftriaxone", "vial", "", "1000");
        pickDrug(main, "Rocephin 2");
        choose(main, "Meningitis");
        // An empty stored volume raises "Volume Error!!", yet the volume dialog still opens and
        // leads to the same dilution dialog.
        assertEquals("Volume Error!!", ShadowToast.getTextOfLatestToast());
        pressOk(R.id.dialogButtonOK);
        assertEquals("Minimum volume allowed is: 12.5mL/hour",
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dilNote)).getText().toString());
    }

    @Test
    public void heparinPatencyAsksTheFluidVolume() {
        MainActivity main = startMain("8", "24");
        pickDrug(main, "Heparin");
        choose(main, "Catheter Patency (Off-label)");
        pressOk(R.id.ml_volumeOkBtn);
        // An empty fluid volume is refused in the same way as the height.
        assertEquals("Pls enter valid Number!!", ShadowToast.getTextOfLatestToast());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.ml_volumeET)).setText("500");
        pressOk(R.id.ml_volumeOkBtn);
        assertEquals("Dose: 1 mL for every 500 mL of fluids.", doseShown(main));
    }

    @Test
    public void growthChartHelpersInterpolateTheMedian() throws Exception {
        JSONArray chart = HtmlUtils.readJsonArray(new ByteArrayInputStream(
                "[{\"Month\":11,\"50th\":8.8},{\"Month\":12,\"50th\":9.0},{\"Month\":13,\"50th\":9.2}]".getBytes("UTF-8")));
        // ageMonths is MainActivity's static, which interpolatePercentile reads, so no activity is
        // needed.
        MainActivity.ageMonths = 12.5;
        // 12.5 months lies halfway between 12 (9.0) and 13 (9.2), so the median interpolates to
        // 9.1.
        assertEquals(9.1, new HtmlUtils().interpolatePercentile(chart, "Weight"), 1e-9);
    }
}
