package com.google.android.libraries.places.widget;

import android.app.Fragment;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for com.google.android.libraries.places.widget.AutocompleteFragment (places), a
 * framework Fragment: a search box. The name typed is looked up with android.location.Geocoder
 * (which a test can feed) when the search key is pressed, and the first address found is
 * delivered as the selected Place (its locality, else the text typed, and its position); no
 * address gives onError. Members: setPlaceFields, setOnPlaceSelectedListener, setText.
 */
public class AutocompleteFragment extends Fragment {

    private PlaceSelectionListener listener;
    private List<Place.Field> placeFields;
    private EditText searchBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        searchBox = new EditText(inflater.getContext());
        searchBox.setSingleLine(true);
        searchBox.setHint("Search");
        searchBox.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchBox.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                search(v.getText().toString());
                return true;
            }
            return false;
        });
        return searchBox;
    }

    /**
     * The fields are stored but never read by this stub, whereas the Places SDK uses them to
     * choose what the returned Place holds.
     */
    public void setPlaceFields(List<Place.Field> placeFields) {
        this.placeFields = placeFields;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    public void setText(CharSequence text) {
        searchBox.setText(text);
    }

    private void search(String query) {
        if (listener == null) return;
        Geocoder geocoder = new Geocoder(getActivity());
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocationName(query, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> found) {
                    getActivity().runOnUiThread(() -> deliver(query, found));
                }

                @Override
                public void onError(String message) {
                    getActivity().runOnUiThread(() -> listener.onError(new Status(CommonStatusCodes.NETWORK_ERROR, message)));
                }
            });
            return;
        }
        try {
            deliver(query, geocoder.getFromLocationName(query, 1));
        } catch (IOException e) {
            listener.onError(new Status(CommonStatusCodes.NETWORK_ERROR, e.getMessage()));
        }
    }

    private void deliver(String query, List<Address> found) {
        if (found == null || found.isEmpty()) {
            listener.onError(new Status(CommonStatusCodes.ERROR, "No place found for " + query));
            return;
        }
        Address address = found.get(0);
        String name = address.getLocality() != null ? address.getLocality() : query;
        // The Place carries only a name and a position, with no id, whatever fields were set.
        listener.onPlaceSelected(Place.builder().setName(name)
                .setLatLng(new LatLng(address.getLatitude(), address.getLongitude())).build());
    }
}
