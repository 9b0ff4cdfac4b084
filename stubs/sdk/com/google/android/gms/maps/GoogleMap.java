package com.google.android.gms.maps;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for com.google.android.gms.maps.GoogleMap (play-services-maps): keeps the markers,
 * circles and camera it is given. Each marker shows in the MapView as a label with its
 * icon, placed by a flat projection around the camera target (256 px per degree at zoom 0,
 * doubling per zoom level); tapping a label is tapping its info window.
 * Members: addMarker, addCircle, clear, moveCamera, getCameraPosition, setMapStyle,
 * setOnInfoWindowClickListener, getUiSettings, setMyLocationEnabled.
 */
public class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final MapView view;
    private final List<Marker> markers = new ArrayList<>();
    private final List<TextView> labels = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnInfoWindowClickListener infoWindowClickListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        TextView label = new TextView(view.getContext());
        label.setText(options.getTitle());
        label.setGravity(Gravity.CENTER);
        if (options.getIcon() != null) {
            label.setCompoundDrawablesWithIntrinsicBounds(null,
                    new BitmapDrawable(view.getResources(), options.getIcon().getBitmap()), null, null);
        }
        label.setOnClickListener(v -> {
            if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
        });
        markers.add(marker);
        labels.add(label);
        view.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        layoutMarkers();
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public void clear() {
        markers.clear();
        circles.clear();
        for (TextView label : labels) view.removeView(label);
        labels.clear();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        layoutMarkers();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Without tiles there is nothing to style. */
    public boolean setMapStyle(MapStyleOptions style) {
        // Always true here, even for a style the library would reject by returning false.
        return true;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The app draws its own marker at the user's fix. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /** Places the labels: the camera target at the centre, north up. */
    void layoutMarkers() {
        double scale = 256 * Math.pow(2, camera.zoom) / 360 * view.getResources().getDisplayMetrics().density;
        for (int i = 0; i < markers.size(); i++) {
            LatLng position = markers.get(i).getPosition();
            TextView label = labels.get(i);
            label.setTranslationX((float) (view.getWidth() / 2.0 + (position.longitude - camera.target.longitude) * scale));
            // Latitude maps linearly and longitude never wraps, unlike the library's Mercator map,
            // so markers far from the target drift.
            label.setTranslationY((float) (view.getHeight() / 2.0 - (position.latitude - camera.target.latitude) * scale));
        }
    }
}
