/*
 * Provides the steps a user takes: start the main screen with a weight and age typed in, pick a
 * drug through the autocomplete adapter, read and tap entries in the choice dialog, follow the
 * intent to the next activity, and read a value back from the cloud database. Each step that posts
 * work to the main looper ends with idle, so assertions see its effects. nextScreen consumes the
 * intent it follows, so each started screen can be followed only once.
 */
package com.torvinor.mohammad.sql_trial;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Drives the app as a person would: the main screen's fields, DoseSearch's dialogs, the next screen. */
class AppTestSupport {

    static void idle() {
        // Runs everything queued on the main looper, such as posted dialogs and listener
        // callbacks, before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity startMain(String weightKg, String ageMonths) {
        // The fields are filled after setup, so onCreate sees them empty; the typed values matter
        // only when a later drug pick makes the app read its inputs.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.weightText)).setText(weightKg);
        ((EditText) main.findViewById(R.id.ageText)).setText(ageMonths);
        return main;
    }

    /** Types into the drug field and picks the first suggestion, through the field's own listener. */
    static void pickDrug(MainActivity main, String typed) {
        AutoCompleteTextView field = main.findViewById(R.id.drugText);
        DrugAutoCompleteAdapter adapter = (DrugAutoCompleteAdapter) field.getAdapter();
        // Runs the adapter's query directly and synchronously instead of through the field's
        // filter, so the suggestions exist without waiting for a background thread.
        adapter.changeCursor(adapter.runQueryOnBackgroundThread(typed));
        // The listener receives a ListView backed by the same adapter, position 0 and a null view,
        // which selects the first suggestion.
        ListView dropDown = new ListView(main);
        dropDown.setAdapter(adapter);
        field.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
        idle();
    }

    static ListView dialogList(Activity activity) {
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("");
        // fail throws, so the lookup below is never reached when no dialog is showing.
        if (dialog == null || dialog.getView() == null) fail("no choice dialog is showing");
        return dialog.getView().findViewById(R.id.dialogueListView);
    }

    static List<String> dialogChoices(Activity activity) {
        ListView list = dialogList(activity);
        List<String> shown = new ArrayList<>();
        // String.valueOf matches how ItemAdapter writes each row, so these strings equal what the
        // user sees.
        for (int i = 0; i < list.getAdapter().getCount(); i++) shown.add(String.valueOf(list.getAdapter().getItem(i)));
        return shown;
    }

    static void choose(Activity activity, String shownText) {
        // indexOf takes the first entry with that text, so a later duplicate can never be chosen.
        int position = dialogChoices(activity).indexOf(shownText);
        if (position < 0) fail(shownText + " is not among " + dialogChoices(activity));
        dialogList(activity).performItemClick(null, position, position);
        idle();
    }

    static <T extends Activity> T nextScreen(Activity from, Class<T> type) {
        // Robolectric hands over the next started intent and removes it, so a second call returns
        // the one after it, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail(type.getSimpleName() + " was not started, but " + intent);
        }
        // The new activity is built from the captured intent, so it reads the same extras the app
        // sent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Map<String, Object> record(String... keysAndValues) {
        Map<String, Object> record = new HashMap<>();
        // Arguments alternate between key and value: record("a","1","b","2") gives {a=1, b=2}, and
        // an odd count throws on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) record.put(keysAndValues[i], keysAndValues[i + 1]);
        return record;
    }

    /** What the cloud database holds at path, read as the app reads it. */
    static Object cloudValue(String path) {
        // A one-element array, because the anonymous listener can only write into a captured final
        // variable.
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The single-value callback is delivered on the main looper, so without idle value[0]
        // would still be null; a cancelled read also leaves it null. Firebase returns whole
        // numbers as Long.
        idle();
        return value[0];
    }
}
