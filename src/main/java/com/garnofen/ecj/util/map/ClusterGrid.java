/*
 * Groups photos into an 8 by 8 grid laid over a map extent. For each non-empty cell it reports a
 * point, the photo count and the photos themselves. cluster builds the cells with buildGrid into
 * the shared cells field and keeps only photos whose coordinates fall inside the extent. It then
 * lets countInCell gather each cell's photos. Exceptions in any step are swallowed, so a failure
 * returns whatever map was filled up to that point, possibly empty.
 */
package com.garnofen.ecj.util.map;

import com.garnofen.ecj.db.entity.PhotoFile;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClusterGrid {

    /**
     * Overwritten by each buildGrid call and read by cluster straight after.
     */
    private Envelope[][] cells;
    private int gridRows = 8;
    private int gridCols = 8;

    /**
     * Result keys are the Point chosen by countInCell for each cell. Each value is a map with
     * "count" (an Integer) and "photoList" (the cell's photos). Cells with no photos are left out.
     */
    public HashMap cluster(List<PhotoFile> photos, double x1, double y1, double x2, double y2) {
        HashMap locationMap = new HashMap();
        try {
            Envelope envelope = new Envelope();
            envelope.setCoords(x1, y1, x2, y2);

            buildGrid(envelope);

            List<PhotoFile> pointInEnv = new ArrayList<>();

            // 过滤出当前范围内的点
            for (int p = 0; p < photos.size(); p++) {
                PhotoFile pf = photos.get(p);
                // Pre-filtering to the extent shrinks the list that all 64 cells then scan.
                if (envelope.contains(new Point(pf.getPostionX(), pf.getPostionY()))) {
                    pointInEnv.add(pf);
                }
            }

            for (int i = 0; i < gridRows; i++) {
                for (int j = 0; j < gridCols; j++) {
                    Envelope cell = cells[i][j];
                    Point point = new Point();
                    List<PhotoFile> pointsInCells = new ArrayList<>();
                    int count = countInCell(cell, pointInEnv, point, pointsInCells);

                    if (count > 0) {
                        HashMap map = new HashMap();
                        map.put("count", count);
                        map.put("photoList", pointsInCells);
                        locationMap.put(point, map);
                    }
                }
            }
        } catch (Exception ex) {

        }

        return locationMap;
    }

    /**
     * 将范围按行列划分为网格单元
     */
    private void buildGrid(Envelope env) {
        if (env == null) {
            return;
        }

        try {
            // Cells are equal slices: an extent 800 wide and 400 high gives 100 by 50 cells, with
            // row i stepping up in y and column j stepping along x.
            double gridWidth = env.getWidth() / gridCols;
            double gridHeight = env.getHeight() / gridRows;

            cells = new Envelope[gridRows][gridCols];
            for (int i = 0; i < gridRows; i++) {
                for (int j = 0; j < gridCols; j++) {
                    Envelope cell = new Envelope();
                    cell.setXMin(env.getXMin() + j * gridWidth);
                    cell.setXMax(env.getXMin() + (j + 1) * gridWidth);
                    cell.setYMin(env.getYMin() + i * gridHeight);
                    cell.setYMax(env.getYMin() + (i + 1) * gridHeight);
                    cells[i][j] = cell;
                }
            }
        } catch (Exception ex) {

        }
    }

    private int countInCell(Envelope cell, List<PhotoFile> points, Point cellCenter, List<PhotoFile> pointsInCells) {
        int count = 0;
        double spuX = 0;
        double spuY = 0;

        try {
            for (int i = 0; i < points.size(); i++) {
                PhotoFile pf = points.get(i);
                Point location = new Point();
                location.setXY(pf.getPostionX(), pf.getPostionY());
                // Each photo is checked against every cell independently, so one photo can be
                // listed by two cells whose bounds both contain it.
                if (cell.contains(location)) {
                    spuX += location.getX();
                    spuY += location.getY();
                    count++;
                    // The reported point is overwritten on every match, so it ends at the last
                    // matching photo's position.
                    cellCenter.setX(pf.getPostionX());
                    cellCenter.setY(pf.getPostionY());
                    pointsInCells.add(pf);
                }
            }
            // With no matches the sums are still zero, so the point becomes (0, 0); cluster
            // discards such cells anyway.
            if (count == 0) {
                cellCenter.setX(spuX);
                cellCenter.setY(spuY);
            }

        } catch (Exception ex) {

        }
        return count;

    }
}
