/*
 * Holds one tiled layer's service URL, layer name, extent, tiling arrays, wkid, origin and
 * attribution. TileLayerSpecs fills it in and GoogleMapLayer reads it when it builds WMTS
 * requests. Level range, tile size and dpi have no setters, so they always keep their declared
 * defaults.
 */
package com.frame.gis.map;

import com.esri.core.geometry.Point;

public class LayerInfo {
	private String url;
	private String name;
	private int minLevel = 0;
	private int maxLevel = 17;
	private double xMin;
	private double yMin;
	private double xMax;
	private double yMax;
	private int tileWidth = 256;
	private int tileHeight = 256;
	/**
	 * setScales and setResolutions store the given arrays and the getters return them as they are,
	 * so LayerInfo objects from TileLayerSpecs share its static arrays and a change made through
	 * one shows in all.
	 */
	private double[] scales;
	private double[] resolutions;
	private int dpi = 96;
	private int wkid;
	private Point origin;
	/**
	 * Holds the tile matrix set code, "w" or "c", that GoogleMapLayer appends as tilematrixset.
	 */
	private String attribution;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getMinLevel() {
		return minLevel;
	}

	public int getMaxLevel() {
		return maxLevel;
	}

	public double getXMin() {
		return xMin;
	}

	public void setXMin(double xmin) {
		this.xMin = xmin;
	}

	public double getYMin() {
		return yMin;
	}

	public void setYMin(double ymin) {
		this.yMin = ymin;
	}

	public double getXMax() {
		return xMax;
	}

	public void setXMax(double xmax) {
		this.xMax = xmax;
	}

	public double getYMax() {
		return yMax;
	}

	public void setYMax(double ymax) {
		this.yMax = ymax;
	}

	public int getTileWidth() {
		return tileWidth;
	}

	public int getTileHeight() {
		return tileHeight;
	}

	public double[] getScales() {
		return scales;
	}

	public void setScales(double[] scales) {
		this.scales = scales;
	}

	public double[] getResolutions() {
		return resolutions;
	}

	public void setResolutions(double[] resolutions) {
		this.resolutions = resolutions;
	}

	public int getDpi() {
		return dpi;
	}

	public int getWkid() {
		return wkid;
	}

	public void setWkid(int wkid) {
		this.wkid = wkid;
	}

	public Point getOrigin() {
		return origin;
	}

	public void setOrigin(Point origin) {
		this.origin = origin;
	}

	public String getAttribution() {
		return attribution;
	}

	public void setAttribution(String attribution) {
		this.attribution = attribution;
	}
}
