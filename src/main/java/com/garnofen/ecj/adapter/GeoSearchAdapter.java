/*
 * RecyclerView adapter over a list of GeoSearch entries. Each row of the platform's one-line
 * layout shows the XZQMC name, two spaces, then the county and town names run together. A tap
 * passes that row's GeoSearch to the listener given to setListener. The list is kept as passed, so
 * the caller must notify the adapter after changing it.
 */
package com.garnofen.ecj.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnofen.ecj.db.entity.GeoSearch;

import java.util.List;

/**
 * The villages found, each with its town and county; a tap picks one.
 */
public class GeoSearchAdapter extends RecyclerView.Adapter<GeoSearchAdapter.GeoViewHolder> {

    public interface GeoSelectListener {
        void onGeoSelected(GeoSearch geo);
    }

    private final List<GeoSearch> items;
    private GeoSelectListener listener;

    public GeoSearchAdapter(List<GeoSearch> items) {
        this.items = items;
    }

    public void setListener(GeoSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public GeoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GeoViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(GeoViewHolder holder, int position) {
        final GeoSearch geo = items.get(position);
        ((TextView) holder.itemView).setText(geo.getXZQMC() + "  " + geo.getCOUNTYMC() + geo.getTOWNMC());
        // A fresh click listener is set on every bind, so a recycled row always reports the item
        // it now shows; the field is read at click time, so a listener set after binding still
        // gets the tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGeoSelected(geo);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class GeoViewHolder extends RecyclerView.ViewHolder {
        GeoViewHolder(View itemView) {
            super(itemView);
        }
    }
}
