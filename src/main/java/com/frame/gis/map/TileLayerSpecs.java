/*
 * Builds the LayerInfo for a numbered tile service spec. createLayerInfo first sets the service
 * URL and layer name for the code, then applyTileInfo fills in origin, wkid, extent, scales,
 * resolutions and the matrix set code. Codes 0 to 7 get the mercator tiling with attribution "w",
 * and codes 8 to 15 get the geographic tiling with "c". Code k+8 repeats the layer name of code k.
 * Any other code yields a LayerInfo with only its defaults set: null URL, name and origin, and
 * wkid 0.
 */
package com.frame.gis.map;

import com.esri.core.geometry.Point;

/**
 * 天地图图层信息类
 * 
 */
public class TileLayerSpecs {

	/**
	 * Top-left corner in degrees, paired with the -180..180 by -90..90 extent.
	 */
	private static final Point geographicOrigin = new Point(-180, 90);
	/**
	 * Top-left corner of the square mercator extent; its coordinates equal the extent's xMax and
	 * yMax.
	 */
	private static final Point webMercatorOrigin = new Point(-2.00375083427892E7, 2.00375083427892E7);
	private static final double[] mercatorScales = { 2.958293554545656E8, 1.479146777272828E8, 7.39573388636414E7, 3.69786694318207E7, 1.848933471591035E7, 9244667.357955175, 4622333.678977588, 2311166.839488794, 1155583.419744397, 577791.7098721985, 288895.85493609926, 144447.92746804963, 72223.96373402482, 36111.98186701241, 18055.990933506204, 9027.995466753102, 4513.997733376551, 2256.998866688275 };

	/**
	 * Each level halves the one before, 78271.5 at level 0 and 39135.8 at level 1; there are 18
	 * levels, as in the other two arrays.
	 */
	private static final double[] mercatorResolutions = { 78271.51696402048, 39135.75848201024, 19567.87924100512, 9783.93962050256, 4891.96981025128, 2445.98490512564, 1222.99245256282, 611.49622628141, 305.748113140705, 152.8740565703525, 76.43702828517625, 38.21851414258813, 19.109257071294063, 9.554628535647032, 4.777314267823516, 2.388657133911758, 1.194328566955879, 0.5971642834779395 };

	/**
	 * Degrees per pixel, also halving at each level: 0.703125, then 0.3515625.
	 */
	private static final double[] geographicResolutions = { 0.7031249999891485, 0.35156249999999994, 0.17578124999999997, 0.08789062500000014, 0.04394531250000007, 0.021972656250000007, 0.01098632812500002, 0.00549316406250001, 0.0027465820312500017, 0.0013732910156250009, 0.000686645507812499, 0.0003433227539062495, 0.00017166137695312503, 0.00008583068847656251, 0.000042915344238281406, 0.000021457672119140645, 0.000010728836059570307, 0.000005364418029785169 };

