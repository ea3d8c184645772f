/*
 * Shows one editable row per indications column, prefilled from a DrugRecord, and writes the edits
 * to a node under database/indications in Firebase Realtime Database. onCreate takes the record
 * from DoseSearch.drug when arguments are present. onCreateView builds the rows, attaches a live
 * listener that finds the matching child and keeps its key in nodeKey, then wires the OK and New
 * buttons. New sets nodeKey to one past the last child key, and OK writes every field under
 * nodeKey; both use databaseRef, which loadIndicationData sets. onDestroyView detaches the
 * listener.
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

import com.torvinor.mohammad.sql_trial.DoseSearch;
import com.torvinor.mohammad.sql_trial.R;
import com.torvinor.mohammad.sql_trial.model.DrugRecord;
import com.torvinor.mohammad.sql_trial.model.DrugRecord.IndicationColumns;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IndicationsFragment extends Fragment {

    private String logTag = "";

    DrugRecord drugRecord = new DrugRecord();
    IndicationColumns indicationColumns = new IndicationColumns();

    TextView nodeText;
    Button okButton;
    Button clearButton;
    Button newButton;
    LinearLayout container;
    List<EditText> editTexts;
    View rootView;

    private DatabaseReference databaseRef;
    private ValueEventListener nodeListener;
    private Long lastIndex;
    /**
     * Key of the node that OK writes to; null until the live listener finds a match or New
     * computes one.
     */
    private String nodeKey;

    private String argument1;
    private String argument2;

    public IndicationsFragment() {
        // Required empty public constructor
    }

    /**
     * The "param1" and "param2" keys must match those read back in onCreate.
     */
    public static IndicationsFragment newInstance(String param1, String param2) {
        IndicationsFragment fragment = new IndicationsFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Asks only for the last child in key order and sets nodeKey to its key plus one. For example,
     * a last key of "41" gives "42". The key is parsed with Long.valueOf, so a non-numeric last
     * key throws NumberFormatException inside the callback.
     */
    private void setupNewButtonListener() {
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // generate new key
                databaseRef.orderByKey().limitToLast(1).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot ds) {
                        // limitToLast(1) yields at most one child, so the loop runs once, or not
                        // at all on an empty table, which leaves nodeKey and the label unchanged.
                        Iterator i = ds.getChildren().iterator();
                        while (i.hasNext()) {
                            DataSnapshot schemaChild = (DataSnapshot) i.next();
                            lastIndex = Long.valueOf(schemaChild.getKey().toString());
                            String key = String.valueOf(lastIndex + 1L);
                            nodeKey = key;
                            nodeText.setText(nodeKey);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            }
        });

    }

    private void setupOkButtonListener() {
        /* handle ok button click*/

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (nodeKey == null) {
                    Toast.makeText(getContext(), "No node selected", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Field i is written to column allColumns[i], so editTexts must keep the order and
                // count of IndicationColumns.allColumns; onCreateView ensures this by adding one
                // field per column. Each column is a separate setValue call, not one combined
                // update.
                String[] editTextArray = new String[editTexts.size()];
                for (int i = 0; i < editTexts.size(); i++) {
                    editTextArray[i] = editTexts.get(i).getText().toString();
                    databaseRef.child(nodeKey).child(indicationColumns.allColumns[i]).setValue(editTextArray[i]);
                }

                // The toast is shown once the writes are issued, not after Firebase confirms them.
                Toast.makeText(getContext(), "Saved",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    private String loadIndicationData() {
        // Sets databaseRef, which the OK and New handlers and onDestroyView all use; onCreateView
        // calls this before attaching the handlers.
        databaseRef = FirebaseDatabase.getInstance().getReference().child("database").child(IndicationColumns.tableName);

        // The listener stays attached and runs again on every change to the table, so nodeKey and
        // the label can change while the user is editing.
        nodeListener = databaseRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Get Post object and use the values to update the UI
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    // Each stored column is compared with the record field before it: indication
                    // with id, scientificName with indication, rout with scientificName, and param
                    // with rout. A child missing one of these entries returns null from
                    // getValue(), and the equals call then throws.
                    if (postSnapshot.child(IndicationColumns.indicationColumn).getValue().equals(drugRecord.id)) {
                        if (postSnapshot.child(IndicationColumns.scientificNameColumn).getValue().equals(drugRecord.indication)) {
                            if (postSnapshot.child(IndicationColumns.routColumn).getValue().equals(drugRecord.scientificName)) {
                                if (postSnapshot.child(IndicationColumns.paramColumn).getValue().equals(drugRecord.rout)) {

                                    DrugRecord drug = new DrugRecord();
                                    // If mapping the child fails, the stack trace is printed and
                                    // drug keeps the default record, so setRevision still has a
                                    // target.
                                    try {
                                        drug = postSnapshot.getValue(DrugRecord.class);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    drug.setRevision(postSnapshot.getKey());
                                    nodeKey = postSnapshot.getKey();

                                    nodeText.setText(postSnapshot.getKey());
                                    // Only the first matching child is taken.
                                    break;
                                }
                            }
                        }
                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Getting Post failed, log a message
                Log.w(logTag, "loadPost:onCancelled", databaseError.toException());
            }
        });
        // The listener fires later, so this returns nodeKey as it stood before this call: null, or
        // a key from an earlier event.
        return nodeKey;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_indications_frag, container, false);
        // toList gives thirteen entries, the static tableName followed by id through note. Column
        // i is prefilled with entry i, so the _id field shows tableName, indication shows id, and
        // ref shows note.
        List<String> afArray = drugRecord.toList();

        nodeText = (TextView) rootView.findViewById(R.id.indications_frag_nodeTV);
        okButton = (Button) rootView.findViewById(R.id.indications_frag_ok_btn);
        clearButton = (Button) rootView.findViewById(R.id.indications_frag_clearBtn);
        newButton = (Button) rootView.findViewById(R.id.indications_frag_newBtn);

        editTexts = new ArrayList<>();
        this.container = (LinearLayout) rootView.findViewById(R.id.indications_frag_layout);

        int columnIndex = 0;
        for (String key : IndicationColumns.allColumns) {
            LinearLayout.LayoutParams params;
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            TextView keyTV = new TextView(getContext());
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // setMargins takes pixel values, not density-independent units.
            params.setMargins(30, 20, 30, 0);

            EditText editText = new EditText(getContext());
            // toString() on a null entry throws, so every value toList reads, including the static
            // tableName, must be non-null here.
            editText.setText(afArray.get(columnIndex).toString());
            editText.setMinimumWidth(100);
            keyTV.setText(key);
            linearLayout.addView(keyTV);
            linearLayout.addView(editText);
            this.container.addView(linearLayout, params);

            editTexts.add(editText);
            columnIndex++;
        }
        // Must run before the buttons are clicked, because both handlers write or query through
        // databaseRef.
        loadIndicationData();
        setupOkButtonListener();
        setupNewButtonListener();
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView adds the lookup again.
        databaseRef.removeEventListener(nodeListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When getArguments() returns null, drugRecord keeps the default record from the field initializer.
        if (getArguments() != null) {
            argument1 = getArguments().getString("param1");
            argument2 = getArguments().getString("param2");
            // The record comes from the static DoseSearch.drug, not from the arguments; if that is
            // null, toList in onCreateView throws.
            drugRecord = DoseSearch.drug;
        }
    }
}
