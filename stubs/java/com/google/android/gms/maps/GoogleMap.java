// Stand-in for the map: keeps its markers and camera and writes them into its MapView's text.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class GoogleMap {
	private final MapView view;
	private final ArrayList<Marker> markers = new ArrayList<Marker>();
	private CameraUpdate camera;

	GoogleMap(MapView view) {
		this.view = view;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(options);
		markers.add(m);
		show();
		return m;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
		show();
	}

	/**
	 * Unlike the real map, nothing is drawn: the markers and camera become lines of text in the
	 * MapView.
	 */
	private void show() {
		StringBuilder b = new StringBuilder();
		for (Marker m : markers) {
			b.append(m.getTitle()).append('\n').append(m.getSnippet()).append('\n').append(m.getPosition()).append('\n');
		}
		if (camera != null) {
			b.append("Camera: ").append(camera.target).append(" zoom ").append(camera.zoom);
		}
		view.setText(b);
	}
}
