/*
 * Manages SynSrvy records the way SynPlyDao manages its own, and also counts point shapes.
 * saveWithStatistics stores the record, gathers its type 2 shapes as points and its type 0 shapes
 * for count and area through ShapeDao, counts photos through PhotoFileDao, and then writes the
 * record again. The status queries treat "2" as status 1 or 2, and findByStatus also narrows
 * results by the filter fields held in NxtApp.instance. Lookups by id return the first match or
 * null, and write failures are printed and reported as false or null.
 */
package com.garnofen.ecj.db.dao;

import android.content.Context;
import android.text.TextUtils;

import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.db.DatabaseHelper;
import com.garnofen.ecj.db.entity.PhotoFile;
import com.garnofen.ecj.db.entity.Shape;
import com.garnofen.ecj.db.entity.SynSrvy;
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
 * 同步数据Dao
 */
public class SynSrvyDao {

    private Context context;
    private DatabaseHelper databaseHelper;
    private Dao<SynSrvy, Integer> synSrvyDao;
    private ShapeDao shapeDao;
    private PhotoFileDao photoFileDao;

    public SynSrvyDao(Context context) {
        this.context = context;
        try {
            this.databaseHelper = DatabaseHelper.getInstance(context);
            synSrvyDao = databaseHelper.getDao(SynSrvy.class);
            shapeDao = new ShapeDao(context);
            photoFileDao = new PhotoFileDao(context);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 如果同步对象不存在，则插入对象
     */
    public String insertIfNotExists(SynSrvy synSrvy) {
        try {
           // Returns the id of the row already stored under this id, or of the newly inserted
           // object; null means the insert failed.
           return synSrvyDao.createIfNotExists(synSrvy).getId();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 更新同步对象
     */
    public boolean update(SynSrvy synSrvy) {
        try {
            // Updates only an existing row, and zero changed rows gives false.
            return synSrvyDao.update(synSrvy) > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * 新增或者更新同步对象，并统计兴趣点数量、图斑数量、面积（亩）和照片数量
     */
    public boolean saveWithStatistics(SynSrvy synSrvy) {
        boolean flag = false;
        try {
            // flag records whether the first write changed a row, and it is returned only if a
            // later step throws SQLException; e.g. a successful first write followed by a failed
            // count still reports true.
            flag = synSrvyDao.createOrUpdate(synSrvy).getNumLinesChanged() > 0;
            // Type "2" shapes are counted as points and type "0" shapes as area shapes, both
            // linked by a bizId equal to this record's id.
            List<Shape> interestShapes = shapeDao.findTypeTwoByBizId(synSrvy.getId());
            List<Shape> areaShapes = shapeDao.findByBizIdAndType(synSrvy.getId(), "0");
            synSrvy.setPointNum(interestShapes.size());
            synSrvy.setShapeNum(areaShapes.size());
            double areaInSqm = 0;
            for (int i=0;i<areaShapes.size();i++){

                    Shape areaInfo = areaShapes.get(i);
                    areaInSqm+=areaInfo.getAreaInSqm();
            }
            // digits as Double reads them back, whatever the device's language
            DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
            // Area in mu is square metres times 0.0015, rounded to two places; e.g. 5000 sqm gives
            // 7.50.
            synSrvy.setShapeArea(new Double(df.format(areaInSqm*0.0015)));
            // 更新同步对象里的照片数量
            List<PhotoFile> photoFiles = photoFileDao.findByBizId(synSrvy.getId());
            synSrvy.setPicturesNum(photoFiles.size());
            // The second write stores the counts and area, and its result replaces flag as the
            // return value.
            return synSrvyDao.createOrUpdate(synSrvy).getNumLinesChanged() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return flag;
        }

    }

    /**
     * 保存同步对象
     *
     */
    public boolean save(SynSrvy synSrvy) {
        try {
            // A plain insert-or-update that does not recompute counts, so the stored totals stay
            // as they are set on the object.
            return synSrvyDao.createOrUpdate(synSrvy).getNumLinesChanged() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * 根据状态查询所有同步对象
     *
     */
    public List<SynSrvy> findByStatus(String status) {
        try {
            if ("2".equals(status)) {
                QueryBuilder<SynSrvy, Integer> queryBuilder = synSrvyDao.queryBuilder();
                Where<SynSrvy, Integer> where = queryBuilder.where();
                where.eq("status", 1).or().eq("status", 2);
                // Filters are ANDed onto the status test only when filtering is on, and each
                // filter applies only when its setting is non-empty.
                if(NxtApp.instance.filtering){
                    if (!TextUtils.isEmpty(NxtApp.instance.filterCategories)) {
                        // The first character is dropped before splitting, e.g. ",A,B" gives [A,
                        // B].
                        String arr[] = NxtApp.instance.filterCategories.substring(1).split(",");
                        where.and().in("categoryItemName", arr);
                    }

                    if (!TextUtils.isEmpty(NxtApp.instance.filterAddress)) {
                        where.and().like("address", NxtApp.instance.filterAddress);
                    }
                    // The start bound is exclusive, and adding 86,400,000 ms (one day) puts the
                    // upper bound one day after the parsed end date.
                    if (!TextUtils.isEmpty(NxtApp.instance.filterStartDate) && !TextUtils.isEmpty(NxtApp.instance.filterEndDate)) {
                        where.and().gt("createDate", DateUtil.parseDate(NxtApp.instance.filterStartDate)).and().
                                lt("createDate", DateUtil.parseDate(NxtApp.instance.filterEndDate) + 1000 * 60 * 60 * 24);
                    }
                    queryBuilder.setWhere(where);
                }else{
                    // A new Where replaces the one built above, holding the same status test.
                    queryBuilder.where().eq("status", 1).or().eq("status", 2);
                }
                return queryBuilder.orderBy("createDate", false).query();
            } else {
                QueryBuilder<SynSrvy, Integer> queryBuilder = synSrvyDao.queryBuilder();
                Where<SynSrvy, Integer> where = queryBuilder.where();
                // queryBuilder.where() creates and installs a new Where, so the where variable
                // above stays separate from the condition set here.
                queryBuilder.where().eq("status", status);

                // With filtering on, the separate where gets its own status test and filters, and
                // setWhere installs it in place of the status-only condition.
                if(NxtApp.instance.filtering){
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
                }else{
                    // Installs another new Where that holds only the status test.
                    queryBuilder.where().eq("status", status);
                }
                return queryBuilder.orderBy("createDate", false).query();

            }
        } catch (SQLException e) {
            // Only SQLException is caught here; any other exception reaches the caller.
            e.printStackTrace();
        }
        return null;
    }
    public List<SynSrvy> findByStatusWithPaging(String status, int start) {
        try {
            int pageLimit = NxtApp.pageSize;
            if ("2".equals(status)) {
                QueryBuilder<SynSrvy, Integer> queryBuilder = synSrvyDao.queryBuilder();
                Where<SynSrvy, Integer> where = queryBuilder.where();
                where.eq("status", 1).or().eq("status", 2);
                // Only status "2" is paged: the query skips start rows and takes at most
                // NxtApp.pageSize, newest first, so start 0 with a page size of 10 gives the ten
                // newest rows.
                return queryBuilder.orderBy("createDate", false).offset((long) start).limit((long) pageLimit).query();
            } else {
                QueryBuilder<SynSrvy, Integer> queryBuilder = synSrvyDao.queryBuilder();
                queryBuilder.where().eq("status", status);
                // Any other status returns all matching rows, without paging.
                return queryBuilder.orderBy("createDate", false).query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 根据主键ID查询同步对象
     *
     */
    public SynSrvy findById(String id) {
        try {
            HashMap<String, Object> fieldValues = new HashMap<String, Object>();
            fieldValues.put("id", id);
            List<SynSrvy> list = synSrvyDao.queryForFieldValues(fieldValues);
            // Returns the first match, or null when none matches; a failed query also yields null.
            if (null != list && list.size() > 0) {
                return synSrvyDao.queryForFieldValues(fieldValues).get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据ID查询状态为3的同步对象
     *
     */
    public SynSrvy findCompletedById(String id) {
        try {
            HashMap<String, Object> fieldValues = new HashMap<String, Object>();
            fieldValues.put("id", id);
            // Status is matched as the integer 3 together with the id, so a record with any other
            // status yields null.
            fieldValues.put("status", 3);
            List<SynSrvy> list = synSrvyDao.queryForFieldValues(fieldValues);
            if (null != list && list.size() > 0) {
                return synSrvyDao.queryForFieldValues(fieldValues).get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 删除同步对象
     */
    public boolean delete(SynSrvy synSrvy) {
        try {
            // The result is false when no row with this id was removed.
            int flag = synSrvyDao.delete(synSrvy);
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
