/*
 * Shows the current record's shapes, photo clusters and device position on a map, with a place
 * search box and, for "Insure", a land overlap check. refresh draws the shapes from ShapeDao and
 * zooms to them. If no PhotoClusterTask is running, it then starts one that projects the record's
 * photos in the background and clusters them on the UI thread. refresh runs after the first
 * layout, whenever the fragment is shown again, and on each UpdatePointFragment event. Typing
 * starts a PlaceSearchTask that replaces any earlier one, and verifyShapes sends each area shape
 * to CheckShapeNewTask and reports the overlaps in a LandVerifyDialog.
 */
package com.garnofen.ecj.collect;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnofen.ecj.R;
import com.garnofen.ecj.adapter.SearchResultAdapter;
import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.db.dao.InsurantDao;
import com.garnofen.ecj.db.dao.PhotoFileDao;
import com.garnofen.ecj.db.dao.ShapeDao;
import com.garnofen.ecj.db.entity.CheckShape;
import com.garnofen.ecj.db.entity.Insurant;
import com.garnofen.ecj.db.entity.PhotoFile;
import com.garnofen.ecj.db.entity.PostCalculate;
import com.garnofen.ecj.db.entity.Shape;
import com.garnofen.ecj.db.entity.SynPly;
import com.garnofen.ecj.dialog.LandVerifyDialog;
import com.garnofen.ecj.event.UpdatePointFragment;
import com.garnofen.ecj.framework.base.RxAppException;
import com.garnofen.ecj.model.BaiDuLocationEntity;
import com.garnofen.ecj.model.CheckRepeatResultBean;
import com.garnofen.ecj.model.CommonEntity;
import com.garnofen.ecj.protocol.CheckShapeNewTask;
import com.garnofen.ecj.protocol.PostCalculateAreaTask;
import com.garnofen.ecj.util.BitmapSampler;
import com.garnofen.ecj.util.PrefsUtil;
import com.garnofen.ecj.util.map.ClusterGrid;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.FontDecoration;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.Symbol;
import com.esri.core.symbol.TextSymbol;
import com.frame.gis.GeometryUtil;
import com.frame.gis.LocationMarker;
import com.frame.gis.map.GoogleMapLayer;
import com.frame.gis.map.MapType;
import com.frame.network.HttpHelper;
import com.frame.network.HttpResult;
import com.google.gson.Gson;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Each overlay has its own GraphicsLayer, so one kind can be cleared without touching the others:
 * refresh clears shapeLayer, drawClusters clears photoLayer, showShapeLabel clears verifyLayer
 * from the dialog callback, and showLocation clears locationLayer.
 */
public class ShapeMapFragment extends Fragment {

    ListView suggestionList;

    /**
     * Each PhotoClusterTask rewrites this from the MAPTYPE preference, and loadPhotos reads it to
     * decide whether photo points need the extra projection.
     */
    private MapType mapType = MapType.GoogleLayer;


    ImageButton locationSourceButton;

    SearchResultAdapter suggestionAdapter;

    CardView suggestionCard;

    /**
     * Maps each cluster's sequence number to its photo list. Every drawClusters rebuilds it, and
     * the same number is stored on the marker graphic as "photos_index".
     */
    HashMap photoGroups;

    /**
     * Non-null while a cluster task is running. refresh starts a new task only when this is null,
     * and finishLoad clears it.
     */
    PhotoClusterTask photoTask = null;

    MapView mapView;

    GraphicsLayer shapeLayer;

    GraphicsLayer photoLayer;

    GraphicsLayer verifyLayer;

    GraphicsLayer locationLayer;

    TextView locationInfo;

