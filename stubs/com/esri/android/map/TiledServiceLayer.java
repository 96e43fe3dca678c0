/*
 * Stand-in for the ArcGIS runtime's tiled layer (a renderer that cannot be had here): it runs its
 * subclass's set-up on a service thread and hands the subclass's getTile to callers; as it draws
 * nothing, the status, reference, extent and tile scheme the subclass sets are not kept.
 */
package com.esri.android.map;

import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class TiledServiceLayer extends Layer {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    protected long nativeHandle;

    public TiledServiceLayer(boolean initLayer) {
    }

    protected abstract byte[] getTile(int level, int col, int row) throws Exception;

    protected ExecutorService getServiceExecutor() {
        return executor;
    }

    public long getID() {
        return nativeHandle;
    }

    protected long create() {
        // The identity hash stands in for a native layer handle, and two layers may share it.
        return System.identityHashCode(this);
    }

    protected void initLayer() {
    }

    protected void changeStatus(OnStatusChangedListener.STATUS status) {
    }

    protected void setDefaultSpatialReference(SpatialReference spatialReference) {
    }

    protected void setFullExtent(Envelope fullExtent) {
    }

    protected void setTileInfo(TileInfo tileInfo) {
    }

    /** A tile scheme: origin, resolutions and scales of each level, dpi and tile size. */
    public static class TileInfo {
        public TileInfo(Point origin, double[] resolutions, double[] scales, int levels, int dpi, int tileWidth, int tileHeight) {
        }
    }
}
