/*
 * Tests the app's use of the Firebase realtime database: the versioned download that replaces the
 * local drug tables, importing the confirmed drugs of a chosen country, sharing a new trade name,
 * and the per-drug usage counter. Each test starts from an emptied cloud tree and writes the
 * records it needs through the same client. It then drives the screens with AppTestSupport and
 * checks both the local SQLite data, through MainActivity.dbHelper, and the cloud values.
 */
package com.torvinor.mohammad.sql_trial;

import static com.torvinor.mohammad.sql_trial.AppTestSupport.cloudValue;
import static com.torvinor.mohammad.sql_trial.AppTestSupport.idle;
import static com.torvinor.mohammad.sql_trial.AppTestSupport.nextScreen;
import static com.torvinor.mohammad.sql_trial.AppTestSupport.pickDrug;
import static com.torvinor.mohammad.sql_trial.AppTestSupport.record;
import static com.torvinor.mohammad.sql_trial.AppTestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CloudDatabaseTest {
    private final DatabaseReference cloud = FirebaseDatabase.getInstance().getReference();

    @Before
    public void emptyCloud() {
        // Clears the whole tree so that data written by one test never reaches another.
        cloud.setValue(null);
    }

    /**
     * Depends on MainActivity.dbHelper, which exists only after startMain has created the
     * activity.
     */
    private static Cursor drugsNamed(String tradeName) {
        return MainActivity.dbHelper.searchDrugs(tradeName);
    }

    @Test
    public void downloadReplacesTheTablesKeepsOwnDrugsAndStoresTheVersion() {
        // After the download, myVersion holds this 2, and a later check against the same number
        // finds nothing new.
        cloud.child("version").child("current").setValue(2);
        DatabaseReference database = cloud.child("database");
        database.child("scientificInfo").child("0").setValue(record("scientificName", "cetirizine",
                "note", "Sedating in some children.", "trial", "", "last_Rev", "2025-02"));
        Map<String, Object> tooNew = record("scientificName", "newdrug", "note", "", "trial", "", "last_Rev", "");
        // The ver of 99 makes this the single entry that the "1 drugs need update!!" toast counts.
        tooNew.put("ver", 99);
        database.child("scientificInfo").child("1").setValue(tooNew);
        database.child("indications").child("0").setValue(record("indication", "Allergic rhinitis",
                "scientificName", "cetirizine", "rout", "po", "param", "age24-216", "doseFrom", "2.5",
                "doseTo", "0", "dosePer", "mg/dose", "divided", "1", "maxDose", "0", "duration", "",
                "note", "", "ref", "BNFC"));
        // Records that lack fields must still import: the check below finds a missing doseTo
        // stored as "0" and a missing maxDose and ref stored as empty.
        database.child("scientificInfo").child("2").setValue(record("scientificName", "loratadine")); // no note, trial, last_Rev
        database.child("indications").child("1").setValue(record("indication", "Urticaria", // no doseTo, maxDose, duration, note, ref
                "scientificName", "loratadine", "rout", "po", "param", "age24-216", "doseFrom", "5", "dosePer", "mg/dose",
                "divided", "1"));
        database.child("tradeInfo").child("0").setValue(record("bar_code", "1", "tradeName", "Zyrtec",
                "scientificName", "cetirizine", "form", "syrup", "volume", "", "concentration", "5",
                "note", "", "user_added", ""));

        MainActivity main = startMain("12", "36");
        // A user-added row inserted before the download; it survives, while the shipped Adol is
        // gone afterwards.
        MainActivity.dbHelper.insertDrug(new ArrayList<>(Arrays.asList(null, null, "My Adol",
                "paracetamol", "syrup", "", "120", "", "user_added")));
        main.findViewById(R.id.checkUpdatesBtn).performClick();
        idle();
        // The update check answers with a snackbar whose action starts the download.
        TextView message = main.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Updates Available", message.getText().toString());
        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        idle();

        assertEquals("1 drugs need update!!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(main).getInt("myVersion", 0));
        assertEquals(0, drugsNamed("Adol").getCount());
        assertEquals(1, drugsNamed("My Adol").getCount());
        assertEquals(1, drugsNamed("Zyrtec").getCount());
        assertEquals("Sedating in some children.", MainActivity.dbHelper.getScientificNote("cetirizine"));
        assertEquals("", MainActivity.dbHelper.getScientificNote("newdrug"));
        Cursor urticaria = MainActivity.dbHelper.getDatabase().rawQuery(
                "SELECT doseTo, maxDose, ref FROM indications WHERE scientificName = ?", new String[]{"loratadine"});
        urticaria.moveToFirst();
        assertEquals(Arrays.asList("0", "", ""), Arrays.asList(urticaria.getString(0), urticaria.getString(1), urticaria.getString(2)));

        pickDrug(main, "Zyrtec");
        // 12 kg and 36 months fall inside age24-216; 2.5 mg per dose at a concentration of 5 per 5
        // mL gives 2.5 mL, and divided 1 gives every 24 hours.
        assertEquals("Dose: 2.5mL every 24 hours ", AppTestSupport.text(nextScreen(main, calculatedDose.class), R.id.DosetextView4));

        main.findViewById(R.id.checkUpdatesBtn).performClick();
        idle();
        // The stored version now equals the cloud's, so only a toast appears and no snackbar is
        // offered.
        assertEquals("No updates available", ShadowToast.getTextOfLatestToast());

        cloud.child("version").child("current").setValue(3); // a second download counts only its own skips
        main.findViewById(R.id.checkUpdatesBtn).performClick();
        idle();
        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        idle();
        assertEquals("1 drugs need update!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void importsTheConfirmedDrugsOfThePickedCountry() {
        DatabaseReference egypt = cloud.child("newDrugs").child("Egypt");
        egypt.child("Panadol").setValue(record("tradeName", "Panadol", "scientificName", "paracetamol",
                "concentration", "120", "form", "syrup", "note", "", "volume", "", "confirmed", "yes"));
        egypt.child("Adol").setValue(record("tradeName", "Adol", "scientificName", "paracetamol",
                "concentration", "160", "form", "syrup", "note", "", "volume", "", "confirmed", "yes"));
        egypt.child("Fevadol").setValue(record("tradeName", "Fevadol", "confirmed", "no"));
        // Jordan has only an unconfirmed drug, so the country list below offers Egypt alone.
        cloud.child("newDrugs").child("Jordan").child("Ibuprofen").setValue(record("tradeName", "Ibuprofen", "confirmed", "no"));

        MainActivity main = startMain("10", "24");
        main.findViewById(R.id.importDrugsBtn).performClick();
        idle();
        AlertDialog countries = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("Egypt"), Arrays.asList(shadowOf(countries).getItems()));
        shadowOf(countries).clickOnItem(0);
        idle();

        // Only Panadol counts as new: Adol already exists locally and is updated in place (still
        // one row, now with concentration 160), and the unconfirmed Fevadol is not imported.
        assertEquals("1 new Drug(s) were added!!", ShadowToast.getTextOfLatestToast());
        Cursor panadol = drugsNamed("Panadol");
        // Imported rows carry their source country in user_added.
        assertEquals("cloud: Egypt", panadol.getString(panadol.getColumnIndexOrThrow("user_added")));
        Cursor adol = drugsNamed("Adol");
        assertEquals(1, adol.getCount());
        assertEquals("160", adol.getString(adol.getColumnIndexOrThrow("concentration")));
        assertEquals(0, drugsNamed("Fevadol").getCount());
    }

    @Test
    public void aTickedNewDrugNameIsSharedUnconfirmed() {
        MainActivity main = startMain("10", "24");
        pickDrug(main, "Adol");
        calculatedDose result = nextScreen(main, calculatedDose.class);
        // The result screen's add button opens addDrugs for the drug just shown, and that drug's
        // concentration of 120 travels into the shared record.
        result.findViewById(R.id.drug_adding_fab).performClick();
        addDrugs adding = nextScreen(result, addDrugs.class);
        ((EditText) adding.findViewById(R.id.new_drug_ET)).setText("Adol 2.5");
        ((CheckBox) adding.findViewById(R.id.add_drug_checkBox)).setChecked(true);
        adding.findViewById(R.id.save_drug_btn).performClick();
        String country = ((TextView) adding.findViewById(R.id.country_btn)).getText().toString();
        // The key replaces the dot of "Adol 2.5" with _P because Firebase keys may not contain a
        // dot; the record goes under the country shown on country_btn and starts unconfirmed.
        assertEquals("no", cloudValue("newDrugs/" + country + "/Adol 2_P5/confirmed"));
        assertEquals("Adol 2.5", cloudValue("newDrugs/" + country + "/Adol 2_P5/tradeName"));
        assertEquals("120", cloudValue("newDrugs/" + country + "/Adol 2_P5/concentration"));
    }

    @Test
    public void eachResultCountsTheDrugsUsageInTheReleaseBuild() {
        // Fails at once in a debug build, since the counting under test belongs to the release
        // build.
        assertFalse(BuildConfig.BUILD_TYPE.equals("debug"));
        MainActivity main = startMain("10", "24");
        pickDrug(main, "Adol");
        nextScreen(main, calculatedDose.class);
        // The count is written after the result screen starts, so idle lets that write land before
        // the read.
        idle();
        // Counts live at drugs/<scientificName>/<tradeName>/count and come back as Long; each
        // result screen adds one.
        assertEquals(1L, cloudValue("drugs/paracetamol/Adol/count"));
        pickDrug(main, "Adol");
        nextScreen(main, calculatedDose.class);
        idle();
        assertEquals(2L, cloudValue("drugs/paracetamol/Adol/count"));
        // Only the branch of a drug that was picked is ever written.
        assertNull(cloudValue("drugs/ibuprofen"));
    }
}