    /**
     * The latest place search; a new edit cancels it before starting another.
     */
    PlaceSearchTask placeTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shape_map, container, false);
        mapView = (MapView) view.findViewById(R.id.map_shape);
        // A missing MAPTYPE counts as "1". That value passes 1 to GoogleMapLayer, and any other
        // value passes 4.
        boolean google = PrefsUtil.loadStringOrDefault(getActivity(), "MAPTYPE", "1").equals("1");
        mapView.addLayer(new GoogleMapLayer(google ? 1 : 4, true, NxtApp.getInstance().getAppConfig().getMapCacheDir()));
        shapeLayer = new GraphicsLayer();
        photoLayer = new GraphicsLayer();
        verifyLayer = new GraphicsLayer();
        locationLayer = new GraphicsLayer();
        // Layers added later draw above earlier ones, so location marks sit over photos, photos
        // over overlap results, and overlap results over shapes.
        mapView.addLayer(shapeLayer);
        mapView.addLayer(verifyLayer);
        mapView.addLayer(photoLayer);
        mapView.addLayer(locationLayer);
        locationInfo = (TextView) view.findViewById(R.id.tv_location_info);
        suggestionCard = (CardView) view.findViewById(R.id.cv_suggestion);
        suggestionList = (ListView) view.findViewById(R.id.lv_suggestion);
        ((EditText) view.findViewById(R.id.et_place_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // Each keystroke cancels the search still running, so a slow reply for older text
                // is not shown over the results for newer text.
                if (placeTask != null) {
                    placeTask.cancel(true);
                }
                placeTask = new PlaceSearchTask();
                placeTask.execute(new String[]{text.toString()});
            }
        });
        locationSourceButton = (ImageButton) view.findViewById(R.id.ib_location_source);
        locationSourceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocation();
            }
        });
        View verifyButton = view.findViewById(R.id.btn_land_verify);
        // The check works on the plyEntity record, so the button is shown only for "Insure".
        verifyButton.setVisibility(NxtApp.instance.productName.equals("Insure") ? View.VISIBLE : View.GONE);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyShapes();
            }
        });
        // Paired with the unregister in onDestroyView, so each created view registers once.
        EventBus.getDefault().register(this);
        // The photo clusters need the map's size, so the first drawing waits for the layout.
        mapView.post(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refresh();
        }
    }

    /**
     * greenrobot EventBus delivers onEventMainThread on the main thread, which the layer and view
     * updates in refresh require.
     */
    public void onEventMainThread(UpdatePointFragment event) {
        refresh();
    }

    /**
     * Draws the record's shapes with their labels and zooms to them (to the device position when
     * it has none), then clusters its photos within that view.
     */
    void refresh() {
        // Without an activity the DAO can't be built, and with a width of 0 the map has no size to
        // fit an extent or place clusters in.
        if (getActivity() == null || mapView.getWidth() == 0) {
            return;
        }
        setLocationSourceIcon(null);
        // Only the shape layer is cleared; overlap results and the location mark stay.
        shapeLayer.removeAll();
        String bizId = NxtApp.instance.productName.equals("Insure") ? CommonEntity.plyEntity.getId()
                : CommonEntity.srvyEntity.getId();
        Envelope extent = new Envelope();
        // extent starts empty and grows by each shape's bounding box, so it ends as the box around
        // all of them.
        for (Shape shape : new ShapeDao(getActivity()).findByBizIdAndTypes(bizId)) {
            // Each stored shape is JSON that GeometryEngine turns into a geometry. Its bounding
            // box feeds both the overall extent and the label position.
            Geometry geo = GeometryEngine.jsonToGeometry(shape.getShape()).getGeometry();
            Envelope bounds = new Envelope();
            geo.queryEnvelope(bounds);
            extent.merge(bounds);
            shapeLayer.addGraphic(new Graphic(geo, new SimpleLineSymbol(Color.YELLOW, 2, SimpleLineSymbol.STYLE.DASH)));
            // Only a MultiPath (a polyline or polygon) gets an area label, placed at the centre of
            // its bounding box; a point shape is drawn without one.
            if (geo instanceof MultiPath) {
                shapeLayer.addGraphic(new Graphic(bounds.getCenter(), createLabelSymbol(GeometryUtil.geometryArea(geo, 1), shape)));
            }
        }
        // With no shapes, the view falls back to a 2000 by 2000 map-unit square centred on the
        // device position.
        if (extent.isEmpty()) {
            Point here = GeometryEngine.project(CommonEntity.mLocationEntity.getLongitude(),
                    CommonEntity.mLocationEntity.getLatitude(), mapView.getSpatialReference());
            extent = new Envelope(here, 2000, 2000);
        }
        // A padding of 100 keeps shapes and labels at the edge away from the border.
        mapView.setExtent(extent, 100);
        // A running task is not restarted. Its clusters are built in finishLoad from the map
        // corners at that moment, so if it finishes after this call they follow the extent set
        // here.
        if (photoTask == null) {
            photoTask = new PhotoClusterTask(mapView, photoLayer);
            photoTask.execute(new Void[0]);
        }
    }

    /** Marks the device position on the map and shows it with its place name. */
    void showLocation() {
        double lng = CommonEntity.mLocationEntity.getLongitude();
        double lat = CommonEntity.mLocationEntity.getLatitude();
        Point here = GeometryEngine.project(lng, lat, mapView.getSpatialReference());
        // Clearing first leaves a single marker, however often the button is pressed.
        locationLayer.removeAll();
        locationLayer.addGraphic(LocationMarker.createLocationGraphic(getActivity(), here));
        // Unlike refresh, this uses no padding: the 2000 by 2000 square is centred on the device.
        mapView.setExtent(new Envelope(here, 2000, 2000), 0);
        locationInfo.setVisibility(View.VISIBLE);
        // The raw coordinates show at once. LocationTextTask is then started with the same
        // longitude, latitude and TextView.
        locationInfo.setText("经度：" + lng + "  纬度：" + lat);
        new LocationTextTask(new double[]{lng, lat}, locationInfo).execute();
    }

    /**
     * Checks the policy's area shapes against the other policies' shapes in the dialog; the
     * overlaps that the dialog hands back are drawn with their area.
     */
    void verifyShapes() {
        final SynPly ply = CommonEntity.plyEntity;
        // Only shapes of type "0" for the plyEntity id are checked. Their count is shown in the
        // dialog before any request is made.
        final List<Shape> shapes = new ShapeDao(getActivity()).findByBizIdAndType(ply.getId(), "0");
        final Context context = getActivity().getApplicationContext();
        final LandVerifyDialog dialog = new LandVerifyDialog(getActivity(), new LandVerifyDialog.Callback() {
            @Override
            public void onResult(List<Geometry> result) {
                // Each returned geometry must be a MultiPath; its paths are added to one Polygon.
                // showShapeLabel then replaces whatever verifyLayer held.
                Polygon overlaps = new Polygon();
                for (Geometry geo : result) {
                    overlaps.add((MultiPath) geo, false);
                }
                showShapeLabel(overlaps, verifyLayer, mapView);
            }
        });
        dialog.show();
        dialog.showPlotCount(shapes.size());
        new AsyncTask<Void, Void, CheckRepeatResultBean>() {
            // Total overlap area summed over all shapes; it is written in the background and read
            // by onPostExecute.
            double crossArea;

            @Override
            protected CheckRepeatResultBean doInBackground(Void... params) {
                CheckRepeatResultBean found = new CheckRepeatResultBean();
                found.setBdList(new ArrayList<CheckRepeatResultBean.BdListBean>());
                // Shapes are checked one at a time, in order. A failed response or an
                // RxAppException for any shape makes the whole run return null, which shows the
                // failure state, even though the areas for earlier shapes have already been
                // posted.
                try {
                    for (Shape shape : shapes) {
                        CheckShape check = new CheckShape();
                        check.setBizId(ply.getId());
                        // Each request carries the shape from getWgs84Shape plus the record's
                        // period and category fields.
                        check.setFeatures(shape.getWgs84Shape());
                        check.setStartTime(ply.getStartTime());
                        check.setEndTime(ply.getEndTime());
                        check.setInsuranceTarget(ply.getCategoryItemName());
                        check.setCategoryCode(ply.getCategoryItemCode());
                        CheckShapeNewTask.CommonResponse response = new CheckShapeNewTask().checkShape(check, context);
                        if (!response.isOk()) {
                            return null;
                        }
                        // The service returns the overlap list as a JSON string inside
                        // checkRepeatBean, which Gson parses here.
                        CheckRepeatResultBean result = new Gson().fromJson(response.checkRepeatBean.getResult(), CheckRepeatResultBean.class);
                        double area = 0;
                        // crossarea values are summed per shape; for example, overlaps of 400 and
                        // 600 give 1000.
                        for (CheckRepeatResultBean.BdListBean overlap : result.getBdList()) {
                            area += overlap.getCrossarea();
                        }
                        PostCalculate post = new PostCalculate();
                        post.setCrossId(response.checkRepeatBean.getCrossId());
                        // The posted area is scaled by 0.0015, the same 亩 factor the labels use,
                        // and rounded to two places: 1000 becomes "1.5".
                        post.setCrossArea(new DecimalFormat("#.##").format(area * 0.0015));
                        new PostCalculateAreaTask().execute(post, context);
                        // Overlaps from every shape are gathered into one list for the dialog.
                        found.getBdList().addAll(result.getBdList());
                        crossArea += area;
                    }
                } catch (RxAppException e) {
                    return null;
                }
                return found;
            }

            @Override
            protected void onPostExecute(CheckRepeatResultBean found) {
                // null means some request failed. Otherwise the dialog gets the total area (a sum
                // of 2000 shows as "3") together with every overlap; with no shapes, the list is
                // empty and the total is "0".
                if (found == null) {
                    dialog.showFailure();
                } else {
                    dialog.showRepeatResult(new DecimalFormat("#.##").format(crossArea * 0.0015), found);
                }
            }
        }.execute();
    }

    class PlaceSearchTask extends AsyncTask {

        // 搜索结果
        private BaiDuLocationEntity result;

        @Override
        public Object doInBackground(Object[] params) {
            return searchPlaces((String[]) params);
        }

        @Override
        public void onPostExecute(Object result) {
            showSuggestions((Boolean) result);
        }

        /**
         * Only key[0] is used. It goes into the URL encoded, so spaces and reserved characters stay
         * inside the query. An error is swallowed and the method returns false.
         */
        public Boolean searchPlaces(String... key) {
            // Stays false unless every check below passes: HTTP 200, a reply status of 0 and at
            // least one result.
            Boolean visible = false;
            String url = "";
            try {
                url = "http://api.map.baidu.com/place/v2/suggestion?query="
                        + java.net.URLEncoder.encode(key[0], "UTF-8") + "&region=131&output=json&ak="
                        + "YOUR_BAIDU_AK";
                URI uri = new URI(url);

                HttpResult response = HttpHelper.get(uri, "UTF-8");

                int returnStatus = response.getStatusCode();
                if (returnStatus != 200) {
                    return visible;
                }

                Gson gson = new Gson();
                // A body that isn't valid JSON throws, and the catch below turns that into false.
                result = gson.fromJson(response.getBody().toString(),
                        BaiDuLocationEntity.class);

                if (result.getStatus() != 0) {
                    return visible;
                }
                if (result.getResult() == null
                        || result.getResult().size() == 0) {
                    return visible;
                }

                visible = true;
            } catch (URISyntaxException e) {
            } catch (Exception e) {
            }
            return visible;
        }

        public void showSuggestions(Boolean visible) {
            // 如果已经取消了就不显示搜索结果了
            if (isCancelled())
                return;

            if (visible) {
                if (getActivity() == null)
                    return;

                // The adapter is built once, with the first results, and afterwards only updated,
                // so the list keeps the same adapter across searches.
                if (suggestionAdapter == null) {
                    suggestionAdapter = new SearchResultAdapter(getActivity(),
                            result);
                    suggestionList.setAdapter(suggestionAdapter);
                } else {
                    suggestionAdapter.updateData(result);
                }

                if (suggestionCard.getVisibility() == View.GONE) {
                    suggestionCard.setVisibility(View.VISIBLE);
                }
            } else {
                // Any failed or empty search hides the suggestion card.
                suggestionCard.setVisibility(View.GONE);
            }

        }

    }

    /**
     * cancel runs on the negative button and ok on the positive one. Because the dialog is not
     * cancelable, back does not dismiss it.
     */
    void showInvalidShapeDialog(DialogInterface.OnClickListener cancel, DialogInterface.OnClickListener ok) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("图形不合法，请进行调整！");
        builder.setNegativeButton("重新勾画", cancel);
        builder.setPositiveButton("进行修改", ok);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * A null listener means the button only dismisses the dialog, which back can also cancel.
     */
    void showDragHint() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("长按拖动节点位置，可修改图形。双击地块，保存图形。");
        builder.setNegativeButton("知道了", null);
        builder.show();
    }

    /**
     * Builds the area label: the area times 0.0015 in 亩 with its sign dropped (2000 or -2000 gives
     * "3亩"), followed, for a non-null shape, by up to two insurant names.
     */
    Symbol createLabelSymbol(double area, Shape shape) {
        StringBuilder styledTextSymbol = new StringBuilder();
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        String areaAsMu = decimalFormat.format(Math.abs(area * 0.0015)) + "亩";
        styledTextSymbol.append(areaAsMu);
        // The area text is cut to 25 characters, never padded. This happens before the names are
        // appended.
        if (styledTextSymbol.length() > 25) {
            styledTextSymbol.setLength(25);
        }
        String pers = "\n";
        if (shape != null) {
            List<Insurant> list_persons = new InsurantDao(getActivity()).findByPid(shape.getId());
            for (int k = 0; k < list_persons.size(); k++) {
                // At the third insurant the loop appends the total and stops, so three or more
                // people read "\nA B 等3人". Blank names are skipped but still count toward the
                // limit of two.
                if (k > 1) {
                    pers = pers + "等" + list_persons.size() + "人";
                    break;
                }
                String per = list_persons.get(k).getInsurantName();
                if (!TextUtils.isEmpty(per)) {
                    pers += per + " ";
                }
            }
            // With no insurants, the name line, including its leading newline, is left out.
            if (list_persons.size() > 0) {
                styledTextSymbol.append(pers);
            }
        }
        // Newer SDKs draw the label as a picture marker built from a text drawable. Older ones use
        // a TextSymbol with the bundled DroidSansFallback font at size 16, centred and underlined.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            return TextUtils.isEmpty(pers) ? new PictureMarkerSymbol(NxtApp.instance.createTextDrawable(
                    styledTextSymbol.toString(), getActivity()))
                    : new PictureMarkerSymbol(NxtApp.instance.createColoredTextDrawable(
                    styledTextSymbol.toString(), Color.BLUE, getActivity()));
        } else {
            TextSymbol textSymbol;
            if (!TextUtils.isEmpty(pers)) {
                textSymbol = new TextSymbol("fonts/DroidSansFallback.ttf",
                        styledTextSymbol.toString(), Color.BLUE);
            } else {
                textSymbol = new TextSymbol("fonts/DroidSansFallback.ttf",
                        styledTextSymbol.toString(), Color.RED);
            }
            textSymbol.setSize(16);
            textSymbol.setHorizontalAlignment(TextSymbol.HorizontalAlignment.CENTER);
            textSymbol.setVerticalAlignment(TextSymbol.VerticalAlignment.MIDDLE);

            FontDecoration f = FontDecoration.UNDERLINE;
            textSymbol.setFontDecoration(f);
            return textSymbol;
        }
    }

    // 设置定位来源
    public void setLocationSourceIcon(String tag) {
        // Each known source string maps to its own icon; any other value shows error_type.
        if (CommonEntity.mLocationEntity.getSource().equals("GPS")) {
            locationSourceButton.setImageResource(R.drawable.gps_type);
        } else if (CommonEntity.mLocationEntity.getSource().equals("网络")) {
            locationSourceButton.setImageResource(R.drawable.net_type);
        } else if (CommonEntity.mLocationEntity.getSource().equals("基站")) {
            locationSourceButton.setImageResource(R.drawable.base_type);
        } else if (CommonEntity.mLocationEntity.getSource().equals("蓝牙")) {
            locationSourceButton.setImageResource(R.drawable.blue_type);
        } else {
            locationSourceButton.setImageResource(R.drawable.error_type);
        }
    }

    // 更新多边形属性图形
    public void showShapeLabel(Geometry geo, GraphicsLayer graphicsLayer, MapView mapView) {

        // geo must be a MultiPath. The points of all its paths are gathered into one list, in
        // order, for the area calculation.
        SimpleLineSymbol outline = new SimpleLineSymbol(Color.YELLOW, 2,
                SimpleLineSymbol.STYLE.DASH);

        Graphic polygongraphic = new Graphic(geo, outline);
        Envelope env = new Envelope();

        geo.queryEnvelope(env);// 求出多边形的矩形
        MultiPath path = (MultiPath) geo;
        List<Point> list = new ArrayList<Point>();

        for (int i = 0; i < path.getPointCount(); i++) {
            list.add(path.getPoint(i));
        }
        double areagl = GeometryUtil.calculateArea(list, 1);
        // The sign is dropped, so a negative result still gives a positive 亩 value.
        areagl = Math.abs(areagl);
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        String areaAsMu = decimalFormat.format(areagl * 0.0015) + "亩";
        PictureMarkerSymbol ptsym = new PictureMarkerSymbol(NxtApp.instance.createTextDrawable(areaAsMu, getActivity()));
        Graphic graphic = new Graphic(env.getCenter(), ptsym);
        // The layer is cleared first, so it shows only the latest outline and its label.
        graphicsLayer.removeAll();
        graphicsLayer.addGraphic(polygongraphic);
        graphicsLayer.addGraphic(graphic);
        mapView.setExtent(geo, 100);

    }

    // 提示双击保存图形
    public void showSaveReminder() {
        // Not cancelable, so it stays until "知道了" is pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("警告");
        builder.setMessage("请先双击保存图形！");
        builder.setNegativeButton("知道了", null);
        builder.setCancelable(false);
        builder.show();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // A task cancelled here does not reach onPostExecute, so finishLoad does not draw into a
        // destroyed fragment.
        if (null != photoTask) {
            photoTask.cancel(true);
        }

    }

    /**
     * Loads the record's photos in the background, then clusters them over the visible screen area
     * and draws one marker per cluster on the UI thread.
     */
    class PhotoClusterTask extends AsyncTask {
        private MapView mapView;

        private GraphicsLayer graphicsLayer;

        private List<PhotoFile> photos;

        private ClusterGrid clusterer;

        /**
         * Map points under the screen's four corners, set by updateMapCorners just before
         * clustering.
         */
        private Point topLeft;

        private Point bottomLeft;

        private Point topRight;

        private Point bottomRight;

        /**
         * Screen size in pixels from the display metrics, taken in onPreExecute on the UI thread.
         */
        private int viewWidth;

        private int viewHeight;

        @Override
        protected Object doInBackground(Object[] params) {
            return loadPhotos((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            finishLoad((Boolean) result);
        }

        public PhotoClusterTask(MapView mapView, GraphicsLayer graphicsLayer) {
            this.mapView = mapView;
            this.graphicsLayer = graphicsLayer;
            // Sets the fragment's mapType from the preference: "1" or missing means GoogleLayer,
            // and anything else TianDiTuLayer. loadPhotos reads it.
            if (PrefsUtil.loadStringOrDefault(getActivity(), "MAPTYPE", "1").equals("1")) {
                mapType = MapType.GoogleLayer;
            } else {
                mapType = MapType.TianDiTuLayer;
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // 获取屏幕宽高
            DisplayMetrics dm = new DisplayMetrics();
            // The whole display size is used, not the map view's own size.
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            viewWidth = dm.widthPixels;
            viewHeight = dm.heightPixels;
            clusterer = new ClusterGrid();
        }

        /**
         * Runs in the background and leaves drawClusters, which inflates views and modifies the
         * graphics layer, to the UI thread in finishLoad. It always returns null.
         */
        protected Boolean loadPhotos(Void... voids) {
            photos = new ArrayList<PhotoFile>();
            PhotoFileDao pfd = new PhotoFileDao(getActivity().getApplicationContext());
            // Only photos filed under the item name "全部" for the current record are loaded.
            if (NxtApp.instance.productName.equals("Insure")) {
                photos = pfd.findByBizIdAndItemName(CommonEntity.plyEntity.getId(),
                        "全部");
            } else {
                photos = pfd.findByBizIdAndItemName(CommonEntity.srvyEntity.getId(),
                        "全部");
            }

            for (int i = 0; i < photos.size(); i++) {
                PhotoFile photo = photos.get(i);

                Point inputPoint = new Point(photo.getPostionX(),
                        photo.getPostionY());
                // Each photo's position is projected into the map's spatial reference and written
                // back onto the PhotoFile, so from here on photos hold map coordinates.
                Point ttPoint = GeometryEngine.project(photo.getPostionX(),
                        photo.getPostionY(), mapView.getSpatialReference());

                // For a basemap other than GoogleLayer, the point also goes through
                // NxtApp.projectGeometry with "WGS-84" and false.
                if (mapType != MapType.GoogleLayer)
                    ttPoint = (Point) NxtApp.instance.projectGeometry(ttPoint,
                            "WGS-84", false);

                photo.setPostionX(ttPoint.getX());
                photo.setPostionY(ttPoint.getY());
            }

            return null;
        }

        // 绘制聚合点
        private void drawClusters(List<PhotoFile> photos,
                                  GraphicsLayer graphicsLayer, MapView mapView) {
            // Clears the previous markers and takes fresh corners, so the clusters match the map
            // as it is when this runs.
            graphicsLayer.removeAll();
            updateMapCorners(mapView);

            // The bounds passed are the left x, bottom y, right x and top y of the screen's map
            // area.
            HashMap<Point, HashMap<String, Object>> result = clusterer.cluster(
                    photos, topLeft.getX(), bottomRight.getY(), topRight.getX(),
                    topLeft.getY());

            Iterator iterator = result.entrySet().iterator();
            photoGroups = new HashMap<Object, Object>();
            // Only non-empty clusters are numbered, so the stored keys run 0, 1, 2 and so on
            // without gaps.
            int key_group = 0;

            // Stops adding markers once the task is cancelled.
            while (iterator.hasNext() && !isCancelled()) {
                Map.Entry mapEntry = (Map.Entry) iterator.next();
                Point markPoint = (Point) mapEntry.getKey();
                HashMap<String, Object> markProps = (HashMap<String, Object>) mapEntry
                        .getValue();
                int count = (Integer) markProps.get("count");
                if (count != 0) {
                    List<PhotoFile> rowQuery = (List<PhotoFile>) markProps
                            .get("photoList");

                    photoGroups.put(key_group, rowQuery);

                    Map<String, Object> attrs = new HashMap<String, Object>();
                    // photos_index on the graphic is the same number as its photoGroups key.
                    attrs.put("photos_index", key_group++);

                    View mView = LayoutInflater.from(getActivity()).inflate(
                            R.layout.status_persons, null);

                    // 原bitmap数据
                    Bitmap bm;
                    Bitmap imageBitmap;
                    String path = NxtApp.getInstance()
                            .getAppConfig().getStorageRoot()
                            + "/" + rowQuery.get(0).getFile_path();
                    // The first photo stands for the cluster, decoded at a size of about 100x100.
                    // A missing or undecodable file leaves the marker without a picture.
                    bm = BitmapSampler.decodeSampledBitmap(path, 100, 100);
                    imageBitmap = bm == null ? null : toCircleBitmap(bm);

                    // 将Bitmap设置ImageView
                    ImageView mImage = (ImageView) mView
                            .findViewById(R.id.status_persons_iv);
                    mImage.setImageBitmap(imageBitmap);

                    TextView personCountTextview = (TextView) mView
                            .findViewById(R.id.status_persons_text);
                    // A count above 99 (three or more digits, such as 150) gets text size 16.
                    if (count > 99) {
                        personCountTextview.setTextSize(16);
                    }

                    personCountTextview.setText(count + "");

                    // The inflated view is never attached to a window, so it is turned into a
                    // bitmap for the marker.
                    PictureMarkerSymbol symbol = new PictureMarkerSymbol(
                            viewToBitmap(mView));

                    graphicsLayer.addGraphic(new Graphic(markPoint, symbol,
                            attrs));
                }
            }
        }

        private void updateMapCorners(MapView mapView) {
            // Screen pixel corners, with y growing downwards, are turned into map points, so (0,
            // viewHeight) is the bottom left.
            topLeft = mapView.toMapPoint(0, 0);
            bottomLeft = mapView.toMapPoint(0, viewHeight);
            topRight = mapView.toMapPoint(viewWidth, 0);
            bottomRight = mapView.toMapPoint(viewWidth, viewHeight);
        }

        private BitmapDrawable viewToBitmap(View view) {
            view.setDrawingCacheEnabled(true);
            // UNSPECIFIED lets the detached view measure to the size its content wants.
            int specWidth = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int specHeight = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);

            view.measure(specWidth, specHeight);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.buildDrawingCache();

            // The view is drawn again into the drawing-cache bitmap, and extractThumbnail keeps
            // its width and height before it is wrapped in a BitmapDrawable.
            Bitmap bitmap = view.getDrawingCache();

            Canvas canvas = new Canvas(bitmap);

            view.draw(canvas);
            // 生成bitmap
            Bitmap bitmapsrc = ThumbnailUtils.extractThumbnail(bitmap,
                    bitmap.getWidth(), bitmap.getHeight(),
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            BitmapDrawable mDrawable = new BitmapDrawable(bitmapsrc);

            return mDrawable;
        }

        // 生成圆形bitmap
        private Bitmap toCircleBitmap(Bitmap bitmap) {

            // Crops to the centred square whose side is the shorter edge and masks it to a circle
            // of half that side. For 100x60 this gives left 20, right 80, top 0, bottom 60 and
            // radius 30. Integer halving drops the remainder, so a height of 61 gives radius 30.
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float roundPx = height / 2;
            int left, top, right, bottom;
            if (width > height) {
                left = (width - height) / 2;
                right = left + height;
                bottom = height;
                top = 0;
            } else if (height > width) {
                top = (height - width) / 2;
                roundPx = width / 2;
                bottom = top + width;
                left = 0;
                right = width;
            } else {
                right = width;
                bottom = height;
                top = 0;
                left = 0;
            }

            // The output keeps the input's full size, and everything outside the circle stays
            // transparent.
            Bitmap output = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = 0xff424242;
            final Paint paint = new Paint();
            final Rect rect = new Rect(left, top, right, bottom);
            final RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);

            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            // The circle is drawn first in an opaque colour; SRC_IN then keeps the photo's pixels
            // only where that circle is.
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);

            return output;
        }

        protected void finishLoad(Boolean loadingMore) {
            super.onPostExecute(loadingMore);
            // Runs on the UI thread after loading. Clearing photoTask afterwards lets the next
            // refresh start a new task.
            drawClusters(photos, graphicsLayer, mapView);
            photoTask = null;
        }
    }


}
