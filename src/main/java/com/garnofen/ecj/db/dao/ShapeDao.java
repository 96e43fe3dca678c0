/*
 * Stores and removes map shape records through an ORMLite Dao, with lookups by bizId and the
 * shpType column. Each shape keeps its geometry as a JSON string, which deleteIfPoint parses with
 * the Esri GeometryEngine before it decides whether to delete. deleteByBizId reuses
 * findByBizIdAndTypes to collect the rows of types 0, 1 and 2 and removes them one at a time. The
 * three queries here return an empty list instead of null when they fail.
 */
package com.garnofen.ecj.db.dao;

import android.content.Context;

import com.garnofen.ecj.db.DatabaseHelper;
import com.garnofen.ecj.db.entity.Shape;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MapGeometry;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;


/**
 * 图斑对象dao类
 */
public class ShapeDao {
    private Context context;
    private DatabaseHelper databaseHelper;
    private Dao<Shape, Integer> shapeDao;

    public ShapeDao(Context context) {
        this.context = context;
        try {
            this.databaseHelper = DatabaseHelper.getInstance(context);
            shapeDao = databaseHelper.getDao(Shape.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存或更新地块对象
     */
    public boolean save(Shape shape) {
        try {
            return shapeDao.createOrUpdate(shape).getNumLinesChanged() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 如果记录不存在，插入地块对象，否则不操作
     */
    public String insertIfNotExists(Shape shape) {
        try {
            // createIfNotExists returns the stored row when one with this id already exists, and
            // otherwise inserts and returns the given object. The returned id therefore belongs to
            // whichever row is in the table; null means the call failed.
            return shapeDao.createIfNotExists(shape).getId();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 根据关联对象ID查询图斑对象
     */
    public List<Shape> findByBizIdAndTypes(String bizId) {

        try {
            QueryBuilder<Shape, Integer> queryBuilder = shapeDao.queryBuilder();
            Where<Shape, Integer> where = queryBuilder.where();
            where.eq("shpType", "0").or().eq("shpType", "1").or().eq("shpType", "2");
            where.and().eq("bizId", bizId);
            return queryBuilder.query();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, not only SQLException, yields an empty list, which deleteByBizId then
            // treats as nothing to delete.
            return new ArrayList<Shape>();
        }
    }
    /**
     * 根据关联对象ID查询类型为2的图斑对象
     */
    public List<Shape> findTypeTwoByBizId(String bizId) {
        List<Shape> shapes = new ArrayList<Shape>();
        try {
            HashMap<String, Object> fieldValues = new HashMap<String, Object>();
            fieldValues.put("bizId", bizId);
            // shpType is compared as a string; SynSrvyDao counts the type "2" rows as its points.
            fieldValues.put("shpType", "2");
            shapes = shapeDao.queryForFieldValues(fieldValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shapes;
    }
    /**
     * 根据关联对象ID查询图斑对象
     */
    public List<Shape> findByBizIdAndType(String bizId, String shapeType) {
        List<Shape> shapes = new ArrayList<Shape>();
        try {
            HashMap<String, Object> fieldValues = new HashMap<String, Object>();
            fieldValues.put("bizId", bizId);
            fieldValues.put("shpType", shapeType);
            shapes = shapeDao.queryForFieldValues(fieldValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shapes;
    }

    /**
     * 删除地块列表
     */
    public boolean deleteAll(List<Shape> shapes) {
        try {
              // Returns true when at least one row was removed, even if fewer rows were deleted
              // than the list holds; e.g. three shapes of which only one is still in the table
              // give 1 and true.
              int num = shapeDao.delete(shapes);
            if (num > 0) {
              return true;
            } else {
               return false;
             }
       } catch (SQLException e) {
           e.printStackTrace();
           return false;
         }
    }

    /**
     * 删除地块，返回值取决于最后一次删除的结果
     */
    public boolean deleteByBizId(String bizId) {
        try {
            List<Shape> shapes = findByBizIdAndTypes(bizId);
            boolean success = true;
            // Each shape is deleted on its own and success is overwritten on every pass, e.g.
            // results 1, 0, 1 end as true; an empty list returns true without deleting anything.
            for (Shape shape : shapes) {
                int num = shapeDao.delete(shape);
                if (num > 0) {
                    success = true;
                    continue;
                }
                success = false;
            }
            return success;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean deleteIfPoint(Shape shape){
        try {
            // The stored shape JSON is parsed into a geometry; a parse failure or any other
            // exception falls through to false.
            MapGeometry mapGeometry = GeometryEngine.jsonToGeometry(shape.getShape());
            // Only point geometries are deleted; any other geometry type leaves the row in place
            // and returns false.
            if (mapGeometry != null && Geometry.isPoint(mapGeometry.getGeometry().getType().value())) {
                return shapeDao.delete(shape) > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 删除图斑
     */
    public boolean delete(Shape shape) {
        try {
            return shapeDao.delete(shape) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
