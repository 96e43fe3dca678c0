/*
 * Lists the result entries of one BaiDuLocationEntity in the platform's one-line layout, each as
 * its name, two spaces, then city and district joined; updateData replaces the whole entity and
 * refreshes the list.
 */
package com.garnofen.ecj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnofen.ecj.model.BaiDuLocationEntity;

/**
 * The place suggestions of the map page, each shown by its name, city and district.
 */
public class SearchResultAdapter extends BaseAdapter {
    private final Context context;
    private BaiDuLocationEntity places;

    public SearchResultAdapter(Context context, BaiDuLocationEntity places) {
        this.context = context;
        this.places = places;
    }

    public void updateData(BaiDuLocationEntity places) {
        this.places = places;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Both places and its result list must be non-null whenever the list draws, since
        // getCount, getItem and getView all call places.getResult() without a check.
        return places.getResult().size();
    }

    @Override
    public Object getItem(int position) {
        return places.getResult().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the ID, so IDs shift when updateData brings a new order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        BaiDuLocationEntity.ResultBean place = places.getResult().get(position);
        ((TextView) convertView).setText(place.name + "  " + place.city + place.district);
        return convertView;
    }
}
