/*
 * Looks up rows of the GeoSearch table in a separate SQLite file whose path comes from the app
 * config, serving county, town and district pickers and a point-in-polygon lookup. Every public
 * method opens its own connection through openDatabase, runs one query and maps each cursor row
 * into a GeoSearch with EntityMapper.fillFromCursor. Each method closes its connection in finally,
 * so no connection is shared between calls. Errors are printed and leave the list empty or partly
 * filled.
 */
package com.garnofen.ecj.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.db.entity.GeoSearch;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.frame.db.EntityMapper;
import com.frame.gis.CoordinateTransform;

import java.util.ArrayList;
import java.util.List;

public class GeoSearchDao {

	private final String tableName = "GeoSearch";

	/**
	 * Opens the database at the configured path, creating the file if it is absent; the caller
	 * owns the handle and closes it.
	 */
	private SQLiteDatabase openDatabase(){
		String dbFilePath = NxtApp.getInstance().getAppConfig().getGeoDbFile();
		return SQLiteDatabase.openOrCreateDatabase(dbFilePath, null);
	}

	public List listCounties() {
		List list = new ArrayList();
		SQLiteDatabase database = null;
		try {
			database = openDatabase();
			// Grouping by COUNTYMC yields one row per distinct value; SQLite fills the other
			// selected columns from one row of each group.
			String sql = "select * "
					+ " from GeoSearch group by COUNTYMC";
			Cursor cursor = database.rawQuery(sql, null);

			while (cursor.moveToNext()) {
				GeoSearch geoSearch = new GeoSearch();
				EntityMapper.fillFromCursor(cursor, geoSearch);
				list.add(geoSearch);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return list;
	}

	public List searchCounties(String keyword) {
		List list = new ArrayList();
		SQLiteDatabase database = null;
		try {
			database = openDatabase();
			String sql = "select * "
					+ " from GeoSearch where COUNTYMC like ? " +
					" group by COUNTYMC ";
			// The keyword is wrapped as %keyword% so it matches anywhere in COUNTYMC; an empty
			// keyword becomes %% and matches every non-null value.
			Cursor cursor = database.rawQuery(sql, new String[]{"%" + keyword + "%"});

			while (cursor.moveToNext()) {
				GeoSearch geoSearch = new GeoSearch();
				EntityMapper.fillFromCursor(cursor, geoSearch);
				list.add(geoSearch);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return list;
	}

	public List listTownsByCounty(String countyName) {
		List list = new ArrayList();
		SQLiteDatabase database = null;
		try {
			database = openDatabase();
			String sql = "select * "
					+ " from GeoSearch where COUNTYMC = ? group by TOWNMC";
			// String.valueOf turns a null name into the text "null", which is then bound as an
			// ordinary value.
			Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(countyName)});
			while (cursor.moveToNext()) {
				GeoSearch geoSearch = new GeoSearch();
				EntityMapper.fillFromCursor(cursor, geoSearch);
				list.add(geoSearch);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return list;
	}

	public List searchTowns(String keyword, String countyName) {
		List list = new ArrayList();
		SQLiteDatabase database = null;
		try {

			database = openDatabase();
			String sql = "select * "
					+ " from GeoSearch where   COUNTYMC = ? and TOWNMC like ? " +
					" group by TOWNMC ";
			// Both filters must hold: for county A and keyword "he", this returns each distinct
			// TOWNMC in A that contains "he".
			Cursor cursor = database.rawQuery(sql,
					new String[]{String.valueOf(countyName), "%" + keyword + "%"});

			while (cursor.moveToNext()) {
				GeoSearch geoSearch = new GeoSearch();
				EntityMapper.fillFromCursor(cursor, geoSearch);
				list.add(geoSearch);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
		}

		return list;
	}

	public List listDistricts() {
		List list = new ArrayList();
		SQLiteDatabase database = null;
		try {

			database = openDatabase();
			String sql = "select * "
					+ " from GeoSearch group by XZQDM";
			Cursor cursor = database.rawQuery(sql, null);

			while (cursor.moveToNext()) {
				GeoSearch geoSearch = new GeoSearch();
				EntityMapper.fillFromCursor(cursor, geoSearch);
				list.add(geoSearch);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
		}

		return list;
	}

	public List listDistrictsByTown(String townName) {
		List list = new ArrayList();
		SQLiteDatabase database = null;
		try {

			database = openDatabase();
			String sql = "select * "
					+ " from GeoSearch  where TOWNMC = ? group by XZQDM";
			Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(townName)});

			while (cursor.moveToNext()) {
				GeoSearch geoSearch = new GeoSearch();
				EntityMapper.fillFromCursor(cursor, geoSearch);
				list.add(geoSearch);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
		}

		return list;
	}

	public List searchDistricts(String keyword) {
		List list = new ArrayList();
		SQLiteDatabase database = null;
		try {

			database = openDatabase();
			String sql = "select * "
					+ " from GeoSearch where XZQMC like ? " +
					" group by XZQDM ";
			Cursor cursor = database.rawQuery(sql, new String[]{"%" + keyword + "%"});

			while (cursor.moveToNext()) {
				GeoSearch geoSearch = new GeoSearch();
				EntityMapper.fillFromCursor(cursor, geoSearch);
				list.add(geoSearch);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
		}

		return list;
	}

	public List searchDistrictsByTown(String keyword, String townName) {
		List list = new ArrayList();
		SQLiteDatabase database = null;
		try {

			database = openDatabase();
			// The town is bound first and the pattern second, matching the order of the two
			// placeholders.
			String sql = "select * "
					+ " from GeoSearch where TOWNMC = ?  and  XZQMC like ? " +
					" group by XZQDM ";
			Cursor cursor = database.rawQuery(sql,
					new String[]{String.valueOf(townName), "%" + keyword + "%"});

			while (cursor.moveToNext()) {
				GeoSearch geoSearch = new GeoSearch();
				EntityMapper.fillFromCursor(cursor, geoSearch);
				list.add(geoSearch);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.close();
			}
		}

		return list;
	}

    /**
     * Returns a list holding at most one row whose SHAPE contains or intersects the point. The
     * list is empty if nothing matches or the query fails, and the method returns null if the
     * coordinate transform throws.
     */
    public List findByPoint(double lng, double lat) {
        List list = new ArrayList();
        SQLiteDatabase database = null;
        try {

            database = openDatabase();
            // The input is taken as longitude and latitude in WGS 84 (spatial reference 4326)
            // before it is transformed.
            Point searchPointWgs84 = GeometryEngine.project(lng, lat, SpatialReference.create(4326));
            double[] gcjPoint;
            try {
                // Returning from inside the outer try still runs its finally, so the connection is
                // closed on this path too.
                gcjPoint = CoordinateTransform.inverseTransform(searchPointWgs84.getX(), searchPointWgs84.getY());
            } catch (Exception e) {
                // a failed coordinate transform yields null instead of a list
                return null;
            }
            // The two transformed values become x and y in Web Mercator (3857), the reference used
            // for every comparison below.
            Point searchPointWeb = GeometryEngine.project(gcjPoint[0], gcjPoint[1], SpatialReference.create(3857));

            Envelope searchEnvelope = new Envelope();
            // A point's envelope has equal minimum and maximum, so the query reduces to XMIN < x <
            // XMAX and YMIN < y < YMAX. For example, a point at (100, 50) passes a row whose X
            // range is 90 to 110 and whose Y range is 40 to 60.
            searchPointWeb.queryEnvelope(searchEnvelope);

            // The comparisons are strict, so a point lying exactly on a row's box edge never
            // reaches the exact test.
            String sql = "select * from GeoSearch where XMAX > "
                    + searchEnvelope.getXMin() + " and XMIN < "
                    + searchEnvelope.getXMax() + " and YMAX > "
                    + searchEnvelope.getYMin() + " and YMIN < "
                    + searchEnvelope.getYMax();
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // Each candidate's SHAPE blob is decoded as a polygon for the exact test, which
                // the bounding-box prefilter cannot give.
                Geometry searchGeometry = GeometryEngine.geometryFromEsriShape(cursor.getBlob(cursor.getColumnIndex("SHAPE")), Geometry.Type.Polygon);
                // The first candidate that passes is mapped and the loop stops, so later
                // overlapping polygons are never returned.
                if (GeometryEngine.contains(searchGeometry, searchPointWeb, SpatialReference.create(3857)) || Math.abs(GeometryEngine.intersect(searchGeometry, searchPointWeb, SpatialReference.create(3857)).calculateArea2D()) > 0) {
                    GeoSearch geoSearch = new GeoSearch();
                    EntityMapper.fillFromCursor(cursor, geoSearch);
                    list.add(geoSearch);
                    break;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }

        return list;
    }
}
