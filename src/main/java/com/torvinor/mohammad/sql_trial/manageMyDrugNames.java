/*
 * Shows the drugs that DatabaseHelper.getUserAddedDrugs returns in a ListView through
 * TradeNameAdapter, with the activity and the adapter sharing one cursor. After a confirmed
 * deletion the old cursor is closed, the query runs again, and the list is rebuilt from the new
 * cursor. The database helper is the shared instance held by MainActivity.
 */
package com.torvinor.mohammad.sql_trial;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.torvinor.mohammad.sql_trial.model.TradeInfo;
import com.torvinor.mohammad.sql_trial.util.DatabaseHelper;

/**
 * Lists the drugs returned by getUserAddedDrugs. Tapping one and confirming removes it.
 */
public class manageMyDrugNames extends AppCompatActivity {

    DatabaseHelper drugDb;
    /**
     * The same cursor is read by the adapter. It is swapped out after each deletion and closed in
     * onDestroy.
     */
    Cursor cursor;
    TradeInfo.TradeColumns columns;

    /**
     * Each call creates a fresh adapter over the current cursor, because the adapter keeps the
     * cursor it was given; the list is not refreshed any other way.
     */
    private void loadTradeNames() {
        ListView tradeNamesLv = (ListView) findViewById(R.id.my_trade_namesLV);
        BaseAdapter adapter = new TradeNameAdapter(this, cursor);
        adapter.notifyDataSetInvalidated();
        adapter.notifyDataSetChanged();
        tradeNamesLv.setAdapter(adapter);
        tradeNamesLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The name is read when the row is tapped, before the dialog opens, because the
                // cursor is closed and replaced once the deletion is confirmed.
                cursor.moveToPosition(position);
                final String tradeName = cursor.getString(cursor.getColumnIndex(columns.tradeNameColumn));
                AlertDialog.Builder builder = new AlertDialog.Builder(manageMyDrugNames.this);
                builder.setTitle("Remove this trade name?");
                builder.setPositiveButton("Yes, sorry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The order matters: the row is deleted first, then the old cursor is
                        // closed, re-queried and rebound. Rebinding to the closed cursor would
                        // make the adapter read from a closed cursor.
                        drugDb.deleteDrug(tradeName);
                        cursor.close();
                        cursor = drugDb.getUserAddedDrugs();
                        // The list is rebuilt even when the new cursor has no rows, in which case
                        // it shows an empty list and no toast.
                        loadTradeNames();
                    }
                });
                builder.show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_my_drug_names);

        drugDb = MainActivity.dbHelper;
        columns = new TradeInfo.TradeColumns();
        cursor = drugDb.getUserAddedDrugs();
        // A null or empty cursor leaves the list without an adapter and shows a toast instead.
        if (cursor != null && cursor.getCount() != 0) loadTradeNames();
        else Toast.makeText(this, "No added drugs available!!", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where getUserAddedDrugs returned null in onCreate.
        if (cursor != null) cursor.close();
    }
}
