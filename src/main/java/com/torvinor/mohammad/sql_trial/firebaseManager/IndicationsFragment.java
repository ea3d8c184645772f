package com.torvinor.mohammad.sql_trial.firebaseManager;

import android.os.Bundle;
import android.support.v4.a.i;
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
import com.google.firebase.database.d;
import com.google.firebase.database.f;
import com.google.firebase.database.n;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Edits one indications record under the "database" tree. The record starts from DoseSearch.drug,
 * and the form shows one text field per indications column.
 */
public class IndicationsFragment extends i {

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

    private d databaseRef;
    private Long lastIndex;
    private String nodeKey;

    private String argument1;
    private String argument2;

    public IndicationsFragment() {
        // Required empty public constructor
    }

    /**
     * The "param1" and "param2" keys must match those read back in a_.
     */
    public static IndicationsFragment newInstance(String param1, String param2) {
        IndicationsFragment fragment = new IndicationsFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.g(args);
        return fragment;
    }

    private void setupNewButtonListener() {
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // generate new key
                databaseRef.c().a(1).b(new n() {
                    @Override
                    public void a(com.google.firebase.database.a_2 ds) {
                        // Every child overwrites nodeKey, so the last one visited decides the new
                        // key. Its key must parse as a long, or Long.valueOf throws
                        // NumberFormatException. For example, a last key of "41" yields "42".
                        Iterator i = ds.e().iterator();
                        while (i.hasNext()) {
                            com.google.firebase.database.a_2 schemaChild = (com.google.firebase.database.a_2) i.next();
                            lastIndex = Long.valueOf(schemaChild.d().toString());
                            String key = String.valueOf(lastIndex + 1L);
                            nodeKey = key;
                            nodeText.setText(nodeKey);
                        }
                    }

                    // Failures are ignored, leaving nodeKey and the label as they were.
                    @Override
                    public void a(com.google.firebase.database.b databaseError) {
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

                // Field i is written under allColumns[i], so the field order must match
                // allColumns. nodeKey must already be set, by a load match or by the New button.
                String[] editTextArray = new String[editTexts.size()];
                for (int i = 0; i < editTexts.size(); i++) {
                    editTextArray[i] = editTexts.get(i).getText().toString();
                    databaseRef.a(nodeKey).a(indicationColumns.allColumns[i]).a((Object) editTextArray[i]);
                }

                Toast.makeText(l(), "Saved",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    private String loadIndicationData() {
        // Assigned before any button listener is attached, since both listeners use databaseRef.
        databaseRef = f.a().b().a("database").a(IndicationColumns.tableName);

        databaseRef.a(new n() {
            @Override
            public void a(com.google.firebase.database.a_2 dataSnapshot) {
                // Get Post object and use the values to update the UI
                for (com.google.firebase.database.a_2 postSnapshot : dataSnapshot.e()) {
                    // All four fields must match before a snapshot is taken. The break ends the
                    // scan at the first match.
                    if (postSnapshot.a(IndicationColumns.indicationColumn).a().equals(drugRecord.id)) {
                        if (postSnapshot.a(IndicationColumns.scientificNameColumn).a().equals(drugRecord.indication)) {
                            if (postSnapshot.a(IndicationColumns.routColumn).a().equals(drugRecord.scientificName)) {
                                if (postSnapshot.a(IndicationColumns.paramColumn).a().equals(drugRecord.rout)) {

                                    DrugRecord drug = new DrugRecord();
                                    // If the call throws, drug keeps the fresh default record, so
                                    // setRevision below still has a target.
                                    try {
                                        drug = postSnapshot.a(DrugRecord.class);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    drug.setRevision(postSnapshot.d());
                                    nodeKey = postSnapshot.d();

                                    nodeText.setText(postSnapshot.d());
                                    break;
                                }
                            }
                        }
                    }
                }

            }

            @Override
            public void a(com.google.firebase.database.b databaseError) {
                // Getting Post failed, log a message
                Log.w(logTag, "loadPost:onCancelled", databaseError.b());
            }
        });
        // Returns nodeKey as it stands at this line. The caller here ignores the value.
        return nodeKey;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_indications_frag, container, false);
        // toList gives 13 entries and allColumns has 13 names, so columnIndex stays in range. The
        // toString call needs every entry to be non-null.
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
            LinearLayout linearLayout = new LinearLayout(l());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            TextView keyTV = new TextView(l());
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(30, 20, 30, 0);

            EditText editText = new EditText(l());
            editText.setText(afArray.get(columnIndex).toString());
            editText.setMinimumWidth(100);
            keyTV.setText(key);
            linearLayout.addView(keyTV);
            linearLayout.addView(editText);
            this.container.addView(linearLayout, params);

            editTexts.add(editText);
            columnIndex++;
        }
        // Runs after editTexts is filled and before the listeners are attached, so databaseRef
        // exists by the time a button is pressed.
        loadIndicationData();
        setupOkButtonListener();
        setupNewButtonListener();
        return rootView;
    }


    @Override
    public void a_(Bundle savedInstanceState) {
        super.a_(savedInstanceState);
        // When j() returns null, drugRecord keeps the default record from the field initializer.
        if (j() != null) {
            argument1 = j().getString("param1");
            argument2 = j().getString("param2");
            drugRecord = DoseSearch.drug;
        }
    }
}
