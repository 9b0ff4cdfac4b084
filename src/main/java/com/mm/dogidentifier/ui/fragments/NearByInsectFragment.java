/*
 * Shows a map of posts: around the device location, around a place picked in the autocomplete
 * search, or matching a category chosen in a dialog. onCreateView wires the search controls and
 * checks Play services and location permission; once permission is granted, initMap leads
 * asynchronously to onMapReady, then getDeviceLocation, addMarkerOfCurrentUser and
 * placePostMarker. Post markers are added only after each image loads, and each marker carries its
 * post id so onInfoWindowClick can open the details screen. The map field stays null until
 * onMapReady runs, so every drawing step checks it first. EventBus delivers
 * LocationPermissionEvent only between onStart and onStop.
 */
package com.mm.dogidentifier.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.mm.dogidentifier.AdsManager;
import com.mm.dogidentifier.App;
import com.mm.dogidentifier.R;
import com.mm.dogidentifier.events.LocationPermissionEvent;
import com.mm.dogidentifier.feed.adapters.InsectFilterAdapter;
import com.mm.dogidentifier.feed.adapters.InsectSubFilterAdapter;
import com.mm.dogidentifier.feed.main.postDetails.PostDetailsActivity;
import com.mm.dogidentifier.feed.models.Post;
import com.mm.dogidentifier.feed.models.PostListResult;
import com.mm.dogidentifier.feed.models.Species;
import com.mm.dogidentifier.feed.repositories.managers.FilterManager;
import com.mm.dogidentifier.feed.repositories.managers.PostManager;
import com.mm.dogidentifier.feed.repositories.managers.listeners.OnPostListChangedListener;
import com.mm.dogidentifier.feed.utils.GlideApp;
import com.mm.dogidentifier.feed.utils.ImageUtil;
import com.mm.dogidentifier.utils.DialogsUtils;
import com.mm.dogidentifier.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NearByInsectFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener {
    /**
     * Each search path uses its own camera zoom: 12 for the device location, 5 for a picked place,
     * and 3 for a type search, which is wide enough to show results far from the user.
     */
    private static final float CURRENT_LOCATION_ZOOM = 12.0f;
    private static final float CUSTOM_LOCATION_ZOOM = 5.0f;
    private static final float FILTER_SEARCH_LOCATION_ZOOM = 3.0f;
    /**
     * Static, so the inflated view outlives this fragment instance and is shared by later
     * instances in the same activity. onCreateView detaches it from any previous parent before
     * reusing it; onDestroy lets it go with an activity that goes away.
     */
    private static View view;
    private static final String TAG = NearByInsectFragment.class.getSimpleName();

    private static final String FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String COARSE_LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    /**
     * Passed with the permission request and matched in onRequestPermissionsResult; results with
     * any other code only clear mLocationPermissionGranted.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1234;
    /**
     * Request code given to the Play services error dialog shown by isServiceOk.
     */
    private static final int ERROR_DIALOG_REQUEST = 9001;

    /**
     * Set by getLocationPermission or onRequestPermissionsResult. It gates map creation,
     * getDeviceLocation and enabling the my-location layer in onMapReady.
     */
    private boolean mLocationPermissionGranted = false;
    /**
     * Null until onMapReady assigns it. Image loads and post queries can finish before that or
     * after the map is gone, so each marker and camera step checks it.
     */
    private GoogleMap map;
    FusedLocationProviderClient fusedLocationProviderClient;
    FirebaseUser firebaseUser;
    GoogleApiClient googleApiClient;
    Activity activity;
    LocationRequest locationRequest;
    private LocationCallback locationCallback;
    AutocompleteFragment autocompleteFragment;
    PostManager postManager;
    MapView mapView;
    View fragment, searchView;
    private boolean isSearchDialogOpen = false;
    /**
     * Set by addMarkerOfCurrentUser before anything is drawn. A type search centres on it; while
     * it is still null, moveCamera skips the move and only the markers are placed.
     */
    LatLng currentLatLng;
    // Search dialog
    private TextView searchByCity, searchByType;
    private CardView searchDialogView;
    FilterManager filterManger;
    /**
     * Selection state of the search-by-type dialog. Because these are fields and each dialog is
     * rebuilt, choices persist between openings: filterName holds the category, subFilterImageName
     * the sub-category image name, and filterPosition the category position passed back to the
     * next adapter.
     */
    protected String filterName = "";
    protected String subFilterImageName = "";
    int filterPosition = -1;
    InsectFilterAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        // Reuse the previously inflated view: detach it from its old parent first
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        // A successful inflation replaces the shared view. That is why the old view was detached
        // above, so it never keeps a parent it no longer belongs to.
        try {
            view = inflater.inflate(R.layout.fragment_near_by_insect, container, false);
        } catch (InflateException e) {
            // Inflation failed, keep the existing view
        }

        // Cached for use by the many asynchronous callbacks below, which may run when
        // getActivity() is no longer convenient to call.
        activity = getActivity();
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        postManager = PostManager.getInstance(activity);
        searchView = view.findViewById(R.id.searchView);
        searchByCity = view.findViewById(R.id.searchByCityTextView);
        searchByType = view.findViewById(R.id.searchByTypeTextView);
        searchDialogView = view.findViewById(R.id.searchDialogView);
        filterManger = FilterManager.getInstance(activity);

        // The API client and the location request must exist before onMapReady, which passes both
        // to the location-settings dialog when GPS is off.
        initGoogleApiClient();
        makeLocationRequest();
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(activity);
        // Looked up through the activity's platform FragmentManager, not this fragment's child
        // manager. initCustomSearch calls methods on it, so the layout must provide this id.
        autocompleteFragment = (AutocompleteFragment) getActivity().getFragmentManager().findFragmentById(R.id.autocomplete_fragment);
        fragment = view.findViewById(R.id.autocomplete_fragment);
        // The autocomplete box and the search menu card start hidden; tapping searchView toggles
        // the card, and each menu choice hides the card again.
        fragment.setVisibility(View.GONE);
        searchDialogView.setVisibility(View.INVISIBLE);
        searchView.setOnClickListener(v -> {
            if (searchDialogView.getVisibility() == View.VISIBLE) {
                searchDialogView.setVisibility(View.INVISIBLE);
            } else {
                searchDialogView.setVisibility(View.VISIBLE);
            }

        });
        searchByCity.setOnClickListener(v -> {
            searchDialogView.setVisibility(View.GONE);
            fragment.setVisibility(View.VISIBLE);
        });

        searchByType.setOnClickListener(v -> {
            showSearchByTypeDialog();
            searchDialogView.setVisibility(View.GONE);
            fragment.setVisibility(View.GONE);
        });

        // MapView needs lifecycle calls forwarded by hand: onCreate with the saved state here,
        // then onPause, onResume and onDestroy from this fragment's matching methods.
        mapView = view.findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        mapView.onResume();

        mapView = view.findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        mapView.onResume();

        // Permission is requested only when Play services is usable; otherwise isServiceOk has
        // already shown a dialog or a toast, and no map is created.
        if (isServiceOk()) {
            getLocationPermission();
        }

        // Must run after autocompleteFragment is assigned above.
        initCustomSearch();

        return view;
    }

    /**
     * Builds a new dialog on each opening. Tapping a category fills a five-column grid of its
     * sub-categories, and tapping a sub-category records its image name. OK then runs a filtered
     * post search and dismisses the dialog, or shows a toast if nothing was chosen.
     */
    private void showSearchByTypeDialog() {
        Dialog searchByTypeDialog = new Dialog(activity);
        searchByTypeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        searchByTypeDialog.setContentView(R.layout.layout_search_by_type);
        searchByTypeDialog.getWindow().getDecorView().setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));

        RecyclerView categoryRecycler = searchByTypeDialog.findViewById(R.id.filterRecyclerView);
        RecyclerView subCategoryRecyclerView = searchByTypeDialog.findViewById(R.id.subFilterRecyclerView);
        TextView okButton = searchByTypeDialog.findViewById(R.id.okButton);
        FrameLayout adFrame = searchByTypeDialog.findViewById(R.id.ad_frame_dialoge);

        // Places a native ad in the dialog's frame using the given layout.
        AdsManager.getInstance().showNativeAd(adFrame,R.layout.ad_app_install_new);

        categoryRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        // Receives the last chosen position, so the category from the previous opening can be
        // shown as selected again; the field copy keeps a reference to this adapter.
        InsectFilterAdapter adapter = new InsectFilterAdapter(activity, filterManger, filterPosition, true);
        categoryRecycler.setAdapter(adapter);
        this.adapter = adapter;


        List<Species> categories = filterManger.getCategories();
        // The first entry is dropped before display, so adapter positions, including the stored
        // filterPosition, count from the second entry returned by getCategories.
        categories.remove(0);
        adapter.setList(categories);

        InsectFilterAdapter.ClickListener forItemClick = (position, category) -> {
            filterName = category;
            // Picking a category clears any earlier sub-category choice, so a sub-category from a
            // different category is never sent with the search.
            subFilterImageName = "";
            subCategoryRecyclerView.setLayoutManager(new GridLayoutManager(activity, 5));
            InsectSubFilterAdapter subFilterAdapter = new InsectSubFilterAdapter(activity, filterManger, category, filterManger.getSubCategories(category));
            subCategoryRecyclerView.setAdapter(subFilterAdapter);
            subFilterAdapter.setClickListener((subPosition, subCat, imageName) -> {
                subFilterImageName = imageName;
            });
            filterPosition = position;
        };



        adapter.setClickListener(forItemClick);

        okButton.setOnClickListener(v -> {

            // A sub-category choice takes precedence over a category choice. Both fields are
            // instance fields, so a choice made in an earlier opening of the dialog still counts
            // here until a new category is picked.
            if (!subFilterImageName.isEmpty()) {
                if (searchByTypeDialog.isShowing())
                    searchByTypeDialog.dismiss();
                // The filter type string tells getPostListByFilter which post attribute to match.
                // For example, picking a category and then one of its sub-categories sends
                // "sub_category" with that sub-category's image name.
                getNearbyInsectWithType("sub_category", subFilterImageName);

            } else if (!filterName.isEmpty()) {
                if (searchByTypeDialog.isShowing())
                    searchByTypeDialog.dismiss();
                getNearbyInsectWithType("category", filterName);
            } else {
                Toast.makeText(activity, activity.getString(R.string.must_select_type), Toast.LENGTH_SHORT).show();
            }
        });
        searchByTypeDialog.show();

    }

    /**
     * Queries posts matching the filter and redraws the map with only those results. clear() also
     * removes the user marker and the 5000 m circle, and the camera goes to currentLatLng at zoom
     * 3.
     */
    private void getNearbyInsectWithType(String filterType, String filterValue) {
        // Local copy captured by the callbacks below.
        Activity activity = this.activity;
        Toast.makeText(activity, ""+activity.getString(R.string.loading_message), Toast.LENGTH_LONG).show();
        postManager.getPostListByFilter(new OnPostListChangedListener<Post>() {
            @Override
            public void onListChanged(PostListResult result) {

            }

            @Override
            public void onSuccess(List<Post> posts) {
                moveCamera(currentLatLng, FILTER_SEARCH_LOCATION_ZOOM);

                if (map != null)
                    map.clear();

                for (Post post : posts) {
                    // Posts with a zero latitude or a zero longitude are skipped. For example, (0,
                    // 12.5) fails the first test and gets no marker.
                    if (post.getLat() != 0 && post.getLng() != 0)
                        addPostsMarker(post);
                }
            }

            @Override
            public void onCanceled(String errorMessage) {
                Toast.makeText(activity, "" + activity.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        }, filterValue, filterType);
    }

    /**
     * Builds the high-accuracy request with setNumUpdates(1), so each requestLocationUpdates call
     * delivers at most one fix, and the 10 s / 5 s intervals only pace that fix.
     */
    private void makeLocationRequest() {
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setNumUpdates(1);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                // The fix itself is not used. Each delivered location calls getDeviceLocation
                // again, which re-reads the last known location; if that is still null, another
                // single update is requested, repeating until a location exists.
                for (Location location : locationResult.getLocations()) {
                    location.getLatitude();
                    getDeviceLocation();

                }
            }
        };
    }

    /**
     * Connected here and disconnected in onDestroy; it is used only by the location-settings
     * dialog in onMapReady.
     */
    private void initGoogleApiClient() {
        googleApiClient = new GoogleApiClient.Builder(activity).addApi(LocationServices.API).build();
        googleApiClient.connect();
    }

    /**
     * Initialises Places with the maps key from resources and requests LAT_LNG among the fields,
     * which onPlaceSelected needs. A picked place hides the search box, centres the camera at zoom
     * 5, loads posts for that place name and logs the search.
     */
    private void initCustomSearch() {
        String placeKey = activity.getString(R.string.google_maps_key);

        // Setup Places Client
        Places.initialize(activity, placeKey);

        autocompleteFragment.setPlaceFields(Arrays.asList(Place.Field.ID, Place.Field.NAME,
                Place.Field.LAT_LNG, Place.Field.ADDRESS_COMPONENTS));

        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                if (place.getLatLng() != null) {
                    fragment.setVisibility(View.GONE);
                    moveCamera(place.getLatLng(), CUSTOM_LOCATION_ZOOM);

                    placePostOfCustomPlaces(place.getName(), place.getLatLng());
                    Answers.getInstance().logCustom(new CustomEvent("user searched for " + place.getName()));
                }
            }

            @Override
            public void onError(Status status) {
                // Only a failed status produces the toast.
                if (!status.isSuccess()) {
                    Toast.makeText(activity, "Something went wrong please try again", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * onMapReady is called asynchronously once the map is ready; nothing is drawn before then.
     */
    private void initMap() {
        mapView.getMapAsync(this);
    }

    /**
     * Delivered on the main thread while registered (between onStart and onStop). If either
     * location permission is held, it starts a single location update, whose callback leads to
     * getDeviceLocation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LocationPermissionEvent event) {
        if (ActivityCompat.checkSelfPermission(activity, FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, null);

    }

    /**
     * Does nothing unless the permission flag is set. A non-null last location moves the camera to
     * zoom 12 and adds the user marker; a null one triggers a single fresh update that calls back
     * here. An unsuccessful task is ignored, and any exception thrown while starting the request
     * is only logged.
     */
    private void getDeviceLocation() {
        try {
            if (mLocationPermissionGranted) {

                Task location = fusedLocationProviderClient.getLastLocation();
                location.addOnCompleteListener(task -> {

                    if (task.isSuccessful()) {
                        Location locationResult = (Location) task.getResult();
                        if (locationResult != null) {
                            LatLng latLng = new LatLng(locationResult.getLatitude(), locationResult.getLongitude());
                            moveCamera(latLng, CURRENT_LOCATION_ZOOM);
                            addMarkerOfCurrentUser(latLng);

                        } else {
                            fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, null);


                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.d(TAG, "getDeviceLocation: " + e.getMessage());
        }
    }

    private void addMarkerOfCurrentUser(LatLng latLng) {
        // Stored before the map check, so a type search can centre here even if no marker could be
        // drawn.
        currentLatLng = latLng;
        // Set current user marker
        //for loggedin user
        if (firebaseUser != null) {

            // A signed-in user gets a marker built from their profile photo and display name. It
            // is drawn only after the photo bitmap arrives, so the circle and the nearby-post
            // lookup also wait for it.
            Glide.with(App.getInstance()).asBitmap().load(firebaseUser.getPhotoUrl()).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull final Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    try {

                        // This callback can run much later, so the activity is fetched again if
                        // the cached one was cleared.
                        if (activity == null)
                            activity = getActivity();

                        if (map != null) {
                            map.addMarker(new MarkerOptions().position(latLng)
                                    .title(firebaseUser.getDisplayName())
                                    .icon(BitmapDescriptorFactory.fromBitmap(createCustomMarker(activity, resource, firebaseUser.getDisplayName()))));

                            // Marks a 5000 m radius around the user with a red outline and no
                            // fill.
                            CircleOptions circleOptions = new CircleOptions()
                                    .center(latLng)
                                    .radius(5000)
                                    .strokeColor(Color.RED)
                                    .fillColor(Color.TRANSPARENT);
                            map.addCircle(circleOptions);

                            // The city name from reverse geocoding becomes the "location" value
                            // used to look up nearby posts.
                            String cityName = Utils.getCityName(latLng.latitude, latLng.longitude, activity);
                            placePostMarker(cityName);

                        }
                    } catch (Exception e) {
                        Log.d(TAG, "onResourceReady: " + e.getMessage());
                    }
                }
            });
        }
        // Signed-out path: a plain default marker, the same circle and the same city lookup, all
        // done immediately without loading an image.
        if (firebaseUser == null) {
            if (map != null) {
                MarkerOptions options = new MarkerOptions().position(latLng)
                        .title("Current Location");
                map.addMarker(options);

                CircleOptions circleOptions = new CircleOptions()
                        .center(latLng)
                        .radius(5000)
                        .strokeColor(Color.RED)
                        .fillColor(Color.TRANSPARENT);
                map.addCircle(circleOptions);

                String cityName = Utils.getCityName(latLng.latitude, latLng.longitude, activity);

                placePostMarker(cityName);
            }
        }
    }

    /**
     * Permission counts as granted only when both fine and coarse location are held. Otherwise
     * both are requested in one call, and the outcome arrives in onRequestPermissionsResult.
     */
    private void getLocationPermission() {
        String[] permission = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

        if (ContextCompat.checkSelfPermission(activity, FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (ContextCompat.checkSelfPermission(activity, COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mLocationPermissionGranted = true;
                initMap();
            } else {
                requestPermissions(permission, LOCATION_PERMISSION_REQUEST_CODE);
            }
        } else {
            requestPermissions(permission, LOCATION_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Jumps without animation, and does nothing until the map exists or when no target is known
     * yet.
     */
    private void moveCamera(LatLng latLng, float zoom) {
        if (map != null && latLng != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
        }
    }

    /**
     * Returns true only for SUCCESS. A resolvable error shows Google's own fix dialog, and any
     * other error shows a toast; both return false.
     */
    public boolean isServiceOk() {
        int available = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (available == ConnectionResult.SUCCESS) {
            // Play services are available, the map can be used
            return true;
        } else if (GoogleApiAvailability.getInstance().isUserResolvableError(available)) {
            // an error occured but we can fix it
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, available, ERROR_DIALOG_REQUEST);
            dialog.show();
        } else {
            Toast.makeText(activity, getString(R.string.map_request_message), Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Starts false, so a cancelled request with an empty grantResults array leaves the flag
        // false and creates no map.
        mLocationPermissionGranted = false;
        switch (requestCode) {
            case LOCATION_PERMISSION_REQUEST_CODE:
                for (int grantResult : grantResults) {
                    // The first denial ends processing. If the system would not show a rationale
                    // for fine location, the app's settings page is opened so the user can grant
                    // the permission there.
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        mLocationPermissionGranted = false;
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            Toast.makeText(activity, getString(R.string.permission_message), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                            intent.setData(uri);
                            activity.startActivity(intent);
                        }

                        return;
                    }
                    // Set after each granted entry, so it ends true only when every entry was
                    // granted.
                    mLocationPermissionGranted = true;


                }
                if (mLocationPermissionGranted) {
                    initMap();
                }
        }

    }


    /**
     * Applies the JSON style from resources, keeps the map, routes info-window taps here and hides
     * the map toolbar. With permission it either locates the device or, when GPS is off, asks the
     * user to change location settings.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        MapStyleOptions mapStyle = new MapStyleOptions(getResources().getString(R.string.style_json));
        googleMap.setMapStyle(mapStyle);
        map = googleMap;
        map.setOnInfoWindowClickListener(this);
        map.getUiSettings().setMapToolbarEnabled(false);

        if (mLocationPermissionGranted) {
            boolean gpsStatus = Utils.getStatusOfGPS();
            if (gpsStatus) {
                getDeviceLocation();
            } else {
                DialogsUtils.displayLocationSettingsRequest(activity, locationRequest, googleApiClient);
            }

            // Re-checked because setMyLocationEnabled throws a SecurityException when neither
            // location permission is held.
            if (ActivityCompat.checkSelfPermission(activity, FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            map.setMyLocationEnabled(true);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so events arrive only while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Adds a marker for each post whose "location" field matches the reverse-geocoded city; an
     * empty result adds nothing and shows no message.
     */
    private void placePostMarker(String cityName) {


        postManager.getPostsListByCityCountry(posts -> {
            if (!posts.isEmpty()) {
                for (Post post : posts) {
                    addPostsMarker(post);
                }
            }
        }, "location", cityName);

    }

    /**
     * Loads the post image at 128x128 and adds the marker only when the bitmap is ready. Markers
     * therefore appear in load order, and a failed load leaves that post without a marker. The
     * post id tag is what lets onInfoWindowClick open the post.
     */
    private void addPostsMarker(Post post) {
        LatLng latLng = new LatLng(post.getLat(), post.getLng());
        Log.d("oserver", "Map markers images");

        ImageUtil.loadImageWithSimpleTarget(GlideApp.with(App.getInstance()), post.getImagePath(),
                new SimpleTarget<Bitmap>(128, 128) {
                    @Override
                    public void onResourceReady(@NonNull final Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (map != null) {
                            Marker marker = map.addMarker(new MarkerOptions().position(latLng)
                                    .title(post.getTitle())
                                    .snippet(post.getDescription())
                                    .icon(BitmapDescriptorFactory.fromBitmap(createCustomMarker(activity, resource, post.getTitle()))));
                            marker.setTag(post.getId());
                        }


                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                    }
                });

    }

    /**
     * Renders the custom marker layout (circular image plus name) into a bitmap by measuring and
     * laying it out against the screen size, then drawing it onto a canvas. An Activity is needed
     * for both the inflater and the display metrics.
     */
    public static Bitmap createCustomMarker(Activity context, Bitmap resource, String _name) {

        View marker = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_marker_layout, null);

        CircleImageView markerImage = marker.findViewById(R.id.user_dp);
        markerImage.setImageBitmap(resource);
        TextView txt_name = marker.findViewById(R.id.name);
        txt_name.setText(_name);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        marker.setLayoutParams(new ViewGroup.LayoutParams(52, ViewGroup.LayoutParams.WRAP_CONTENT));
        marker.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        marker.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        marker.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(marker.getMeasuredWidth(), marker.getMeasuredHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        marker.draw(canvas);
        return bitmap;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Only post markers carry a tag. The user marker and the searched-place marker have none,
        // so tapping their info windows does nothing.
        String postId = (String) marker.getTag();
        if (postId != null) {
            Intent intent = new Intent(activity, PostDetailsActivity.class);
            intent.putExtra("PostDetailsActivity.POST_ID_EXTRA_KEY", postId);
            startActivity(intent);
            Answers.getInstance().logCustom(new CustomEvent("user clicked marker "));
        }
    }

    /**
     * Adds a plain marker for the picked place, then looks up posts whose "location" equals the
     * place name. Only when that is empty does it try "country" with the same name, and a toast
     * appears when both are empty. The map is not cleared, so markers from earlier searches
     * remain.
     */
    private void placePostOfCustomPlaces(String country, LatLng latLng) {

        if (map != null) {
            map.addMarker(new MarkerOptions().position(latLng).title(country));
        }
        Toast.makeText(activity, "" + activity.getString(R.string.please_wait_markers_placing), Toast.LENGTH_LONG).show();
        // Look up posts by location first, then fall back to country
        postManager.getPostsListByCityCountry(posts -> {
            if (!posts.isEmpty()) {
                for (Post post : posts) {
                    addPostsMarker(post);
                }
            } else {
                postManager.getPostsListByCityCountry(countryPosts -> {
                    if (!countryPosts.isEmpty()) {
                        for (Post post : countryPosts) {
                            addPostsMarker(post);
                        }
                    } else {
                        Toast.makeText(activity, "" + activity.getString(R.string.post_not_found_message), Toast.LENGTH_LONG).show();
                    }

                }, "country", country);
            }
        }, "location", country);

    }

    /**
     * Forwards destruction to the MapView, closes the post listeners and disconnects the API
     * client. The shared view is released only when the activity is finishing or being recreated;
     * otherwise a later instance in the same activity reuses it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null)
            mapView.onDestroy();

        postManager.closeListeners(activity);
        googleApiClient.disconnect();
        if (activity.isFinishing() || activity.isChangingConfigurations()) {
            view = null;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwarded because MapView does not follow the fragment lifecycle by itself.
        mapView.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

}
