/*
 * Stand-in for the ArcGIS runtime's map view (a renderer that cannot be had here): a plain view
 * that keeps its layers and extent; it draws nothing.
 */
package com.esri.android.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.esri.core.geometry.Geometry;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    private final List<Layer> layers = new ArrayList<>();
    private Geometry extent;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int addLayer(Layer layer) {
        layers.add(layer);
        return layers.size() - 1;
    }

    public Layer[] getLayers() {
        return layers.toArray(new Layer[0]);
    }

    public void setExtent(Geometry extent) {
        this.extent = extent;
    }

    public Geometry getExtent() {
        return extent;
    }
}
