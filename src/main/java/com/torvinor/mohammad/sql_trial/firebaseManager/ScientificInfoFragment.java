/*
 * Shows one editable row per scientific-info column, prefilled from the local database for the
 * current trade item's scientific name, and writes the edits to a node under
 * database/scientificInfo in Firebase Realtime Database. onCreate copies the shared column names
 * and trade record from MainActivity. onCreateView queries the prefill values, builds the rows,
 * attaches a live listener that adopts the key of the child whose scientificName matches, and then
 * wires OK and New. New replaces nodeKey with one past the last child key, and OK writes every
 * field under whatever nodeKey holds. onDestroyView detaches the listener.
 */
package com.torvinor.mohammad.sql_trial.firebaseManager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvinor.mohammad.sql_trial.MainActivity;
import com.torvinor.mohammad.sql_trial.R;
import com.torvinor.mohammad.sql_trial.model.ScientificInfo;
import com.torvinor.mohammad.sql_trial.model.ScientificInfo.ScientificColumns;
import com.torvinor.mohammad.sql_trial.model.TradeInfo;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class ScientificInfoFragment extends Fragment {

    TradeInfo tradeInfo;
    ScientificColumns scientificColumns;

    TextView nodeText;
    Button okButton;
    Button clearButton;
    Button newButton;
    LinearLayout container;
    View rootView;
    List<EditText> editTextList;
    /**
     * Starts as "a", so a save made before the listener finds a match or New runs writes under the
     * child "a".
     */
    String nodeKey= "a";
    /**
     * The list that OK reads; onCreateView fills it in the same order as
     * scientificColumns.allColumns.
     */
    List<EditText> fieldViews;
    private DatabaseReference scientificInfoRef;
    private ValueEventListener nodeListener;
    private Long lastIndex;
    private String logTag;

    private String argument1;
    private String argument2;

    public ScientificInfoFragment() {
        // Required empty public constructor
    }

    public static ScientificInfoFragment newInstance(String param1, String param2) {
        ScientificInfoFragment fragment = new ScientificInfoFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Takes the last child in key order, parses its key as a Long and adds one; for example, a
     * last key of "7" gives "8". An empty table leaves nodeKey as it was, and a non-numeric last
     * key throws inside the callback.
     */
    private void setupNewButtonListener(){
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // generate new key
                scientificInfoRef.orderByKey().limitToLast(1).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot ds) {
                        // limitToLast(1) yields at most one child, so this loop runs at most once.
                        Iterator i = ds.getChildren().iterator();
                        while (i.hasNext()){
                            DataSnapshot schemaChild = (DataSnapshot) i.next();
                            lastIndex = Long.valueOf(schemaChild.getKey().toString());
                            String key = String.valueOf(lastIndex + 1L);
                            nodeKey = key;
                            nodeText.setText(nodeKey);
                        }
                    }

                    // A cancelled read leaves nodeKey and the label unchanged.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            }
        });
    }

    private void setupOkButtonListener(){
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Field i goes to column allColumns[i], so fieldViews must follow allColumns order
                // and must not hold more entries than there are columns. No null check is needed
                // on nodeKey, because it starts as "a" and is only ever replaced by real keys.
                String[] editTextArray = new String[fieldViews.size()];
                for (int i = 0; i < fieldViews.size(); i++){
                    editTextArray[i]= fieldViews.get(i).getText().toString();
                    scientificInfoRef.child(nodeKey).child(scientificColumns.allColumns[i]).setValue(editTextArray[i]);
                }
                // Shown once the writes are issued, not after Firebase confirms them.
                Toast.makeText(getContext(), "Saved",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    private String loadScientificData() {
        // Sets scientificInfoRef, which both button handlers and onDestroyView use.
        scientificInfoRef = FirebaseDatabase.getInstance().getReference()
                .child("database").child(ScientificColumns.tableName);
        // The listener stays attached and runs on every change to the table, so the target node
        // can switch while the user edits.
        nodeListener = scientificInfoRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot ds) {
            Iterator i = ds.getChildren().iterator();
            while (i.hasNext()){
                DataSnapshot postSnap = (DataSnapshot) i.next();
                // String.valueOf turns a missing value into the text "null" instead of throwing,
                // so children without a scientificName are simply skipped unless the trade name is
                // also "null".
                String scientificName = String.valueOf(postSnap.child(scientificColumns.scientificNameColumn).getValue());
                if (scientificName.equals(tradeInfo.getScientificName())){
                    ScientificInfo scientificInfo = new ScientificInfo();
                    try {
                    // If mapping fails, the stack trace is printed and the fresh instance is kept,
                    // so setKey still has a target.
                    scientificInfo = postSnap.getValue(ScientificInfo.class);}
                    catch (Exception e){
                        e.printStackTrace();
                    }
                    scientificInfo.setKey(postSnap.getKey());
                    nodeKey = postSnap.getKey();
                    nodeText.setText(postSnap.getKey());
                    // Only the first matching child is used.
                    break;

                }

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Getting Post failed, log a message
                Log.w(logTag, "loadPost:onCancelled",
                        databaseError.toException());

            }

        });
        // The listener fires later, so this returns "a" or a key set by an earlier event, not the
        // key this call finds.
        return nodeKey;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_scientific_info_frag, container, false);
        fieldViews = new ArrayList<>();
        // queryInfoList returns one entry per cursor column: every column but the last, then "".
        // The cursor therefore needs at least as many columns as allColumns, or info.get below
        // throws.
        List<String> info = ScientificInfo.queryInfoList(tradeInfo.getScientificName());
        okButton = (Button) rootView.findViewById(R.id.scientific_frag_ok_btn);
        clearButton = (Button) rootView.findViewById(R.id.scientific_frag_clearBtn);
        newButton = (Button) rootView.findViewById(R.id.scientific_frag_newBtn);
        nodeText = (TextView) rootView.findViewById(R.id.scientific_frag_nodeTV);
        this.container = (LinearLayout) rootView.findViewById(R.id.scientific_frag_layout);


        int ColumnIndex = 0;
        // With a five-column cursor, columns 0 to 3 fill the first four fields and the last_Rev
        // field shows the appended empty string.
        for (String key: scientificColumns.allColumns){
            LinearLayout.LayoutParams params;
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            TextView keyTV = new TextView(getContext());
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(30, 20, 30, 0);
            keyTV.setText(key);

            EditText editText = new EditText(getContext());
            editText.setText(info.get(ColumnIndex).toString());
            editTextList.add(editText);
            linearLayout.addView(keyTV);
            linearLayout.addView(editText);
            this.container.addView(linearLayout, params);
            fieldViews.add(editText);
            ColumnIndex++;
        }
        // Must run before the buttons are clicked, because both handlers use scientificInfoRef.
        loadScientificData();
        setupOkButtonListener();
        setupNewButtonListener();
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView adds the lookup again.
        scientificInfoRef.removeEventListener(nodeListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argument1 = getArguments().getString("param1");
            argument2 = getArguments().getString("param2");
        }
        // scientificColumns and tradeInfo are set whatever getArguments() returns. The view method reads
        // both, so the MainActivity values must be non-null by then.
        scientificColumns = MainActivity.scientificColumns;
        tradeInfo = MainActivity.drugData;
        // Created here so that the add call in onCreateView has a target; the OK handler reads
        // fieldViews instead.
        editTextList = new List<EditText>() {
            @Override
            public void add(int location, EditText object) {
                insertAt(location, object);
            }

            @Override
            public boolean add(EditText editText) {
                return addItem(editText);
            }

            @Override
            public boolean addAll(int location, Collection<? extends EditText> collection) {
                return false;
            }

            @Override
            public boolean addAll(Collection<? extends EditText> collection) {
                return false;
            }

            @Override
            public void clear() {

            }

            @Override
            public boolean contains(Object object) {
                return false;
            }

            @Override
            public boolean containsAll(Collection<?> collection) {
                return false;
            }

            @Override
            public EditText get(int location) {
                return getAt(location);
            }

            public EditText getAt(int location) {
                return null;
            }

            @Override
            public int indexOf(Object object) {
                return 0;
            }

            public boolean addItem(EditText editText) {
                return false;
            }

            @Override
            public boolean isEmpty() {
                return false;
            }

            @Override
            public Iterator<EditText> iterator() {
                return null;
            }

            @Override
            public int lastIndexOf(Object object) {
                return 0;
            }

            @Override
            public ListIterator<EditText> listIterator() {
                return null;
            }

            @Override
            public ListIterator<EditText> listIterator(int location) {
                return null;
            }

            @Override
            public EditText remove(int location) {
                return removeAt(location);
            }

            public EditText removeAt(int location) {
                return null;
            }

            @Override
            public boolean remove(Object object) {
                return false;
            }

            @Override
            public boolean removeAll(Collection<?> collection) {
                return false;
            }

            @Override
            public boolean retainAll(Collection<?> collection) {
                return false;
            }

            @Override
            public EditText set(int location, EditText object) {
                return setAt(location, object);
            }

            public EditText setAt(int location, EditText object) {
                return null;
            }

            @Override
            public int size() {
                return 0;
            }

            @Override
            public List<EditText> subList(int start, int end) {
                return null;
            }

            @Override
            public Object[] toArray() {
                return new Object[0];
            }

            @Override
            public <T> T[] toArray(T[] array) {
                return null;
            }

            public void insertAt(int location, EditText object) {

            }
        };
    }
}
