/*
 * Backs a ListView with the rows of a Cursor and shows one trade-name column per row in a
 * TextView. The owning activity supplies the cursor and keeps using it, so both the adapter and
 * the activity move the same cursor. getView repositions that cursor for each row it draws, and
 * the column is looked up by the name held in TradeInfo.TradeColumns.
 */
package com.torvinor.mohammad.sql_trial;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvinor.mohammad.sql_trial.model.TradeInfo;

class TradeNameAdapter extends BaseAdapter {

    /**
     * This is the caller's cursor, not a copy, so its position changes whenever a row is drawn.
     */
    Cursor cursor;
    Context context;
    TradeInfo drug;
    TradeInfo.TradeColumns columns;

    public TradeNameAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
        drug = MainActivity.drugData;
        columns = new TradeInfo.TradeColumns();
    }

    @Override
    public int getCount() {
        // The row count tracks the cursor directly, so a new cursor needs a new adapter to change
        // the count.
        return cursor.getCount();
    }

    @Override
    public Object getItem(int position) {
        return cursor.moveToPosition(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused as is, and only its text is replaced below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.my_trade_names, parent, false);
        }
        final TextView tradeNameTv = (TextView) convertView.findViewById(R.id.my_trade_nameTV);
        try {
            // The cursor is moved before every read because rows are not drawn in order and the
            // activity may also have moved it.
            cursor.moveToPosition(position);
            tradeNameTv.setText(cursor.getString(cursor.getColumnIndex(columns.tradeNameColumn)));
        } catch (Exception e) {
            // An exception here is only logged, so a recycled row keeps the text it was last
            // given.
            e.printStackTrace();
        }
        return convertView;
    }
}