	public static LayerInfo createLayerInfo(int layerType) {
		LayerInfo layerInfo = new LayerInfo();
		//设置图层的地址和名称
		switch (layerType) {
		// Codes 0 to 7 differ from codes 8 to 15 only in the URL's service path, which matches the
		// tiling that applyTileInfo picks for the same code.
		case 0:
			layerInfo.setUrl("http://t0.tianditu.gov.cn/vec_w/wmts?tk=YOUR_TIANDITU_TOKEN");
			layerInfo.setName("vec");
			break;
		case 1:
			layerInfo.setUrl("http://t0.tianditu.gov.cn/cva_w/wmts?tk=YOUR_TIANDITU_TOKEN");
			layerInfo.setName("cva");
			break;
		case 2:
			layerInfo.setUrl("http://t0.tianditu.gov.cn/eva_w/wmts?tk=YOUR_TIANDITU_TOKEN");
			layerInfo.setName("eva");
			break;
		case 3:
			layerInfo.setUrl("http://t0.tianditu.gov.cn/img_w/wmts?tk=YOUR_TIANDITU_TOKEN");
			layerInfo.setName("img");
			break;
		case 4:
			layerInfo.setUrl("http://t0.tianditu.gov.cn/cia_w/wmts?tk=YOUR_TIANDITU_TOKEN");
			layerInfo.setName("cia");
			break;
		case 5:
			layerInfo.setUrl("http://t0.tianditu.gov.cn/eia_w/wmts?tk=YOUR_TIANDITU_TOKEN");
			layerInfo.setName("eia");
			break;
		case 6:
			layerInfo.setUrl("http://t0.tianditu.gov.cn/ter_w/wmts?tk=YOUR_TIANDITU_TOKEN");
			layerInfo.setName("ter");
			break;
		case 7:
			layerInfo.setUrl("http://t0.tianditu.gov.cn/cta_w/wmts?tk=YOUR_TIANDITU_TOKEN");
			layerInfo.setName("cta");
			break;
		case 8:
			layerInfo.setUrl("http://t0.tianditu.gov.cn/vec_c/wmts?tk=YOUR_TIANDITU_TOKEN");
			layerInfo.setName("vec");
			break;
		case 9:
			layerInfo.setUrl("http://t0.tianditu.gov.cn/cva_c/wmts?tk=YOUR_TIANDITU_TOKEN");
			layerInfo.setName("cva");
			break;
		case 10:
			layerInfo.setUrl("http://t0.tianditu.gov.cn/eva_c/wmts?tk=YOUR_TIANDITU_TOKEN");
			layerInfo.setName("eva");
			break;
		case 11:
			layerInfo.setUrl("http://t0.tianditu.gov.cn/img_c/wmts?tk=YOUR_TIANDITU_TOKEN");
			layerInfo.setName("img");
			break;
		case 12:
			layerInfo.setUrl("http://t0.tianditu.gov.cn/cia_c/wmts?tk=YOUR_TIANDITU_TOKEN");
			layerInfo.setName("cia");
			break;
		case 13:
			layerInfo.setUrl("http://t0.tianditu.gov.cn/eia_c/wmts?tk=YOUR_TIANDITU_TOKEN");
			layerInfo.setName("eia");
			break;
		case 14:
			layerInfo.setUrl("http://t0.tianditu.gov.cn/ter_c/wmts?tk=YOUR_TIANDITU_TOKEN");
			layerInfo.setName("ter");
			break;
		case 15:
			layerInfo.setUrl("http://t0.tianditu.gov.cn/cta_c/wmts?tk=YOUR_TIANDITU_TOKEN");
			layerInfo.setName("cta");
			break;
		}
		// Set extra TileInfo properties
		applyTileInfo(layerInfo, layerType);
		return layerInfo;
	}

	// Set tile information based on layer type
	private static void applyTileInfo(LayerInfo LayerInfo, int layerType) {
		// Must cover the same codes as createLayerInfo so that each URL and its tiling agree.
		switch (layerType) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			LayerInfo.setOrigin(webMercatorOrigin);
			LayerInfo.setWkid(102100);
			LayerInfo.setXMin(-2.00375083427892E7);
			LayerInfo.setYMin(-2.00375083427892E7);
			LayerInfo.setXMax(2.00375083427892E7);
			LayerInfo.setYMax(2.00375083427892E7);
			LayerInfo.setScales(mercatorScales);
			LayerInfo.setResolutions(mercatorResolutions);
			// The attribution doubles as the WMTS tilematrixset value in GoogleMapLayer's
			// layerType 4 request.
			LayerInfo.setAttribution("w");
			break;
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
			LayerInfo.setOrigin(geographicOrigin);
			LayerInfo.setWkid(4490);
			LayerInfo.setXMin(-180);
			LayerInfo.setYMin(-90);
			LayerInfo.setXMax(180);
			LayerInfo.setYMax(90);
			// The geographic branch reuses the mercator scale array; only the resolutions, origin,
			// extent, wkid and attribution differ.
			LayerInfo.setScales(mercatorScales);
			LayerInfo.setResolutions(geographicResolutions);
			LayerInfo.setAttribution("c");
			break;
		}
	}
}
