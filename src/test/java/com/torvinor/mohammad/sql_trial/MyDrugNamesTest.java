/*
 * Walks the user drug-name features through the app's screens. From Adol's dose result it opens
 * addDrugs, checks the prefilled fields, picks a country and tries blank, duplicate and new names.
 * It then lists and deletes the saved name in manageMyDrugNames, checking both the list adapter
 * and dbHelper. Two more tests drive AppRater's prompt, whose counters live in the apprater
 * preferences, and PremiumDialog's store link. Each screen is reached by clicking the button that
 * starts it on the one before, so each step depends on the one before it.
 */
package com.torvinor.mohammad.sql_trial;

import static com.torvinor.mohammad.sql_trial.AppTestSupport.idle;
import static com.torvinor.mohammad.sql_trial.AppTestSupport.nextScreen;
import static com.torvinor.mohammad.sql_trial.AppTestSupport.pickDrug;
import static com.torvinor.mohammad.sql_trial.AppTestSupport.startMain;
import static com.torvinor.mohammad.sql_trial.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.mukesh.countrypicker.CountryPicker;
import com.torvinor.mohammad.sql_trial.util.AppRater;
import com.torvinor.mohammad.sql_trial.util.PremiumDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyDrugNamesTest {

    /**
     * Picks Adol, goes on to calculatedDose and taps its add button; each call starts a fresh
     * addDrugs screen for the same drug.
     */
    private static addDrugs openAddDrugs(MainActivity main) {
        pickDrug(main, "Adol");
        calculatedDose result = nextScreen(main, calculatedDose.class);
        result.findViewById(R.id.drug_adding_fab).performClick();
        return nextScreen(result, addDrugs.class);
    }

    /**
     * Sets the name field and taps save; the outcome is read from the latest toast.
     */
    private static void save(addDrugs adding, String name) {
        ((EditText) adding.findViewById(R.id.new_drug_ET)).setText(name);
        adding.findViewById(R.id.save_drug_btn).performClick();
    }

    @Test
    public void addsADrugNameUnderThePickedCountry() {
        MainActivity main = startMain("10", "24");
        addDrugs adding = openAddDrugs(main);
        // The form starts with Adol's scientific name, concentration and trade name, and the
        // country button shows United States before any pick.
        assertEquals("paracetamol", text(adding, R.id.scientificNameAddTXT));
        assertEquals("120mg/5 mL", text(adding, R.id.concentrationTXT));
        assertEquals("Adol", text(adding, R.id.new_drug_ET));
        assertEquals("United States", text(adding, R.id.country_btn));

        adding.findViewById(R.id.country_btn).performClick();
        idle();
        // The country picker is shown as a fragment tagged COUNTRY_PICKER, and its view is the
        // list itself.
        CountryPicker picker = (CountryPicker) adding.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER");
        ListView countries = (ListView) picker.getView();
        // Scans the adapter's items for the string Egypt; the loop has no upper bound, so it
        // relies on Egypt being listed.
        int egypt = 0;
        while (!"Egypt".equals(countries.getAdapter().getItem(egypt))) egypt++;
        countries.performItemClick(null, egypt, egypt);
        idle();
        // Picking a row puts the country on the button and removes the picker.
        assertEquals("Egypt", text(adding, R.id.country_btn));
        assertFalse(picker.isAdded());

        // A lone space counts as no name.
        save(adding, " ");
        assertEquals("Pls enter valid drug name!!", ShadowToast.getTextOfLatestToast());
        // Adol is already a trade name, so saving it is refused and the screen stays open.
        save(adding, "Adol");
        assertEquals("This trade name is already existed!!", ShadowToast.getTextOfLatestToast());
        assertFalse(adding.isFinishing());
        save(adding, "Adol Junior");
        assertEquals("New drug is saved successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(adding.isFinishing());
        // Column 8 of the search row marks names saved from this screen as user_added.
        assertEquals("user_added", MainActivity.dbHelper.searchDrugs("Adol Junior").getString(8));
        // A later add screen starts on Egypt, so the picked country is kept between screens.
        assertEquals("Egypt", text(openAddDrugs(main), R.id.country_btn));
    }

    @Test
    public void listsAndRemovesTheAddedDrugNames() {
        MainActivity main = startMain("10", "24");
        // With nothing added yet, opening the list only toasts that no drugs are there.
        main.findViewById(R.id.myDrugNamesBtn).performClick();
        nextScreen(main, manageMyDrugNames.class);
        assertEquals("No added drugs available!!", ShadowToast.getTextOfLatestToast());

        // Adds Adol Junior; this save's toast is not checked.
        save(openAddDrugs(main), "Adol Junior");
        main.findViewById(R.id.myDrugNamesBtn).performClick();
        manageMyDrugNames mine = nextScreen(main, manageMyDrugNames.class);
        ListView names = mine.findViewById(R.id.my_trade_namesLV);
        assertEquals(1, names.getAdapter().getCount());
        // The row view is built from the adapter so its text can be read and the same view passed
        // to the click.
        View row = names.getAdapter().getView(0, null, names);
        assertEquals("Adol Junior", ((android.widget.TextView) row.findViewById(R.id.my_trade_nameTV)).getText().toString());
        // Tapping a row asks for confirmation; the positive button removes the name from the list
        // and from the database, and idle lets the list refresh before it is counted again.
        names.performItemClick(row, 0, 0);
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, ((ListView) mine.findViewById(R.id.my_trade_namesLV)).getAdapter().getCount());
        assertEquals(0, MainActivity.dbHelper.searchDrugs("Adol Junior").getCount());
    }

    /**
     * Finds a button by its label among the children of the latest dialog's first content view, so
     * the dialog must keep its buttons in one group; a missing label fails with that label.
     */
    private static Button rateButton(String label) {
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View child = buttons.getChildAt(i);
            if (child instanceof Button && label.equals(((Button) child).getText().toString())) return (Button) child;
        }
        throw new AssertionError(label);
    }

    @Test
    public void ratePromptFromTheTenthLaunchThreeDaysOn() {
        MainActivity main = startMain("10", "24");
        SharedPreferences prefs = main.getSharedPreferences("apprater", 0);
        // The loop name treats startMain as launch 1, so these calls bring the count to ten; with
        // the first launch only just recorded, no prompt shows yet.
        for (int launch = 2; launch <= 10; launch++) AppRater.maybeShowRatePrompt(main);
        assertNull(ShadowDialog.getLatestDialog());
        // 4 × 86,400,000 ms puts the first launch four days back, past the three-day wait, so the
        // next call shows the prompt.
        prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 86400000L).commit();
        AppRater.maybeShowRatePrompt(main);
        rateButton("Remind me later").performClick();
        // Remind me later resets launch_count to 0, so ten more launches are needed.
        assertEquals(0, prefs.getLong("launch_count", 0));

        // Sets ten launches and a first launch 1 ms after the epoch, long past three days, without
        // looping again.
        prefs.edit().putLong("launch_count", 10).putLong("date_firstlaunch", 1).commit();
        AppRater.maybeShowRatePrompt(main);
        // Rating opens the address in the invitation_deep_link string and sets dontshowagain.
        rateButton("Rate Drug Dosage").performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(main.getString(R.string.invitation_deep_link), store.getDataString());
        assertTrue(prefs.getBoolean("dontshowagain", false));
        // With dontshowagain set, no new dialog appears, so the latest dialog is still the same
        // object.
        Dialog last = ShadowDialog.getLatestDialog();
        AppRater.maybeShowRatePrompt(main);
        assertTrue(last == ShadowDialog.getLatestDialog());
    }

    @Test
    public void premiumOfferOpensTheStoreListing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog is shown from the constructor; its positive button must start an ACTION_VIEW
        // intent on a Google Play details address.
        new PremiumDialog(main);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.premium_featuer), shadowOf(offer).getTitle().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details?id="));
    }
}
