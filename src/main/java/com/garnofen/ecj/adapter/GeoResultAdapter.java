/*
 * Shows a list of GeoSearch results, each by the name that fits the level given at construction:
 * CITY shows the county name, TOWN the town name, and any other level the XZQMC field.
 */
package com.garnofen.ecj.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnofen.ecj.db.entity.GeoSearch;

import java.util.List;

/**
 * The regions found at one level, each shown by its name at that level.
 */
public class GeoResultAdapter extends BaseAdapter {
    private final List<GeoSearch> results;
    private final GeoType level;

    public GeoResultAdapter(List<GeoSearch> results, GeoType level) {
        // The list must not be null, since getCount calls size on it; it is held as given, so
        // later edits by the caller show after a refresh.
        this.results = results;
        this.level = level;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        GeoSearch geo = results.get(position);
        // Example: with TOWN, the CITY test fails and getTOWNMC is used; with VILLAGE, both tests
        // fail and the code falls through to getXZQMC.
        String name = level == GeoType.CITY ? geo.getCOUNTYMC() : level == GeoType.TOWN ? geo.getTOWNMC() : geo.getXZQMC();
        ((TextView) convertView).setText(name);
        return convertView;
    }
}
