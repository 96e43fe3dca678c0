/*
 * Stand-in for the ArcGIS runtime's map view (a renderer that cannot be had here): a plain view
 * that keeps its layers and extent and maps screen points into the extent; it draws nothing.
 */
package com.esri.android.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;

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
        // The extent is kept exactly as given, whereas ArcGIS fits it to the view's shape, so here
        // the map units per pixel along x and y can differ.
        this.extent = extent;
    }

    /** The extent of the geometry; the stand-in has no padding to keep. */
    public void setExtent(Geometry geometry, int padding) {
        Envelope bounds = new Envelope();
        geometry.queryEnvelope(bounds);
        setExtent(bounds);
    }

    /** The map's reference: Web Mercator, the reference of the shapes and of the tile layers. */
    public SpatialReference getSpatialReference() {
        return SpatialReference.create(3857);
    }

    /** The view's drawing of the given screen rectangle, null outside the view. */
    public Bitmap getDrawingMapCache(float x, float y, int width, int height) {
        if (x < 0 || y < 0 || width <= 0 || height <= 0 || x + width > getWidth() || y + height > getHeight()) {
            return null;
        }
        Bitmap all = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(all));
        return Bitmap.createBitmap(all, (int) x, (int) y, width, height);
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
