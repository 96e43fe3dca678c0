/*
 * Checks GeometryUtil and the coordinate transforms against hand-computed values: Gauss-Kruger
 * zone choice and projection, ground areas and lengths of Web Mercator shapes, the GCJ-02 offset
 * and its inverse, hit testing of a tap on a map layer, and path handling.
 */
package com.frame.gis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.SimpleLineSymbol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GeometryUtilTest {

    /** The corners of a lon/lat rectangle, in Web Mercator as a map holds them. */
    private static List<Point> mercatorRectangle(double west, double south, double east, double north) {
        List<Point> points = new ArrayList<>();
        // Corners go south-west, north-west, north-east, south-east, each projected onto spatial
        // reference 3857.
        for (double[] corner : new double[][]{{west, south}, {west, north}, {east, north}, {east, south}}) {
            points.add(GeometryEngine.project(corner[0], corner[1], SpatialReference.create(3857)));
        }
        return points;
    }

    @Test
    public void gaussKrugerZonesProjectTheCentralMeridianToTheMeridianArc() {
        // 106.1 maps to 2380 and 106.6 to 2381, so a zone boundary lies between them.
        assertEquals(2380, GeometryUtil.getZoneNumber(106.1));
        assertEquals(2381, GeometryUtil.getZoneNumber(106.6));
        Point onMeridian = (Point) GeometryEngine.project(new Point(105, 38), SpatialReference.create(4326), SpatialReference.create(2380));
        // Longitude 105 lands on the false easting 500000, so it is the central meridian of 2380.
        assertEquals(500000, onMeridian.getX(), 0.001);
        assertEquals(4207499.98, onMeridian.getY(), 0.05);
        Point east = (Point) GeometryEngine.project(new Point(106, 38), SpatialReference.create(4326), SpatialReference.create(2380));
        // One degree east at 38 N is about 87.9 km on the ground, checked to within 50 m.
        assertEquals(500000 + 87872, east.getX(), 50);
    }

    @Test
    public void areasAndLengthsOfMapShapesAreInMetres() {
        List<Point> rectangle = mercatorRectangle(106.10, 38.20, 106.11, 38.21);
        // 0.01 degree of longitude at 38.205 N and 0.01 degree of latitude, on the ground
        double width = 0.01 * Math.PI / 180 * 6378140 * Math.cos(Math.toRadians(38.205)) / Math.sqrt(1 - 0.0066943 * Math.pow(Math.sin(Math.toRadians(38.205)), 2));
        // This is 0.01 degree of latitude near 38.2 N; the width formula above gives about 876 m,
        // so the area is near 972,000 square metres.
        double height = 1109.9;
        // Mode 1 must match the ground values within 0.2 percent, for both area and perimeter.
        assertEquals(width * height, GeometryUtil.calculateArea(rectangle, 1), width * height * 0.002);
        assertEquals(2 * (width + height), GeometryUtil.calculateLength(rectangle, 1), 2 * (width + height) * 0.002);
        double mercatorArea = GeometryUtil.calculateArea(rectangle, 0);
        // Mode 0 measures in the Mercator plane, where area grows by about 1/cos² of the latitude,
        // roughly 1.62 here, so it exceeds 1.5 times the ground value.
        assertTrue(mercatorArea > 1.5 * width * height);
    }

    @Test
    public void gcjOffsetsAreUndoneByTheInverseAndSkippedOutsideChina() {
        double[] gcj = CoordinateTransform.transform(106.1, 38.2);
        // The offset in metres, using about 87,600 m per degree of longitude and 111,000 m per
        // degree of latitude at 38.2 N.
        double shift = Math.hypot((gcj[0] - 106.1) * 87600, (gcj[1] - 38.2) * 111000);
        assertTrue(shift > 100 && shift < 800);
        double[] back = CoordinateTransform.inverseTransform(gcj[0], gcj[1]);
        // The inverse must recover the input within 1e-5 degree, about a metre.
        assertArrayEquals(new double[]{106.1, 38.2}, back, 1e-5);
        // A point outside China gets null instead of an offset.
        assertEquals(null, CoordinateTransform.transform(2.35, 48.85));
    }

    @Test
    public void aTapFindsTheShapesUnderItSmallestFirst() {
        MapView map = new MapView(RuntimeEnvironment.getApplication());
        GraphicsLayer layer = new GraphicsLayer();
        map.addLayer(layer);
        map.setExtent(new Envelope(0, 0, 1000, 1000));
        // Measuring and laying out at 500 by 500 pixels gives the view a screen size: 2 map units
        // per pixel, with screen y pointing down.
        map.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        map.layout(0, 0, 500, 500);
        layer.addGraphic(new Graphic(GeometryUtil.toPolygon(Arrays.asList(new Point(0, 0), new Point(0, 800), new Point(800, 800), new Point(800, 0))), new SimpleLineSymbol(0xFFFF0000, 2)));
        layer.addGraphic(new Graphic(GeometryUtil.toPolygon(Arrays.asList(new Point(100, 100), new Point(100, 300), new Point(300, 300), new Point(300, 100))), new SimpleLineSymbol(0xFFFF0000, 2)));
        layer.addGraphic(new Graphic(GeometryUtil.toPolygon(Arrays.asList(new Point(900, 900), new Point(900, 950), new Point(950, 950), new Point(950, 900))), new SimpleLineSymbol(0xFFFF0000, 2)));
        // screen (100, 400) is map (200, 200)
        List<Graphic> hits = GeometryUtil.queryGraphicsSortedByArea(100, 400, layer);
        // The tap falls inside the 200 by 200 square and the 800 by 800 one, and the smaller area,
        // 40000, comes first.
        assertEquals(2, hits.size());
        assertEquals(40000, GeometryUtil.polygonArea((com.esri.core.geometry.Polygon) hits.get(0).getGeometry()), 0.001);
        assertEquals(640000, GeometryUtil.polygonArea((com.esri.core.geometry.Polygon) hits.get(1).getGeometry()), 0.001);
    }

    @Test
    public void linesStayOpenRingsStaySeparateAndAnOpenRingIsNoPolygon() {
        List<Point> corner = Arrays.asList(new Point(0, 0), new Point(0, 3), new Point(4, 3));
        // The length is 3 + 4 = 7 in both modes, so the path is not closed back to its start.
        assertEquals(7, GeometryUtil.calculatePolylineLength(corner, 0), 1e-9);
        assertEquals(7, GeometryUtil.calculatePolylineLength(corner, 2), 1e-9);
        // Three points that do not return to the first are not a polygon.
        assertEquals(false, GeometryUtil.isValidPolygon(corner));

        com.esri.core.geometry.Polygon twoRings = GeometryUtil.toPolygon(mercatorRectangle(106.10, 38.20, 106.11, 38.21));
        twoRings.add(GeometryUtil.toPolygon(mercatorRectangle(106.12, 38.20, 106.13, 38.21)), false);
        com.esri.core.geometry.MultiPath shifted = (com.esri.core.geometry.MultiPath)
                com.garnofen.ecj.application.NxtApp.instance.projectGeometry(twoRings, "GCJ-02", false);
        // The projection must keep the two rings as separate paths, and the small, nearly uniform
        // offset changes the area by under 0.1 percent.
        assertEquals(2, shifted.getPathCount());
        assertEquals(GeometryUtil.polygonArea(twoRings), GeometryUtil.polygonArea((com.esri.core.geometry.Polygon) shifted), GeometryUtil.polygonArea(twoRings) * 0.001);
    }
}
