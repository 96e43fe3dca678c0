/*
 * Saves, updates, looks up and deletes SynPly records, and keeps their shape count, area and photo
 * count in step with the ShapeDao and PhotoFileDao built in the constructor. saveWithStatistics
 * writes the record, counts its type 0 shapes and its photos by the record's id, then writes it
 * again with the totals. The status queries read filter settings from the global NxtApp.instance,
 * so their results follow whatever filter the app currently holds. In both status queries, status
 * "2" matches rows with status 1 or 2.
 */
package com.garnofen.ecj.db.dao;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.db.DatabaseHelper;
import com.garnofen.ecj.db.entity.PhotoFile;
import com.garnofen.ecj.db.entity.Shape;
import com.garnofen.ecj.db.entity.SynPly;
import com.garnofen.ecj.util.DateUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 同步对象Dao
 */
public class SynPlyDao {

    private Context context;
    private DatabaseHelper databaseHelper;
    private Dao<SynPly, Integer> synPlyDao;
    private ShapeDao shapeDao;
    private PhotoFileDao photoFileDao;

    public SynPlyDao(Context context) {
        this.context = context;
        try {
            this.databaseHelper = DatabaseHelper.getInstance(context);
            synPlyDao = databaseHelper.getDao(SynPly.class);
            shapeDao = new ShapeDao(context);
            photoFileDao = new PhotoFileDao(context);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * 新增或者更新同步对象
     *
     */
    public boolean saveWithStatistics(SynPly synPly) {
        try {
            Log.e("insertOrUpdateEntity", synPly.getStatus() + "");
           // The first write stores the record as it was passed in; its result is ignored, and
           // only the final write below decides the return value.
           synPlyDao.createOrUpdate(synPly).getNumLinesChanged();
            // Shapes are linked by a bizId equal to this record's id, and only type "0" shapes
            // feed the count and the area.
            List<Shape> shapes = shapeDao.findByBizIdAndType(synPly.getId(), "0");
            synPly.setShapeNum(shapes.size());
            double shapeAreaInSqm = 0;
            for (int i=0;i<shapes.size();i++){
                Shape shape = shapes.get(i);
                shapeAreaInSqm += shape.getAreaInSqm();
            }
            // digits as Double reads them back, whatever the device's language
            DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
            // Square metres times 0.0015 gives mu, rounded to two places; e.g. 2000 sqm gives
            // 3.00, and 1234 sqm gives 1.851, which is formatted as 1.85.
            synPly.setShapeArea(new Double(df.format(shapeAreaInSqm*0.0015)));
            // 更新同步对象里的照片数量
            List<PhotoFile> photoFiles = photoFileDao.findByBizId(synPly.getId());
            synPly.setPicturesNum(photoFiles.size());
            // The second write stores the counts, and its changed-row count is what the caller
            // sees.
            return synPlyDao.createOrUpdate(synPly).getNumLinesChanged() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * 更新同步对象
     *
     */
    public boolean update(SynPly synPly) {
        try {
            Log.e("insertOrUpdateEntity", synPly.getStatus() + "");
            // update changes only an existing row with the same id; when none matches, the count
            // is 0 and the result is false.
            return synPlyDao.update(synPly) > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * 根据状态查询所有同步对象
     *
     */
    public List<SynPly> findByStatus(String status) {
        try {
            if ("2".equals(status)) {
                QueryBuilder<SynPly, Integer> queryBuilder = synPlyDao.queryBuilder();
                Where<SynPly, Integer> where = queryBuilder.where();

                // With filtering set, extra filters are ANDed onto the status condition. Each
                // filter is applied only when its field is not empty.
                if (NxtApp.instance.filtering) {
                    where.eq("status", 1).or().eq("status", 2);
                    if (!TextUtils.isEmpty(NxtApp.instance.filterCategories)) {
                        // The first character is dropped before splitting on commas, e.g. ",A,B"
                        // becomes [A, B], and categoryItemName must be one of those values.
                        String arr[] = NxtApp.instance.filterCategories.substring(1).split(",");
                        where.and().in("categoryItemName", arr);
                    }
                    // The address filter goes to SQL LIKE as it is, with no wildcards added, so it
                    // matches whole values unless the stored filter itself contains % or _.
                    if (!TextUtils.isEmpty(NxtApp.instance.filterAddress)) {
                        where.and().like("address", NxtApp.instance.filterAddress);
                    }
                    // Both dates must be set. The start bound is exclusive, and adding
                    // 1000*60*60*24 = 86,400,000 ms puts the upper bound one day after the parsed
                    // end date.
                    if (!TextUtils.isEmpty(NxtApp.instance.filterStartDate) && !TextUtils.isEmpty(NxtApp.instance.filterEndDate)) {
                        where.and().gt("createDate", DateUtil.parseDate(NxtApp.instance.filterStartDate)).and().
                                lt("createDate", DateUtil.parseDate(NxtApp.instance.filterEndDate) + 1000 * 60 * 60 * 24);
                    }
                    // Installs the Where built above, which carries both the status condition and
                    // the filters.
                    queryBuilder.setWhere(where);
                } else {
                    // Without filtering, a fresh Where from queryBuilder.where() replaces the
                    // empty one made above and holds only the status test.
                    queryBuilder.where().eq("status", 1).or().eq("status", 2);
                }
                // Results come newest first, ordered by createDate descending.
                return queryBuilder.orderBy("createDate", false).query();
            } else {
                QueryBuilder<SynPly, Integer> queryBuilder = synPlyDao.queryBuilder();
                Where<SynPly, Integer> where = queryBuilder.where();
                if (NxtApp.instance.filtering) {
                    where.eq("status", status);
                    if (!TextUtils.isEmpty(NxtApp.instance.filterCategories)) {
                        String arr[] = NxtApp.instance.filterCategories.substring(1).split(",");
                        where.and().in("categoryItemName", arr);
                    }
                    if (!TextUtils.isEmpty(NxtApp.instance.filterAddress)) {
                        where.and().like("address", NxtApp.instance.filterAddress);
                    }
                    if (!TextUtils.isEmpty(NxtApp.instance.filterStartDate) && !TextUtils.isEmpty(NxtApp.instance.filterEndDate)) {
                        where.and().gt("createDate", DateUtil.parseDate(NxtApp.instance.filterStartDate)).and().
                                lt("createDate", DateUtil.parseDate(NxtApp.instance.filterEndDate) + 1000 * 60 * 60 * 24);
                    }
                    queryBuilder.setWhere(where);
                } else {
                    queryBuilder.where().eq("status", status);
                }
                return queryBuilder.orderBy("createDate", false).query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }catch (Exception se){
            se.printStackTrace();
        }
        return null;
    }

    /**
     * Returns one page for status "2": it skips start rows and takes at most NxtApp.pageSize,
     * newest first, so start 20 with a page size of 10 yields the 21st to 30th rows. Any other
     * status returns every matching row, with no offset or limit.
     */
    public List<SynPly> findByStatusWithPaging(String status, int start) {
        try {
            int pageLimit = NxtApp.pageSize;
            if ("2".equals(status)) {
                QueryBuilder<SynPly, Integer> queryBuilder = synPlyDao.queryBuilder();
                Where<SynPly, Integer> where = queryBuilder.where();
                where.eq("status", 1).or().eq("status", 2);
                return queryBuilder.orderBy("createDate", false).offset((long) start).limit((long) pageLimit).query();
            } else {
                QueryBuilder<SynPly, Integer> queryBuilder = synPlyDao.queryBuilder();
                Where<SynPly, Integer> where = queryBuilder.where();
                where.eq("status", status);
                return queryBuilder.orderBy("createDate", false).query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 根据主键ID查询对象
     *
     */
    public SynPly findById(String id) {
        try {
            HashMap<String, Object> fieldValues = new HashMap<String, Object>();
            fieldValues.put("id", id);
            List<SynPly> list = synPlyDao.queryForFieldValues(fieldValues);
            // Returns the first matching row, or null when none matches or the query fails.
            if (null != list && list.size() > 0) {
                return synPlyDao.queryForFieldValues(fieldValues).get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 删除同步对象
     */
    public boolean delete(SynPly synPly) {
        try {
            // The result is false when no row with this id was deleted.
            int flag = synPlyDao.delete(synPly);
            if (flag > 0) {
                return true;
            } else {
                return false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

}
