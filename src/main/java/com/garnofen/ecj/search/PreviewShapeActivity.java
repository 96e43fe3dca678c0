/*
 * Shows the shapes of one policy or survey on a map. Each shape's JSON is turned into geometry,
 * outlined in red and labelled with its area in 亩 at the centre of its bounding box, and the map
 * is zoomed to the union of those boxes. The title shows the policy number or case number of the
 * record passed in.
 */
package com.garnofen.ecj.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.TextSymbol;
import com.garnofen.ecj.R;
import com.garnofen.ecj.db.entity.Shape;
import com.garnofen.ecj.db.entity.SynPly;
import com.garnofen.ecj.db.entity.SynSrvy;
import com.garnofen.ecj.framework.base.BaseWorkerFragmentActivity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The shapes of a policy or survey found by the history search, drawn on a map with their areas.
 */
public class PreviewShapeActivity extends BaseWorkerFragmentActivity {

	/**
	 * The shapes and the record go in as Serializable extras. The record must be a SynPly or a
	 * SynSrvy, since onCreate casts it to one of the two.
	 */
	public static void start(Context context, String searchType, ArrayList<Shape> shapes, Serializable record) {
		Intent intent = new Intent(context, PreviewShapeActivity.class);
		intent.putExtra("searchType", searchType);
		intent.putExtra("shapes", shapes);
		intent.putExtra("record", record);
		context.startActivity(intent);
	}

	private GraphicsLayer graphicsLayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android accepts window features only before the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_preview_shape);
		Serializable record = getIntent().getSerializableExtra("record");
		((TextView) findViewById(R.id.tv_centre)).setText(record instanceof SynPly ? ((SynPly) record).getPlyNo()
				: ((SynSrvy) record).getCaseNo());
		findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		MapView mapView = (MapView) findViewById(R.id.map_preview);
		graphicsLayer = new GraphicsLayer();
		mapView.addLayer(graphicsLayer);
		Envelope extent = new Envelope();
		@SuppressWarnings("unchecked")
		ArrayList<Shape> shapes = (ArrayList<Shape>) getIntent().getSerializableExtra("shapes");
		for (Shape shape : shapes) {
			MapGeometry geometry = GeometryEngine.jsonToGeometry(shape.getShape());
			if (geometry == null) {
				// Shapes whose JSON does not parse are skipped and add nothing to the extent.
				continue;
			}
			Envelope bounds = new Envelope();
			geometry.getGeometry().queryEnvelope(bounds);
			extent.merge(bounds);
			graphicsLayer.addGraphic(new Graphic(geometry.getGeometry(), new SimpleLineSymbol(Color.RED, 2)));
			graphicsLayer.addGraphic(new Graphic(bounds.getCenter(), new TextSymbol(14, shape.getArea() + "亩", Color.YELLOW)));
		}
		// If no shape parsed, the extent stays empty and the map keeps its own starting view.
		if (!extent.isEmpty()) {
			mapView.setExtent(extent);
		}
	}
}
