/*
 * Stand-in for the ArcGIS runtime's map view (a renderer that cannot be had here): a plain view
 * that keeps its layers and extent and maps screen points into the extent; it draws nothing.
 */
package com.esri.android.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;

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
        if (layer instanceof GraphicsLayer) {
            ((GraphicsLayer) layer).map = this;
        }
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

    /** Map units per pixel across the extent; 0 before a layout or an extent. */
    public double getResolution() {
        return extent == null || getWidth() == 0 ? 0 : bounds().getWidth() / getWidth();
    }

    /** The map point under the screen point, null before a layout or an extent. */
    public Point toMapPoint(float x, float y) {
        if (extent == null || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        Envelope bounds = bounds();
        return new Point(bounds.getXMin() + x * bounds.getWidth() / getWidth(), bounds.getYMax() - y * bounds.getHeight() / getHeight());
    }

    private Envelope bounds() {
        Envelope bounds = new Envelope();
        extent.queryEnvelope(bounds);
        return bounds;
    }
}
