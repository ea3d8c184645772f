/*
 * Drives the firebaseManager editor under Robolectric against records written under the database
 * node. The first test seeds scientificInfo, tradeInfo and indications children and picks Adol on
 * the main screen. It then expects each tab to show the key of the record for that drug, New to
 * move the scientific tab to a fresh key, and OK to write the form there. The second test empties
 * the node and expects OK to be refused with a toast, with nothing written. The main looper is
 * idled after each step so that posted work has run before the views are read.
 */
package com.torvinor.mohammad.sql_trial;

import static com.torvinor.mohammad.sql_trial.AppTestSupport.cloudValue;
import static com.torvinor.mohammad.sql_trial.AppTestSupport.record;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.torvinor.mohammad.sql_trial.firebaseManager.IndicationsFragment;
import com.torvinor.mohammad.sql_trial.firebaseManager.ScientificInfoFragment;
import com.torvinor.mohammad.sql_trial.firebaseManager.TradeInfoFragment;
import com.torvinor.mohammad.sql_trial.firebaseManager.firebaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FirebaseManagerTest {

    /**
     * Reads a TextView from a tab's view; getView is null until the tab's view has been created,
     * and the cast fails if the id names another kind of view.
     */
    private static String text(Fragment tab, int id) {
        return ((TextView) tab.getView().findViewById(id)).getText().toString();
    }

    /**
     * Returns the first fragment of the given class among those the editor's fragment manager
     * holds, or fails with the class name so a tab that was never created is easy to spot.
     */
    private static <T extends Fragment> T tab(firebaseManager editor, Class<T> type) {
        for (Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError(type.getSimpleName() + " is not open");
    }

    @Test
    public void editsTheCurrentDrugsCloudRecords() {
        DatabaseReference database = FirebaseDatabase.getInstance().getReference().child("database");
        // Clearing the node first means only the records written below are there to match.
        database.setValue(null);
        // Keys 0 and 1 hold scientific names, 4 the trade name Adol and 9 an indication for
        // paracetamol. The test expects 1 (paracetamol, not ibuprofen at 0), 4 and 9, so the
        // editor must find the records of the drug picked below.
        database.child("scientificInfo").child("0").setValue(record("scientificName", "ibuprofen"));
        database.child("scientificInfo").child("1").setValue(record("scientificName", "paracetamol"));
        database.child("tradeInfo").child("4").setValue(record("tradeName", "Adol"));
        database.child("indications").child("9").setValue(record("indication", "Fever",
                "scientificName", "paracetamol", "rout", "po", "param", "age1-216"));

        MainActivity main = AppTestSupport.startMain("10", "24");
        AppTestSupport.pickDrug(main, "Adol");
        // The editor is built only after Adol is picked, so it opens on that drug's records.
        firebaseManager editor = Robolectric.buildActivity(firebaseManager.class).setup().get();
        ShadowLooper.idleMainLooper();

        ScientificInfoFragment scientific = tab(editor, ScientificInfoFragment.class);
        assertEquals("1", text(scientific, R.id.scientific_frag_nodeTV));
        assertEquals("4", text(tab(editor, TradeInfoFragment.class), R.id.tradeInfo_frag_nodeTV));
        ((ViewPager) editor.findViewById(R.id.firebase_manager_FragContainer)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        assertEquals("9", text(tab(editor, IndicationsFragment.class), R.id.indications_frag_nodeTV));

        // With keys 0 and 1 taken, New switches the tab from node 1 to the fresh node 2.
        scientific.getView().findViewById(R.id.scientific_frag_newBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2", text(scientific, R.id.scientific_frag_nodeTV));
        scientific.getView().findViewById(R.id.scientific_frag_ok_btn).performClick();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // _id stays 1 from the record the tab was showing, trial and last_Rev are saved as empty
        // strings, and the note is not in the seeded record. Copying into a HashMap makes the
        // comparison independent of the map type cloudValue returns.
        assertEquals(record("_id", "1", "scientificName", "paracetamol", "note", "Hepatotoxic in overdose.",
                "trial", "", "last_Rev", ""), new HashMap<>((Map<?, ?>) cloudValue("database/scientificInfo/2")));
    }

    @Test
    public void savingBeforeANodeIsFoundOrMadeIsRefused() {
        FirebaseDatabase.getInstance().getReference().child("database").setValue(null);
        MainActivity main = AppTestSupport.startMain("10", "24");
        AppTestSupport.pickDrug(main, "Adol");
        firebaseManager editor = Robolectric.buildActivity(firebaseManager.class).setup().get();
        ShadowLooper.idleMainLooper();
        // With the cloud empty, no record is found for Adol and none was made with New, so OK must
        // toast and leave the database node null.
        tab(editor, TradeInfoFragment.class).getView().findViewById(R.id.trade_info_frag_ok_btn).performClick();
        assertEquals("No node selected", ShadowToast.getTextOfLatestToast());
        assertEquals(null, cloudValue("database"));
    }
}
