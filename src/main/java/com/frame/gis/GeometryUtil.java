/*
 * Measures and analyses ArcGIS geometries: picking graphics under a tap ordered by area, area and
 * perimeter of point lists, polyline length, polygon validity, and interior points or centroids.
 * Area and length take a coordType: 0 and 2 measure raw coordinates, while 1 projects each point
 * from reference 3785 to 4326 and runs CoordinateTransform.inverseTransform on it. Mode 1 then
 * rebuilds the shape and reprojects it into a zone reference chosen by getZoneNumber from the
 * first point before measuring. Validity and interior points go through JTS, and interiorPointOf
 * and centroidOf both write the shared lastCentroid.
 */
package com.frame.gis;

import android.util.Log;

import com.esri.android.map.GraphicsLayer;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;
import com.frame.gis.geo.Coordinate2;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GeometryUtil {

    /**
     * Latest result of interiorPointOf or centroidOf, overwritten by every call. interiorPointOf's
     * fallback reads it right after computeCentroid sets it.
     */
    private static Coordinate2 lastCentroid;


    /**
     * 根据面积排序，面积由小到大
     */
    public static List<Graphic> queryGraphicsSortedByArea(float clickX, float clickY, GraphicsLayer layer){

        // Hit-tests within 50 pixels of the screen point. Graphics without geometry are dropped so
        // the comparator can read every area.
        int[] graphicids = layer.getGraphicIDs(clickX, clickY, 50);
        List<Graphic> list = new ArrayList<>();
        for (int id : graphicids) {
            if (layer.getGraphic(id).getGeometry() != null) {
                list.add(layer.getGraphic(id));
            }
        }
        // Ascending by absolute planar area, so the smallest shape under the tap comes first;
        // areas 40 and 12 sort as 12, 40.
        Collections.sort(list, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                return  compareByArea((Graphic) o1, (Graphic) o2);
            }

            public int compareByArea(Graphic o1, Graphic o2) {
                return Double.compare(Math.abs(o1.getGeometry().calculateArea2D()), Math.abs(o2.getGeometry().calculateArea2D()));

            }

        });
        return list;
    }





    /**
     * 计算面积 注意：地理坐标系的单位是：平方度，而不是平方米。
     */
    public static double polygonArea(Polygon polygon) {

        // Planar area in the geometry's own units; abs removes the sign that ring orientation
        // gives.
        double area = polygon.calculateArea2D();

        return Math.abs(area);
    }

    /**
     * 计算Geometry的面积，单位为：平米
     */
    public static double geometryArea(Geometry geometry, int coordType) {
        // The cast fails for geometry that is not a MultiPath, such as a Point. Vertices of all
        // paths are flattened into one list, so a multi-part shape is measured as one ring.
        MultiPath polygo = (MultiPath) geometry;
        List<Point> points = new ArrayList<Point>();
        for (int i = 0; i < polygo.getPointCount(); i++) {
            Point pt = polygo.getPoint(i);
            points.add(pt);
        }
        return calculateArea(points, coordType);
    }


    /**
     * 根据坐标集合计算面积
     */
    public static double calculateArea(List<Point> points, int coordType) {
        // Returns 0 for a coordType other than 0, 1 or 2, and -1 when the coordinate shift in mode
        // 1 throws.
        double area = 0.0;
        List<Point> newPointlist = new ArrayList<Point>(points);
        // closeRing reads the first and last element, so an empty list throws here before any
        // measuring.
        closeRing(newPointlist);

        switch (coordType) {
            case 0: {
                //设备本地坐标系

                Polygon ring = toPolygon(points);
                area = polygonArea(ring);
                break;
            }
            case 1: {
                //地理坐标系

                int baseZone = 0;
                // Each point goes from 3785 to 4326 degrees and through inverseTransform. The
                // first shifted point fixes the zone and starts the path, and later points extend
                // it.
                Polygon ring = new Polygon();
                SpatialReference geoRef = SpatialReference.create(4326);
                SpatialReference mercRef = SpatialReference.create(3785);
                Point lonLat = null;
                boolean first = true;
                for (Point pt : points) {
                    lonLat = (Point) GeometryEngine.project(pt, mercRef, geoRef);
                    double[] tranPt;
                    try {
                        tranPt = CoordinateTransform.inverseTransform(lonLat.getX(), lonLat.getY());
                    } catch (Exception e) {
                        // -1 is the failure result, e.g. when a point lies outside the
                        // isOutOfChina box and transform returns null.
                        return -1;
                    }
                    lonLat = new Point(tranPt[0], tranPt[1]);
                    if (first) {
                        baseZone = getZoneNumber(lonLat.getX());
                        ring.startPath(lonLat);
                        first = false;
                    } else {
                        ring.lineTo(lonLat);
                    }
                }

                // Reprojecting into the zone reference means the area is taken in that reference's
                // units rather than in degrees.
                ring = (Polygon) GeometryEngine.project(ring, geoRef, SpatialReference.create(baseZone));

                area = polygonArea(ring);

                break;
            }
            case 2: {
                //指定坐标系
                //不做任何处理
                Polygon ring = toPolygon(points);
                area = polygonArea(ring);
                break;
            }
        }
        // Logs every result, including 0 and -1, at error level.
        Log.e("calculateArea", area + "(㎡)");
        return area;
    }

    /**
     * 计算面的周长 单位米
     */
    public static double polygonPerimeter(Polygon polygon) {

        // Planar length of the polygon boundary in the geometry's own units.
        double perimeter = polygon.calculateLength2D();

        return Math.abs(perimeter);
    }

    /**
     * 计算折线的周长
     */
    public static double pathLength(MultiPath polyline) {

        double perimeter = polyline.calculateLength2D();

        return Math.abs(perimeter);
    }


    /**
     * 根据Point集合计算周长
     */
    public static double pointsArea(Point[] points, int coordType) {
        // Copies the array into a list and returns the perimeter from calculateLength.
        List<Point> pointlist = new ArrayList<Point>();
        for (int i = 0; i < points.length; i++) {
            pointlist.add(points[i]);
        }
        return calculateLength(pointlist, coordType);
    }

    /**
     * 根据坐标集合计算周长
     */
    public static double calculateLength(List<Point> points, int coordType) {
        // Uses the same three modes and -1 failure result as calculateArea, but the list is not
        // closed first. Returns 0 for any other coordType.
        double length = 0;

        switch (coordType) {
            case 0: {
                //设备本地坐标系

                Polygon ring = toPolygon(points);
                length = polygonPerimeter(ring);
                break;
            }
            case 1: {
                //地理坐标系

                int baseZone = 0;
                Polygon ring = new Polygon();
                SpatialReference geoRef = SpatialReference.create(4326);
                SpatialReference mercRef = SpatialReference.create(3785);
                Point lonLat = null;
                boolean first = true;
                for (Point pt : points) {
                    lonLat = (Point) GeometryEngine.project(pt, mercRef, geoRef);
                    double[] tranPt;
                    try {
                        tranPt = CoordinateTransform.inverseTransform(lonLat.getX(), lonLat.getY());
                    } catch (Exception e) {
                        return -1;
                    }
                    lonLat = new Point(tranPt[0], tranPt[1]);
                    if (first) {
                        baseZone = getZoneNumber(lonLat.getX());
                        ring.startPath(lonLat);
                        first = false;
                    } else {
                        ring.lineTo(lonLat);
                    }
                }

                ring = (Polygon) GeometryEngine.project(ring, geoRef, SpatialReference.create(baseZone));

                length = polygonPerimeter(ring);

                break;
            }
            case 2: {
                //指定坐标系
                //不做任何处理
                Polygon ring = toPolygon(points);
                length = polygonPerimeter(ring);
                break;
            }
        }
        Log.e("calculateLength", length + "(m)");
        return length;
    }


    /**
     * 根据坐标集合计算折线长度
     */
    public static double calculatePolylineLength(List<Point> points, int coordType) {
        // Like calculateLength but builds a Polyline, so the last point is not joined back to the
        // first; points (0,0),(3,0),(3,4) in mode 0 give 7.
        double length = 0;

        switch (coordType) {
            case 0: {
                //设备本地坐标系

                length = pathLength(toPolyline(points));
                break;
            }
            case 1: {
                //地理坐标系

                int baseZone = 0;
                Polyline ring = new Polyline();
                SpatialReference geoRef = SpatialReference.create(4326);
                SpatialReference mercRef = SpatialReference.create(3785);
                Point lonLat = null;
                boolean first = true;
                for (Point pt : points) {
                    lonLat = (Point) GeometryEngine.project(pt, mercRef, geoRef);
                    double[] tranPt;
                    try {
                        tranPt = CoordinateTransform.inverseTransform(lonLat.getX(), lonLat.getY());
                    } catch (Exception e) {
                        return -1;
                    }
                    lonLat = new Point(tranPt[0], tranPt[1]);
                    if (first) {
                        baseZone = getZoneNumber(lonLat.getX());
                        ring.startPath(lonLat);
                        first = false;
                    } else {
                        ring.lineTo(lonLat);
                    }
                }

                ring = (Polyline) GeometryEngine.project(ring, geoRef, SpatialReference.create(baseZone));

                length = pathLength(ring);

                break;
            }
            case 2: {
                //指定坐标系
                //不做任何处理
                length = pathLength(toPolyline(points));
                break;
            }
        }
        Log.e("calculateLength", length + "(m)");
        return length;
    }

    // 设置带号 根据当前坐标计算出在那个带号
    public static int getZoneNumber(double currentX) {
        // Splits longitude into 3-degree bands centred on multiples of 3, offset by 2345; the sum
        // is passed to SpatialReference.create as a well-known ID. For example, 117.0 gives
        // 118.5/3 = 39.5, truncated to 39, so 2384; 118.6 gives 40 and 2385.
        return (int) ((currentX + 1.5) / 3) + 2345;
    }


    /**
     * 画面
     */
    public static Polygon toPolygon(List<Point> points) {
        Polygon polygon = new Polygon();
        // a started path counts only once a line is added to it, so the first point goes by index
        for (int i = 0; i < points.size(); i++) {
            if (i == 0) {
                polygon.startPath(points.get(i));
            } else {
                polygon.lineTo(points.get(i));
            }
        }
        return polygon;
    }

    /**
     * 画线，不闭合
     */
    public static Polyline toPolyline(List<Point> points) {
        // Builds one open path; an empty list gives an empty Polyline.
        Polyline polyline = new Polyline();
        for (int i = 0; i < points.size(); i++) {
            if (i == 0) {
                polyline.startPath(points.get(i));
            } else {
                polyline.lineTo(points.get(i));
            }
        }
        return polyline;
    }

    //闭合环
    public static void closeRing(List<Point> points) {
        // Mutates the caller's list in place, appending the same first Point object when the ends
        // differ by exact double comparison. An empty list throws.
        Point startPt = points.get(0);
        Point endPt = points.get(points.size() - 1);
        if (endPt.getX() != startPt.getX() || endPt.getY() != startPt.getY()) {
            points.add(startPt);
        }
    }

    /**
     * 判断坐标集合构成的多边形是否有效
     */
    public static boolean isValidPolygon(List<Point> points) {
        // Expects a closed list, such as one passed through closeRing, because JTS requires
        // matching first and last coordinates.
        Coordinate coords[] = new Coordinate[points.size()];

        GeometryFactory geomFactory = new GeometryFactory();

        for (int i = 0, size = points.size(); i < size; i++) {
            Coordinate coord = new Coordinate(points.get(i).getX(), points.get(i).getY());
            coords[i] = coord;
        }

        LinearRing shell;
        try {
            shell = geomFactory.createLinearRing(coords);
        } catch (IllegalArgumentException e) {
            // not closed, or fewer than four points: no ring, so no valid polygon
            return false;
        }
        com.vividsolutions.jts.geom.Polygon polygon = geomFactory.createPolygon(shell, null);

        // JTS validity rejects, for example, a self-crossing bow-tie ring.
        return polygon.isValid();
    }


    /**
     * 计算Geometry的内部点
     */
    public static Coordinate2 computeInteriorPoint(Geometry geometry) {
        // Copies every vertex into JTS coordinates and passes the original geometry along for the
        // centroid fallback.
        MultiPath ring = (MultiPath) geometry;
        List<Coordinate> points = new ArrayList<Coordinate>();
        for (int i = 0; i < ring.getPointCount(); i++) {
            Coordinate p = new Coordinate(ring.getPoint(i).getX(), ring.getPoint(i).getY());
            points.add(p);
        }
        return interiorPointOf(points, geometry);
    }

    /**
     * 计算内部点，坐标无法构成闭合环时改用质心
     */
    public static Coordinate2 interiorPointOf(List<Coordinate> points, Geometry geometry) {

        Coordinate[] coords = new Coordinate[points.size()];
        points.toArray(coords);

        GeometryFactory geomFactory = new GeometryFactory();
        LinearRing shell = null;

        try {
            shell = geomFactory.createLinearRing(coords);
            com.vividsolutions.jts.geom.Polygon polygon = geomFactory.createPolygon(shell, null);
            // JTS picks a point lying inside the polygon, which a centroid of a concave shape need
            // not do.
            com.vividsolutions.jts.geom.Point ct = polygon.getInteriorPoint();
            lastCentroid = new Coordinate2(ct.getX(), ct.getY());
            return lastCentroid;

        } catch (IllegalArgumentException e) {
            // An unclosed or too-short ring ends here; computeCentroid sets lastCentroid, which is
            // then returned.
            Log.e("error", e.getMessage());
            computeCentroid(geometry);
            return lastCentroid;
        }
    }

    /**
     * 计算Geometry的质心
     */
    public static Coordinate2 computeCentroid(Geometry geometry) {
        // The cast requires a MultiPath; vertices of all paths are read as one sequence.
        MultiPath ring = (MultiPath) geometry;
        List<Point> points = new ArrayList<Point>();
        for (int i = 0; i < ring.getPointCount(); i++) {
            points.add(ring.getPoint(i));
        }
        return centroidOf(points);
    }

    /**
     * 以第一个点为原点，按三角形剖分计算质心
     */
    public static Coordinate2 centroidOf(List<Point> points) {

        // Fan triangulation from the first point: each two consecutive later points form a
        // triangle with pa, and coordinates are shifted so pa is the origin. A repeated closing
        // point adds a zero-area last triangle, so closed and open lists give the same result.
        Point pa = points.get(0);

        double Cx = 0;
        double Cy = 0;
        double a = 0;
        for (int i = 1; i < points.size() - 1; ) {

            Coordinate2 pb = new Coordinate2(points.get(i).getX() - pa.getX(), points.get(i).getY() - pa.getY());
            // ++i advances both to the next vertex and the loop, so vertex i is shared by two
            // consecutive triangles.
            Coordinate2 pc = new Coordinate2(points.get(++i).getX() - pa.getX(), points.get(i).getY() - pa.getY());

            double ai = (pb.x * pc.y - pc.x * pb.y) / 2.0;    //计算得出的标准面积
            // A triangle's centroid relative to pa is (pb+pc)/3; sums are weighted by signed area
            // and the /3 is applied once at the end.
            double xi = (pb.x + 0.0 + pc.x) * ai;
            double yi = ai * (pb.y + 0.0 + pc.y);

            Cx += xi;
            Cy += yi;
            a += ai;
        }
        // Unit square (0,0),(1,0),(1,1),(0,1): two triangles of area 0.5 give Cx = Cy = 1.5 and a
        // = 1, so each coordinate is 1.5/3 = 0.5. With fewer than three points or all collinear, a
        // is 0 and the result is NaN or infinite.
        Cx = Cx / a;
        Cy = Cy / a;

        Cx = (Cx / 3.0) + pa.getX();
        Cy = (Cy / 3.0) + pa.getY();

        lastCentroid = new Coordinate2(Cx, Cy);
        return lastCentroid;
    }
}
