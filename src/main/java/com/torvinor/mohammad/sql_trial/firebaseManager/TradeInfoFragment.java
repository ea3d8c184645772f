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

import com.torvinor.mohammad.sql_trial.MainActivity;
import com.torvinor.mohammad.sql_trial.R;
import com.torvinor.mohammad.sql_trial.model.TradeInfo;
import com.google.firebase.database.a_2;
import com.google.firebase.database.b;
import com.google.firebase.database.d;
import com.google.firebase.database.f;
import com.google.firebase.database.n;

import java.util.ArrayList;
import java.util.List;

public class TradeInfoFragment extends i {

    private String param1;
    private String param2;
    TradeInfo model;
    TradeInfo.TradeColumns schema;
    private String nodeKey, logTag;
    private TextView nodeTextView;
    private d dataRef;
    private Long nodeId;
    TradeInfo currentModel;
    Button newButton, okButton, clearButton;

    View rootView;
    LinearLayout fieldsLayout;
    List<EditText> inputs;


    /**
     * Each input is saved under the column name at the same index, so inputs must stay in
     * allColumns order, as built in the view setup below.
     */
    private void bindSaveButton() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // nodeKey is filled in by the lookup in loadNodeKey or by the new button, so
                // values go to whichever node key was set last.
                String[] vals = new String[inputs.size()];
                int count = 0;
                for (EditText e : inputs) {
                    vals[count] = e.getText().toString();
                    // the Object cast selects the value setter, not the String child lookup
                    dataRef.a(nodeKey).a(TradeInfo.TradeColumns.allColumns[count]).a((Object) vals[count]);
                    count++;
                }
                Toast.makeText(l(), "Saved", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Only computes and shows the next key. Nothing is written until save is pressed.
     */
    private void bindNewButton() {
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // the next node key is one past the last existing key
                dataRef.c().a(1).b(new n() {
                    @Override
                    public void a(a_2 snapshot) {
                        for (a_2 child : snapshot.e()) {
                            // Keys must be numeric: Long.valueOf throws NumberFormatException on
                            // any other key.
                            nodeId = Long.valueOf(child.d());
                            // Only the last child's key survives the loop; a last key of "41"
                            // gives nodeKey "42".
                            nodeKey = String.valueOf(nodeId + 1);
                            nodeTextView.setText(nodeKey);
                        }
                    }

                    @Override
                    public void a(b error) {

                    }
                });

            }
        });
    }

    // Looks up the node whose trade name matches the current model and shows its key.
    private String loadNodeKey() {

        // Reset before the lookup so a failed conversion below leaves an empty TradeInfo.
        currentModel = new TradeInfo();
        // Must run before the buttons are bound, because both click handlers use dataRef.
        dataRef = f.a().b().a("database").a(TradeInfo.TradeColumns.tableName);
        dataRef.a(new n() {
            @Override
            public void a(a_2 snapshot) {
                for (a_2 child : snapshot.e()) {
                    String key = child.d();
                    // String.valueOf turns a missing value into "null" instead of throwing.
                    String name = String.valueOf(child.a(TradeInfo.TradeColumns.tradeNameColumn).a());
                    if (name.equals(model.getTradeName())) {
                        try {
                            currentModel = child.a(TradeInfo.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        currentModel.setExtra(key);
                        nodeKey = child.d();
                        nodeTextView.setText(key);
                        // The first matching trade name wins, and later duplicates are ignored.
                        break;
                    }

                }

            }

            @Override
            public void a(b error) {
                Log.w(logTag, "loadPost:onCancelled", error.b());
            }
        });
        return nodeKey;
    }

    /**
     * The keys "param1" and "param2" must match the ones read back in a_.
     */
    public static TradeInfoFragment newInstance(String param1, String param2) {
        TradeInfoFragment fragment = new TradeInfoFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.g(args);
        return fragment;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_trade_info_frag, container, false);
        nodeTextView = (TextView) rootView.findViewById(R.id.tradeInfo_frag_nodeTV);
        okButton = (Button) rootView.findViewById(R.id.trade_info_frag_ok_btn);
        clearButton = (Button) rootView.findViewById(R.id.tradeInfo_frag_clearBtn);
        newButton = (Button) rootView.findViewById(R.id.tradeInfo_frag_newBtn);
        inputs = new ArrayList<>();

        fieldsLayout =
                (LinearLayout) rootView.findViewById(R.id.trade_info_frag_layout);
        // values is read by the column index, so toList must give at least allColumns.length
        // entries in column order, none of them null.
        ArrayList values = model.toList();
        String[] colNames = TradeInfo.TradeColumns.allColumns;
        int count = 0;
        for (String val : colNames) {
            LinearLayout layout = new LinearLayout(l());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            TextView hint = new TextView(l());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // These margins are in pixels.
            params.setMargins(30, 20, 30, 0);
            hint.setText(val);
            EditText editText = new EditText(l());
            editText.setText(values.get(count).toString());
            editText.setMinimumWidth(100);
            layout.addView(hint);
            layout.addView(editText);

            fieldsLayout.addView(layout, params);
            inputs.add(editText);
            count++;
        }

        // The fields must exist first, and dataRef must be set before the buttons are bound.
        loadNodeKey();
        bindSaveButton();
        bindNewButton();

        return rootView;
    }


    @Override
    public void a_(Bundle savedInstanceState) {
        super.a_(savedInstanceState);
        // model is only set when arguments exist. newInstance always supplies them.
        if (j() != null) {
            param1 = j().getString("param1");
            param2 = j().getString("param2");
        } else
            return;

        model = MainActivity.drugData;
        schema = new TradeInfo.TradeColumns();
    }
}
