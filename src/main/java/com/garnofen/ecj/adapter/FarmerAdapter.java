/*
 * Backs a ListView of Farmer rows in the platform's two-line layout. setFarmers swaps in a new
 * list and refreshes the view. getView puts the name and ID number on the top line, and the
 * planting and insured areas in mu on the bottom line.
 */
package com.garnofen.ecj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnofen.ecj.db.entity.Farmer;

import java.util.ArrayList;
import java.util.List;

/**
 * The farmers of an inventory: name, ID number and areas.
 */
public class FarmerAdapter extends BaseAdapter {
    private final Context context;
    private List<Farmer> farmers = new ArrayList<>();

    public FarmerAdapter(Context context) {
        this.context = context;
    }

    public void setFarmers(List<Farmer> farmers) {
        // A null list becomes an empty one, so getCount and getView never see null; any other list
        // is kept as given, not copied, so the caller's later edits show after the next refresh.
        this.farmers = farmers == null ? new ArrayList<Farmer>() : farmers;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return farmers.size();
    }

    @Override
    public Object getItem(int position) {
        return farmers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs shift whenever setFarmers brings a new order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        Farmer farmer = farmers.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(farmer.getInsrantName() + "  " + farmer.getIdCard());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText("种植面积：" + farmer.getPlantArea() + "亩  投保面积：" + farmer.getInsuredArea() + "亩");
        return convertView;
    }
}
