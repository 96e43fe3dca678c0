/*
 * Stand-in for the ArcGIS runtime (a renderer that cannot be had here): keeps the graphics added
 * to it by id and answers hit tests through its map's extent; it draws nothing.
 */
package com.esri.android.map;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;

import java.util.LinkedHashMap;
import java.util.Map;

public class GraphicsLayer extends Layer {
    private final Map<Integer, Graphic> graphics = new LinkedHashMap<>();
    private int nextId = 1;
    MapView map;

    public int addGraphic(Graphic graphic) {
        graphics.put(nextId, graphic);
        return nextId++;
    }

    public Graphic getGraphic(int id) {
        return graphics.get(id);
    }

    public int[] getGraphicIDs() {
        return toArray(graphics.keySet());
    }

    /** The graphics whose bounds lie within the tolerance (pixels) of the screen point. */
    public int[] getGraphicIDs(float x, float y, int tolerance) {
        Point at = map == null ? null : map.toMapPoint(x, y);
        if (at == null) {
            return new int[0];
        }
        double margin = tolerance * map.getResolution();
        java.util.List<Integer> hits = new java.util.ArrayList<>();
        for (Map.Entry<Integer, Graphic> entry : graphics.entrySet()) {
            Envelope bounds = new Envelope();
            if (entry.getValue().getGeometry() != null) {
                entry.getValue().getGeometry().queryEnvelope(bounds);
                if (at.getX() >= bounds.getXMin() - margin && at.getX() <= bounds.getXMax() + margin
                        && at.getY() >= bounds.getYMin() - margin && at.getY() <= bounds.getYMax() + margin) {
                    hits.add(entry.getKey());
                }
            }
        }
        return toArray(hits);
    }

    private static int[] toArray(java.util.Collection<Integer> ids) {
        int[] array = new int[ids.size()];
        int i = 0;
        for (int id : ids) {
            array[i++] = id;
        }
        return array;
    }

    public int getNumberOfGraphics() {
        return graphics.size();
    }

    public void removeAll() {
        graphics.clear();
    }
}
