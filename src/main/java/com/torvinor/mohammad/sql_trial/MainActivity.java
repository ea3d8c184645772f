/*
 * Builds the main screen and publishes, through static fields, the database connection, the column
 * and path holders and the last read weight and age, which other screens and helpers use. onCreate
 * fills these statics before it wires the drug field's autocomplete adapter, so none of them is
 * usable until this activity has been created. The public methods that take one View hand off to
 * the updater, the drug sync and the other screens; tests reach them by pressing the screen's
 * buttons.
 */
package com.torvinor.mohammad.sql_trial;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.torvinor.mohammad.sql_trial.model.DbSchema;
import com.torvinor.mohammad.sql_trial.model.ScientificInfo;
import com.torvinor.mohammad.sql_trial.model.TradeInfo;
import com.torvinor.mohammad.sql_trial.util.AppRater;
import com.torvinor.mohammad.sql_trial.util.DatabaseHelper;
import com.torvinor.mohammad.sql_trial.util.DatabaseUpdater;
import com.torvinor.mohammad.sql_trial.util.DrugSyncManager;

/**
 * The main screen: weight, age and drug fields. Its statics are the shared state that every other
 * screen and helper reads.
 */
public class MainActivity extends AppCompatActivity {
    public static DatabaseHelper dbHelper;
    /**
     * Read from dbHelper only after the helper has created and opened the database, and then
     * shared by everything that reads MainActivity.db.
     */
    public static SQLiteDatabase db;
    public static TradeInfo drugData;
    public static ScientificInfo scientificInfo;
    public static ScientificInfo.ScientificColumns scientificColumns;
    public static DbSchema firebasePaths;
    public static DbSchema.UserColumns firebaseKeys;
    /**
     * Set only by readInputs, so these hold what the fields showed at the last call, not their
     * live values.
     */
    public static double weight;
    public static double ageMonths;
    public static EditText weightText;
    private static EditText ageText;

    DatabaseUpdater databaseUpdater;

    /** An empty or unreadable field counts as 0. */
    public static void readInputs() {
        // weightText and ageText are assigned in onCreate, so this needs a created activity; a
        // weight field that was cleared after startup gives weight 0 here.
        weight = readNumber(weightText);
        ageMonths = readNumber(ageText);
    }

    private static double readNumber(EditText field) {
        try {
            // A blank field fails to parse like any other unreadable text, which is how it becomes
            // 0.
            return Double.parseDouble(field.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // New holder instances replace any left from an earlier onCreate before anything below
        // uses them.
        drugData = new TradeInfo();
        scientificInfo = new ScientificInfo();
        scientificColumns = new ScientificInfo.ScientificColumns();
        firebasePaths = new DbSchema();
        firebaseKeys = new DbSchema.UserColumns();

        dbHelper = new DatabaseHelper(this);
        // Create, then open, then fetch: db is taken from the helper only once the database is
        // open.
        dbHelper.createDatabase();
        dbHelper.openDatabase();
        db = dbHelper.getDatabase();

        weightText = (EditText) findViewById(R.id.weightText);
        ageText = (EditText) findViewById(R.id.ageText);
        AutoCompleteTextView drugText = (AutoCompleteTextView) findViewById(R.id.drugText);
        // The adapter starts with no cursor and gets rows when the field's filter queries it; the
        // same adapter also handles the pick as the item click listener.
        DrugAutoCompleteAdapter adapter = new DrugAutoCompleteAdapter(this, null, 0, "");
        drugText.setAdapter(adapter);
        drugText.setOnItemClickListener(adapter);

        // No reference is kept, so whatever this sets up happens inside its constructor.
        new DoseSearch(this, this);
        AppRater.maybeShowRatePrompt(this);
        new AnonymousSignIn(this).signIn();
        // The updater receives the root CoordinatorLayout, where the update check shows its
        // snackbar.
        databaseUpdater = new DatabaseUpdater(this, (CoordinatorLayout) findViewById(R.id.mainLayout));
    }

    public void checkUpdates(View view) {
        databaseUpdater.checkVersion();
    }

    public void importDrugs(View view) {
        new DrugSyncManager(this).fetchCountryNames();
    }

    public void myDrugNames(View view) {
        startActivity(new Intent(this, manageMyDrugNames.class));
    }

    public void googleSignIn(View view) {
        // Request codes 1 and 2 tell the two sign-in screens apart when a result comes back.
        startActivityForResult(new Intent(this, log_in.class), 1);
    }

    public void phoneSignIn(View view) {
        startActivityForResult(new Intent(this, sign_in.class), 2);
    }
}
