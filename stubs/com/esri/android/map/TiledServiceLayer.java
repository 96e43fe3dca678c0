/*
 * Stand-in for the ArcGIS runtime's tiled layer (a renderer that cannot be had here): it keeps the
 * reference, extent and tile scheme its subclass sets and hands the subclass's getTile to callers;
 * it draws nothing.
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
    private OnStatusChangedListener.STATUS status;
    private SpatialReference spatialReference;
    private Envelope fullExtent;
    private TileInfo tileInfo;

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
        return System.identityHashCode(this);
    }

    protected void initLayer() {
        status = OnStatusChangedListener.STATUS.INITIALIZED;
    }

    protected void changeStatus(OnStatusChangedListener.STATUS status) {
        this.status = status;
    }

    protected void setDefaultSpatialReference(SpatialReference spatialReference) {
        this.spatialReference = spatialReference;
    }

    protected void setFullExtent(Envelope fullExtent) {
        this.fullExtent = fullExtent;
    }

    protected void setTileInfo(TileInfo tileInfo) {
        this.tileInfo = tileInfo;
    }

    /** A tile scheme: origin, resolutions and scales of each level, dpi and tile size. */
    public static class TileInfo {
        public final Point origin;
        public final double[] resolutions;
        public final double[] scales;
        public final int levels;
        public final int dpi;
        public final int tileWidth;
        public final int tileHeight;

        public TileInfo(Point origin, double[] resolutions, double[] scales, int levels, int dpi, int tileWidth, int tileHeight) {
            this.origin = origin;
            this.resolutions = resolutions;
            this.scales = scales;
            this.levels = levels;
            this.dpi = dpi;
            this.tileWidth = tileWidth;
            this.tileHeight = tileHeight;
        }
    }
}
