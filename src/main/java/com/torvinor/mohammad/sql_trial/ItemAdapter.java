/*
 * Presents any list as one text row per element, using String.valueOf of the element for the row's
 * text, so a null element shows as "null" and other types show their toString.
 */
package com.torvinor.mohammad.sql_trial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** One line of text per item, for the lists of DoseSearch's dialogs. */
class ItemAdapter extends BaseAdapter {
    private final ArrayList<?> items;
    private final Context context;

    ItemAdapter(ArrayList<?> items, Context context) {
        // The list is kept by reference, so changes the caller makes to it appear on the next
        // getCount or getView.
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to an element only while the list is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; the cast below relies on every row being the TextView
        // that simple_list_item_1 inflates.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(String.valueOf(items.get(position)));
        return convertView;
    }
}
