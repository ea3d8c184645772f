/*
 * Shows each column of the shared trade record as a labelled text box, finds the matching node
 * under database/<table> in Firebase Realtime Database, and writes edited values back to it.
 * onCreate takes the record from MainActivity. onCreateView builds the rows, then starts the
 * lookup and binds the save and new buttons. The lookup and the new button both set nodeKey and
 * the node label. The save button writes each box to the column at the same index in allColumns,
 * so the inputs list and allColumns must keep one order.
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
import com.torvinor.mohammad.sql_trial.model.TradeInfo;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import java.util.ArrayList;
import java.util.List;

public class TradeInfoFragment extends Fragment {

    private String param1;
    private String param2;
    TradeInfo model;
    TradeInfo.TradeColumns schema;
    private String nodeKey, logTag;
    private TextView nodeTextView;
    /**
     * Assigned only in loadNodeKey; the save and new handlers and onDestroyView all use it, so
     * loadNodeKey must have run first.
     */
    private DatabaseReference dataRef;
    private ValueEventListener nodeListener;
    /**
     * Holds the last existing key, read as a number, from the most recent press of the new button.
     */
    private Long nodeId;
    TradeInfo currentModel;
    Button newButton, okButton, clearButton;

    View rootView;
    LinearLayout fieldsLayout;
    /**
     * One box per column, in allColumns order; the save handler pairs them by index.
     */
    List<EditText> inputs;


    private void bindSaveButton() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // nodeKey is filled in by the lookup in loadNodeKey or by the new button, so
                // values go to whichever node key was set last. Until then there is nowhere to save.
                if (nodeKey == null) {
                    Toast.makeText(getContext(), "No node selected", Toast.LENGTH_SHORT).show();
                    return;
                }
                String[] vals = new String[inputs.size()];
                int count = 0;
                for (EditText e : inputs) {
                    vals[count] = e.getText().toString();
                    // Each column is a separate write, for example the box at index 2 goes to
                    // database/<table>/<nodeKey>/allColumns[2].
                    dataRef.child(nodeKey).child(TradeInfo.TradeColumns.allColumns[count]).setValue(vals[count]);
                    count++;
                }
                Toast.makeText(getContext(), "Saved", Toast.LENGTH_SHORT).show();

            }
        });
    }

    private void bindNewButton() {
        newButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // the next node key is one past the last existing key
                dataRef.orderByKey().limitToLast(1).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        for (DataSnapshot child : snapshot.getChildren()) {
                            // Keys must be numeric strings, or Long.valueOf throws. For example, a
                            // last key "41" gives nodeKey "42". On an empty table the loop never
                            // runs and nodeKey keeps its old value.
                            nodeId = Long.valueOf(child.getKey());
                            nodeKey = String.valueOf(nodeId + 1);
                            nodeTextView.setText(nodeKey);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {

                    }
                });

            }
        });
    }

    // Looks up the node whose trade name matches the current model and shows its key.
    private String loadNodeKey() {

        currentModel = new TradeInfo();
        dataRef = FirebaseDatabase.getInstance().getReference().child("database").child(TradeInfo.TradeColumns.tableName);
        // The listener fires once with the whole table and again on every change, so each change
        // reruns the match and resets nodeKey to the matched node, replacing a key chosen by the
        // new button.
        nodeListener = dataRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) {
                    String key = child.getKey();
                    // A child with no trade name value becomes the text "null" here rather than
                    // throwing.
                    String name = String.valueOf(child.child(TradeInfo.TradeColumns.tradeNameColumn).getValue());
                    if (name.equals(model.getTradeName())) {
                        try {
                            // If mapping throws, currentModel keeps its earlier value: the empty
                            // TradeInfo made above, or a previous match.
                            currentModel = child.getValue(TradeInfo.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        currentModel.setExtra(key);
                        nodeKey = child.getKey();
                        nodeTextView.setText(key);
                        // Only the first matching child in snapshot order is used.
                        break;
                    }

                }

            }

            @Override
            public void onCancelled(DatabaseError error) {
                Log.w(logTag, "loadPost:onCancelled", error.toException());
            }
        });
        // Results arrive later through the listener; onCreateView ignores this return value.
        return nodeKey;
    }

    /**
     * The keys "param1" and "param2" must match the ones read back in onCreate.
     */
    public static TradeInfoFragment newInstance(String param1, String param2) {
        TradeInfoFragment fragment = new TradeInfoFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_trade_info_frag, container, false);
        nodeTextView = (TextView) rootView.findViewById(R.id.tradeInfo_frag_nodeTV);
        okButton = (Button) rootView.findViewById(R.id.trade_info_frag_ok_btn);
        clearButton = (Button) rootView.findViewById(R.id.tradeInfo_frag_clearBtn);
        newButton = (Button) rootView.findViewById(R.id.tradeInfo_frag_newBtn);
        inputs = new ArrayList<>();

        fieldsLayout =
                (LinearLayout) rootView.findViewById(R.id.trade_info_frag_layout);
        // Indexed with the same count as colNames, so toList must return at least as many entries,
        // in allColumns order.
        ArrayList values = model.toList();
        String[] colNames = TradeInfo.TradeColumns.allColumns;
        int count = 0;
        for (String val : colNames) {
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            TextView hint = new TextView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels and apply to the whole row, because params is passed to the
            // outer layout.
            params.setMargins(30, 20, 30, 0);
            hint.setText(val);
            EditText editText = new EditText(getContext());
            editText.setText(values.get(count).toString());
            editText.setMinimumWidth(100);
            layout.addView(hint);
            layout.addView(editText);

            fieldsLayout.addView(layout, params);
            inputs.add(editText);
            count++;
        }

        // Sets dataRef, which both button handlers read when clicked.
        loadNodeKey();
        bindSaveButton();
        bindNewButton();

        return rootView;
    }


    /**
     * Detaching the listener stops later table changes from writing into nodeTextView after its
     * view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView adds the lookup again.
        dataRef.removeEventListener(nodeListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance always sets arguments; without them, model and schema stay unset.
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        } else
            return;

        // model refers to the same object drugData held when onCreate ran, so a later reassignment
        // of drugData is not seen here.
        model = MainActivity.drugData;
        schema = new TradeInfo.TradeColumns();
    }
}
