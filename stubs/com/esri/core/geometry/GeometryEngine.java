/*
 * Stand-in for the GeometryEngine of the ArcGIS runtime, whose project(...) esri-geometry-api lacks.
 * It projects between lon/lat (4326, 4490) and spherical Web Mercator (3857, 3785, 102100, 102113),
 * and from lon/lat to the 3-degree Gauss-Kruger zones 2370-2390 (Xian 1980, central meridian
 * 3 * (wkid - 2345), false easting 500000), vertex by vertex, and hands every other member to the
 * operators of esri-geometry-api.
 */
package com.esri.core.geometry;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GeometryEngine {
    private static final double R = 6378137.0;

    /**
     * A geometry that is neither a Point nor a MultiVertexGeometry, such as an Envelope, comes
     * back as an unprojected copy, unlike the ArcGIS runtime, which projects envelopes too.
     */
    public static Geometry project(Geometry geometry, SpatialReference in, SpatialReference out) {
        Geometry result = geometry.copy();
        if (result instanceof Point) {
            double[] xy = project(((Point) result).getX(), ((Point) result).getY(), in.getID(), out.getID());
            ((Point) result).setXY(xy[0], xy[1]);
        } else if (result instanceof MultiVertexGeometry) {
            MultiVertexGeometry multi = (MultiVertexGeometry) result;
            for (int i = 0; i < multi.getPointCount(); i++) {
                Point2D p = multi.getXY(i);
                double[] xy = project(p.x, p.y, in.getID(), out.getID());
                multi.setXY(i, new Point2D(xy[0], xy[1]));
            }
        }
        return result;
    }

    /** Projects a WGS84 longitude/latitude into the given reference. */
    public static Point project(double lng, double lat, SpatialReference out) {
        double[] xy = project(lng, lat, 4326, out.getID());
        return new Point(xy[0], xy[1]);
    }

    private static double[] project(double x, double y, int in, int out) {
        if (isMercator(in)) {
            x = Math.toDegrees(x / R);
            y = Math.toDegrees(2 * Math.atan(Math.exp(y / R)) - Math.PI / 2);
        }
        if (isMercator(out)) {
            return new double[]{R * Math.toRadians(x), R * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(y) / 2))};
        }
        // A Gauss-Kruger zone is handled only as the output, so an input in such a zone is read as
        // lon/lat, and any other pair of references gives the coordinates back unchanged, unlike
        // the ArcGIS runtime, which projects between the references it supports.
        if (out >= 2370 && out <= 2390) {
            return gaussKruger(x, y, 3 * (out - 2345));
        }
        return new double[]{x, y};
    }

    /** Transverse Mercator on the IAG-75 ellipsoid, scale 1, false easting 500000 (Snyder's series). */
    private static double[] gaussKruger(double lng, double lat, double centralMeridian) {
        double a = 6378140.0;
        double f = 1 / 298.257;
        double e2 = f * (2 - f);
        double ep2 = e2 / (1 - e2);
        double phi = Math.toRadians(lat);
        double sin = Math.sin(phi);
        double cos = Math.cos(phi);
        double n = a / Math.sqrt(1 - e2 * sin * sin);
        double t = Math.tan(phi) * Math.tan(phi);
        double c = ep2 * cos * cos;
        double l = Math.toRadians(lng - centralMeridian) * cos;
        double m = a * ((1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2 * e2 * e2 / 256) * phi
                - (3 * e2 / 8 + 3 * e2 * e2 / 32 + 45 * e2 * e2 * e2 / 1024) * Math.sin(2 * phi)
                + (15 * e2 * e2 / 256 + 45 * e2 * e2 * e2 / 1024) * Math.sin(4 * phi)
                - (35 * e2 * e2 * e2 / 3072) * Math.sin(6 * phi));
        double x = n * (l + (1 - t + c) * Math.pow(l, 3) / 6 + (5 - 18 * t + t * t + 72 * c - 58 * ep2) * Math.pow(l, 5) / 120);
        double y = m + n * Math.tan(phi) * (l * l / 2 + (5 - t + 9 * c + 4 * c * c) * Math.pow(l, 4) / 24
                + (61 - 58 * t + t * t + 600 * c - 330 * ep2) * Math.pow(l, 6) / 720);
        return new double[]{500000 + x, y};
    }

    private static boolean isMercator(int wkid) {
        return wkid == 3857 || wkid == 3785 || wkid == 102100 || wkid == 102113;
    }

    public static MapGeometry jsonToGeometry(String json) {
        return OperatorImportFromJson.local().execute(Geometry.Type.Unknown, json);
    }

    /** The geometry of the JSON that the parser reads. */
    public static MapGeometry jsonToGeometry(org.codehaus.jackson.JsonParser parser) {
        try {
            return jsonToGeometry(new org.codehaus.jackson.map.ObjectMapper().readTree(parser).toString());
        } catch (java.io.IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Geometry geometryFromEsriShape(byte[] shape, Geometry.Type type) {
        return OperatorImportFromESRIShape.local().execute(ShapeImportFlags.ShapeImportNonTrusted, type,
                ByteBuffer.wrap(shape).order(ByteOrder.LITTLE_ENDIAN));
    }

    public static byte[] geometryToEsriShape(Geometry geometry) {
        return OperatorExportToESRIShape.local().execute(0, geometry).array();
    }

    public static boolean contains(Geometry a, Geometry b, SpatialReference sr) {
        return OperatorContains.local().execute(a, b, sr, null);
    }

    public static Geometry intersect(Geometry a, Geometry b, SpatialReference sr) {
        return OperatorIntersection.local().execute(a, b, sr, null);
    }
}
