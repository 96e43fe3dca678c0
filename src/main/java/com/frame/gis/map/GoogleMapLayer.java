/*
 * Serves map tiles to the ArcGIS tiled layer. getTile returns a cached tile file when one exists;
 * otherwise it builds a request string for the chosen layerType, obtains the tile bytes and hands
 * them to TileCache for storage. Setup runs off the constructor's thread: initAsync submits
 * initLayer to the service executor. initLayer either creates the native handle or, once an ID
 * exists, installs the spatial reference, full extent and a 20-level tile scheme before delegating
 * to the superclass.
 */
package com.frame.gis.map;

import android.util.Log;

import com.esri.android.map.TiledServiceLayer;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.frame.common.StringUtil;

import java.util.concurrent.RejectedExecutionException;

/**
 * TileLayer的子类实现Arcgis下的谷歌图层
 * 
 */
public class GoogleMapLayer extends TiledServiceLayer {
	private boolean cacheEnabled = false;
	private String baseUrl = "http://map-tiles.example";
	private int minLevel = 0;
	private int maxLevel = 19;
	/**
	 * Twenty entries indexed by level, spanning exactly the minLevel 0 to maxLevel 19 range that
	 * getTile checks; scales also has twenty entries.
	 */
	private double[] resolutions = { 5.91657527591555E8, 2.95828763795777E8, 1.47914381897889E8, 7.3957190948944E7, 3.6978595474472E7, 1.8489297737236E7, 9244648.868618, 4622324.434309, 2311162.217155, 1155581.108577, 577790.554289, 288895.277144, 144447.638572, 72223.819286, 36111.909643, 18055.954822, 9027.977411, 4513.988705, 2256.994353, 1128.497176 };

	private double[] scales = { 156543.03392800014, 78271.51696399994, 39135.75848200009, 19567.87924099992, 9783.93962049996, 4891.96981024998, 2445.98490512499, 1222.992452562495, 611.49622628138, 305.748113140558, 152.874056570411, 76.4370282850732, 38.2185141425366, 19.1092570712683, 9.55462853563415, 4.77731426794937, 2.388657133974685, 1.1943285668550503, 0.5971642835598172, 0.29858214164761665 };

	private Point origin = new Point(-2.0037508342787E7, 2.0037508342787E7);

	private int dpi = 96;
	private int tileWidth = 256;
	private int tileHeight = 256;

	private String cacheDir;

	private int layerType;
	private LayerInfo layerInfo;

	public GoogleMapLayer(int layerType, boolean cacheEnabled, String cacheDir) {
		super(true);
		this.cacheEnabled = cacheEnabled;
		this.cacheDir = cacheDir;
		this.layerType = layerType;
		// Always built from spec 12 whatever layerType is, and only the layerType 4 branch of
		// getTile reads it.
		layerInfo = TileLayerSpecs.createLayerInfo(12);
		initAsync();
	}

	/**
	 * If the executor refuses the task, the error is only logged and the layer stays
	 * uninitialised.
	 */
	private void initAsync() {
		try {
			getServiceExecutor().submit(new Runnable() {

				@Override
				public void run() {
					initLayer();
				}

			});

		} catch (RejectedExecutionException e) {
			Log.e("Google Map Layer", "initialization of the layer failed.", e);
		}

	}

	@Override
	protected byte[] getTile(int level, int col, int row) throws Exception {
		if (level > maxLevel || level < minLevel) {
			// Levels outside 0..19 yield an empty array rather than null, so no request or cache
			// write happens for them.
			return new byte[0];
		}
		// The cache is consulted even when cacheEnabled is false; only writing depends on that
		// flag.
		byte[] data = TileCache.readTile(cacheDir, level, col, row);
		if (StringUtil.isNotEmpty(data)) {
			return data;
		}
		// Takes a prefix of the seven-letter word of length (col*3+row)%8; col 2, row 1 gives 7
		// and the whole word, while col 1, row 0 gives "Gal".
		String s = "Galileo".substring(0, (col * 3 + row) % 8);
		String template = "";
		switch (layerType) {
		case 1:
			template = baseUrl + "/vt/lyrs=m@158000000&hl=zh-CN&x=" + col + "&y=" + row + "&z=" + level + "&s=" + s;
			break;
		case 2:
			template = baseUrl + "/vt/lyrs=s&hl=zh-CN&x=" + col + "&y=" + row + "&z=" + level + "&s=" + s;
			break;
		case 3:
			template = baseUrl + "/vt/lyrs=t@131,r@227000000&hl=zh-CN&x=" + col + "&y=" + row + "&z=" + level + "&s=" + s;
			break;
		case 4:
			// The tile matrix number is level plus one, so level 0 requests matrix 1; the matrix
			// set comes from the attribution, which is "c" for spec 12.
			template = layerInfo.getUrl() + "&service=wmts&request=gettile&version=1.0.0&layer=" + layerInfo.getName() + "&format=tiles&tilematrixset=" + layerInfo.getAttribution() + "&tilecol=" + col + "&tilerow=" + row + "&tilematrix=" + (level + 1);

			break;
		case 5:
			template = "http://raster-tiles.example/raster/" + level + "/" + col + "/" + row + ".png";

			break;
		}
		// With a layerType outside 1 to 5 no URL is built; the result goes to writeTile, which
		// keeps it only when caching is on and it is non-empty.
		data = com.esri.core.internal.io.handler.a.a(template, null);

		TileCache.writeTile(cacheEnabled, cacheDir, data, level, col, row);

		return data;
	}

	/**
	 * Sets the spatial reference, full extent and tile info once the native layer exists.
	 */
	@Override
	protected void initLayer() {
		// An ID of zero means there is no native layer yet, so only the handle is created and the
		// status changed; configuration happens on a call made once an ID exists.
		if (getID() == 0) {
			// Create native handle
			nativeHandle = create();
			changeStatus(OnStatusChangedListener.STATUS.fromInt(-1000));
		} else {
			setDefaultSpatialReference(SpatialReference.create(102113));
			setFullExtent(new Envelope(-2.2041257773878E7, -3.26739396727517E7, 2.2041257773878E7, 2.08513500432886E7));
			// The level count is the array length, 20, matching the level bounds used in getTile.
			setTileInfo(new TileInfo(origin, resolutions, scales, resolutions.length, dpi, tileWidth, tileHeight));
			super.initLayer();
		}
	}

}
