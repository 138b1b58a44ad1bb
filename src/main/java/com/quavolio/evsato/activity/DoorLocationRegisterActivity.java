/*
 * Lets the user pick a geographic point on a Google map and returns it to the launching screen as
 * an activity result. The camera target is the selection. While the user drags the map, a fixed
 * overlay image stands in for a pin. When a gesture-driven move comes to rest, the camera center
 * is reverse-geocoded, shown as an address and stored in selectedLatLng. The same state is also
 * set from intent coordinates, the device location, a typed address search (with a chooser dialog
 * when several addresses match) and marker drags. Confirming returns the point only if geocoding
 * finds an admin area or locality, and every Geocoder lookup here blocks the calling thread.
 */
package com.quavolio.evsato.activity;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.dialog.AddressChoiceDialog;
import com.quavolio.evsato.door.ChoiceItem;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own map-ready, API-client and map-gesture listener. Apart from the map-ready and
 * connection callbacks, only camera idle, gesture move start, marker drag end and clicks carry
 * behaviour.
 */
public class DoorLocationRegisterActivity extends PermissionCheckActivity implements
        OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleMap.OnCameraIdleListener,
        View.OnClickListener,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener,
        GoogleMap.OnMapLongClickListener,
        GoogleMap.OnMarkerDragListener,
        GoogleMap.OnCameraMoveCanceledListener {

    /**
     * The activity itself, used as the context for toasts, the geocoder and the fused location
     * client.
     */
    private Context mContext = DoorLocationRegisterActivity.this;
    /**
     * Built and connected in initViews, with auto-management tied to this activity. Its
     * onConnected callback requests the map again.
     */
    private GoogleApiClient apiClient;
    /**
     * Request code sent by moveToCurrentLocation and matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 1;
    private String logTag = "DoorLocationRegister";

    private TextView addressText;
    private EditText searchEditText;
    private Geocoder geocoder;

    private Button selectButton;

    /**
     * Result of the fused provider's last-location task; null when the device has no cached fix.
     */
    private Location currentLocation;
    /**
     * A single options object reused for every update; updateMarker overwrites its position, title
     * and snippet instead of creating a new one.
     */
    private MarkerOptions marker;

    /**
     * Coordinates passed in by the launching intent, or (-1, -1) when either extra is missing.
     */
    private LatLng initialLatLng;

    /**
     * Pin image drawn over the map's center, so it marks the camera target while the map itself
     * moves underneath.
     */
    private ImageView fakeMarkerImage;
    private GoogleMap googleMap;

    /**
     * The point confirmSelectedLocation returns. It is null before any selection and after the
     * remove button.
     */
    private LatLng selectedLatLng;

    private RelativeLayout guideLayout;

    /**
     * Set only for moves the user starts with a gesture. Programmatic moveCamera calls therefore
     * never trigger the geocoding in onCameraIdle.
     */
    private boolean isCameraMoving = false;

    /**
     * Stores the map, positions the camera, then registers the listeners. The initial move is not
     * a gesture, so even a late idle event from it leaves isCameraMoving false and does nothing.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // A failed initialization is only printed; setup continues with the map as delivered.
        try {
            //GoogleMap initialization
            MapsInitializer.initialize(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.googleMap = googleMap;

        moveToInitialLocation();
        this.googleMap.setOnCameraIdleListener(this);
        this.googleMap.setOnCameraMoveStartedListener(this);
        this.googleMap.setOnCameraMoveListener(this);
        this.googleMap.setOnMapLongClickListener(this);
        this.googleMap.setOnMarkerDragListener(this);
        this.googleMap.setOnCameraMoveCanceledListener(this);
        // The my-location button is debounced through the same lastClickTime as the other clicks.
        // Returning false lets the map's default action, centering on the user, run after the
        // marker and address are refreshed.
        this.googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                // Example: last click at 4400 ms and this one at 5000 ms gives 600 < 1000, so the
                // press is ignored but still returns false.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return false;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                requestCurrentLocation();
                return false;
            }
        });
    }

    @Override
    public void onCameraMoveCanceled() {

    }

    /**
     * Each getMapAsync call delivers its own onMapReady, so this reruns the map setup and
     * moveToInitialLocation a second time.
     */
    @Override
    public void onConnected(Bundle bundle) {
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_google)).getMapAsync(this);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * Finishes a gesture-driven drag: the point under the fixed overlay pin becomes the selection.
     */
    @Override
    public void onCameraIdle() {
        if (isCameraMoving) {
            // The flag is cleared before moveCamera below. The idle event that move produces
            // therefore falls through without geocoding again.
            isCameraMoving = false;
            double latitude = googleMap.getCameraPosition().target.latitude;
            double longitude = googleMap.getCameraPosition().target.longitude;

            String address = getAddressFromLocation(latitude, longitude);
            setSelectedLatLng(new LatLng(latitude, longitude));
            updateMarker(latitude, longitude, address, "(" + latitude + "," + longitude + ")");
            setAddressText(address);
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
            // Re-enables confirmation now that selectedLatLng matches the displayed point.
            selectButton.setEnabled(true);
        }
    }

    @Override
    public void onCameraMoveStarted(int i) {
        // Moves caused by the API, animations or the my-location button are ignored, so only user
        // drags invalidate the selection.
        if (i == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            isCameraMoving = true;
            // Confirming is blocked mid-drag, so the previous selectedLatLng cannot be returned
            // for a point the user is moving away from.
            selectButton.setEnabled(false);
            fakeMarkerImage.setVisibility(View.VISIBLE);
            // Removes everything drawn on the map, leaving only the overlay pin visible during the
            // drag.
            googleMap.clear();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onCameraMove() {
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    /**
     * Uses the dropped marker's position as the selection, reverse-geocoding it once for the
     * marker title and once for the address text.
     */
    @Override
    public void onMarkerDragEnd(Marker marker) {
        double latitude = marker.getPosition().latitude;
        double longitude = marker.getPosition().longitude;
        updateMarker(latitude, marker.getPosition().longitude, getAddressFromLocation(latitude, longitude), "(" + latitude + "," + longitude + ")");
        setAddressText(getAddressFromLocation(latitude, longitude));
        setSelectedLatLng(new LatLng(latitude, longitude));
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
    }

    /**
     * Every exit path, whether close, confirm or remove, goes through here, so all of them get the
     * same slide-down transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.xml.no_change, R.xml.push_down);
    }

    /**
     * Forward-geocodes the text and returns the first of up to 10 matches, or null for empty
     * input, a lookup error or no match.
     */
    private LatLng getLatLngFromAddress(String inputAddress) {
        List<Address> addresses = null;

        if (inputAddress.length() != 0) {

            try {
                // On IOException, addresses stays null.
                addresses = geocoder.getFromLocationName(inputAddress, 10);
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // With a null list, the NullPointerException here is caught and the method falls
                // through to return null.
                if (addresses.size() > 0) {
                    for (Address address : addresses) {
                    }

                    double latitude = addresses.get(0).getLatitude();
                    double longitude = addresses.get(0).getLongitude();
                    return new LatLng(latitude, longitude);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Same lookup as getLatLngFromAddress, but returns the whole list of up to 10 matches. It
     * returns null for empty input, an error or no match.
     */
    private List<Address> searchAddresses(String inputAddress) {
        List<Address> addresses = null;

        if (inputAddress.length() != 0) {
            try {
                addresses = geocoder.getFromLocationName(inputAddress, 10);
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (addresses.size() > 0) {
                    return addresses;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the first address line of the nearest reverse-geocoding result. Any failure or
     * missing line yields the location-info-empty string. moveToInitialLocation compares results
     * against that string, so it doubles as a "no address" marker.
     */
    private String getAddressFromLocation(double latitude, double longitude) {
        List<Address> addresses;
        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 20);
        } catch (Exception e) {
            e.printStackTrace();
            return getString(R.string.door_location_register_location_info_empty);
        }

        if (addresses != null && addresses.size() > 0) {
            Address address = addresses.get(0);

            if (address.getAddressLine(0) != null) {
                return address.getAddressLine(0);
            }
        }

        return getString(R.string.door_location_register_location_info_empty);
    }

    /**
     * Returns the selected point to the caller as double extras. A point with no administrative
     * area or locality is rejected with a toast and the screen stays open.
     */
    private void confirmSelectedLocation() {
        if (selectedLatLng == null || isLocalityEmpty(selectedLatLng.latitude, selectedLatLng.longitude)) {
            Toast.makeText(mContext, getString(R.string.door_location_register_location_info_not_locality), Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent();
        if (selectedLatLng != null) {
            intent.putExtra("selectedLatitude", selectedLatLng.latitude);
            intent.putExtra("selectedLongitude", selectedLatLng.longitude);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * True only when the first reverse-geocoding result lacks both admin area and locality. A
     * lookup error or an empty result returns false, so such points pass confirmation. Example: a
     * result with admin area set but locality null gives false.
     */
    private boolean isLocalityEmpty(double latitude, double longitude) {
        List<Address> addresses;
        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 20);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (addresses != null && addresses.size() > 0) {
            Address address = addresses.get(0);

            if (address.getAdminArea() == null && address.getLocality() == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts reverse-geocoding results at the point, capped at 20 by the request; returns 0 if the
     * lookup throws.
     */
    private int getAddressCount(double latitude, double longitude) {
        List<Address> addresses;
        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 20);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return addresses.size();
    }

    /**
     * Collects the first address line of each reverse-geocoding result, skipping results without
     * one. It returns null if the lookup throws and an empty list when nothing is found.
     */
    private ArrayList<String> getAddressList(double latitude, double longitude) {
        List<Address> addresses;
        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 20);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        ArrayList<String> addressStringArray = new ArrayList<>();
        if (addresses != null && addresses.size() > 0) {
            for (Address address : addresses) {
                if (address.getAddressLine(0) != null)
                    addressStringArray.add(address.getAddressLine(0));
            }
        }
        return addressStringArray;
    }

    /**
     * Resolves the typed text to its first forward match, then branches on how many addresses
     * reverse geocoding finds at that point. That count is not the number of text matches: one
     * search term can match once and still yield 3 nearby addresses, which opens the chooser.
     */
    private void searchAddress() {
        if (searchEditText.getText().toString().equals("")) {
            return;
        }

        LatLng latLng = getLatLngFromAddress(searchEditText.getText().toString());
        if (latLng != null) {
            int count = getAddressCount(latLng.latitude, latLng.longitude);

            if (count == 0) {
                // No address at the point: the coordinates are still selected, with the
                // placeholder text shown, and the camera zooms to level 17.
                updateMarker(latLng.latitude, latLng.longitude, getString(R.string.door_location_register_location_info_empty), "(" + latLng.latitude + "," + latLng.longitude + ")");
                setAddressText(getString(R.string.door_location_register_location_info_empty));
                setSelectedLatLng(latLng);
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
            } else if (count == 1) {
                String address = getAddressFromLocation(latLng.latitude, latLng.longitude);
                updateMarker(latLng.latitude, latLng.longitude, address, "(" + latLng.latitude + "," + latLng.longitude + ")");
                setAddressText(address);
                setSelectedLatLng(latLng);
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
            } else if (count > 1) {
                // Several addresses: nothing is selected until the user picks one in the dialog.
                showAddressChooser(getAddressList(latLng.latitude, latLng.longitude));
            }
        } else {
            Toast.makeText(mContext, getString(R.string.door_location_register_search_by_no_data_txt), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds views, creates the geocoder and marker options, connects the API client and reads the
     * initial coordinates. The onMapReady callback requested here calls moveToInitialLocation,
     * which reads initialLatLng from further down this method.
     */
    private void initViews() {
        topMenuBackgroundImg = (ImageView) findViewById(R.id.top_menu_background_img);
        addressText = (TextView) findViewById(R.id.door_location_register_current_location_address_txt);
        searchEditText = (EditText) findViewById(R.id.door_location_register_search_by_address_txt);
        fakeMarkerImage = (ImageView) findViewById(R.id.door_location_register_fake_marker_img);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_google)).getMapAsync(this);

        // Uses the device's default locale for all lookups on this screen.
        geocoder = new Geocoder(mContext);

        selectButton = (Button) findViewById(R.id.door_location_register_select_this_location_btn);

        marker = new MarkerOptions();
        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.door_location_register_marker));

        apiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        apiClient.connect();

        ((ImageButton) findViewById(R.id.top_menu_right_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares the 1-second debounce, so a close tap right after another control's tap
                // is ignored.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                finish();
            }
        });

        // initial Latitude, Longitude(if exists) assignment
        Intent i = getIntent();
        // -1 is the "not supplied" value that moveToInitialLocation checks for either coordinate.
        double initialLatitude = i.getDoubleExtra("latitude", -1);
        double initialLongitude = i.getDoubleExtra("longitude", -1);
        initialLatLng = new LatLng(initialLatitude, initialLongitude);

        fakeMarkerImage.setVisibility(View.VISIBLE);

        guideLayout = (RelativeLayout) findViewById(R.id.door_location_register_guide_layout);
        guideLayout.setVisibility(View.VISIBLE);

        // The guide overlay stays visible for 2000 ms after setup, then hides.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                guideLayout.setVisibility(View.GONE);
            }
        }, 2000);
    }

    /**
     * Takes the fused provider's last known location as the selection without moving the camera.
     * It does nothing when fine-location permission is missing on Android M or later, or when no
     * cached location exists.
     */
    private void requestCurrentLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // permission check
            if (checkSelfPermission(ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(mContext);
        fusedLocationProviderClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
            @Override
            public void onComplete(@NonNull Task<Location> task) {
                currentLocation = task.getResult();
                // no last known location available
                if (currentLocation == null) {
                    return;
                }
                updateMarker(currentLocation.getLatitude(), currentLocation.getLongitude(), getAddressFromLocation(currentLocation.getLatitude(), currentLocation.getLongitude()), "(" + currentLocation.getLatitude() + "," + currentLocation.getLongitude() + ")");
                setAddressText(getAddressFromLocation(currentLocation.getLatitude(), currentLocation.getLongitude()));
                setSelectedLatLng(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
            }
        });
    }

    /**
     * Only changes the reused MarkerOptions; the snippet holds the raw coordinates, for example
     * "(37.5,127.0)".
     */
    private void updateMarker(double latitude, double longitude, String address, String snippet) {
        marker.position(new LatLng(latitude, longitude));
        marker.title(address);
        marker.snippet(snippet);
        marker.visible(true);
    }

    /**
     * Turns on the my-location layer only long enough to read a fix. It polls every 100 ms until
     * the map reports a location or the screen is destroyed, re-running the permission branch on
     * each try, then turns the layer off again. Without the permission it only asks for it.
     */
    private void moveToCurrentLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // permission check
            if (checkSelfPermission(ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // The map's own button stays hidden here; onRequestPermissionsResult is where it
                // is turned on.
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            } else {
                // permission request
                requestPermissions(new String[]{ACCESS_FINE_LOCATION},
                        REQUEST_LOCATION_PERMISSION);
                return;
            }
        }
        // Reached on pre-M devices, or after the granted branch above, which already set the same
        // two flags.
        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Returns null until the my-location layer has a fix, which is why the retry below exists.
        Location location = googleMap.getMyLocation();

        if (location == null) {
            // Retries in 100 ms. Each retry repeats the permission check and re-enables the layer.
            // The isDestroyed guard stops the loop once the screen is gone.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed()) {
                        return;
                    }
                    moveToCurrentLocation();
                }
            }, 100);
            return;
        }
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 17));
        updateMarker(latitude, longitude, getAddressFromLocation(latitude, longitude), "(" + latitude + "," + longitude + ")");
        setAddressText(getAddressFromLocation(latitude, longitude));
        setSelectedLatLng(new LatLng(latitude, longitude));
        googleMap.setMyLocationEnabled(false);
    }

    /**
     * Chooses the starting point. Coordinates from the intent are used only if both are present
     * and reverse geocoding returns a real address; otherwise it falls back to the device
     * location. Example: (-1, 126.9) falls back because the latitude is -1.
     */
    private void moveToInitialLocation() {
        double lat = initialLatLng.latitude;
        double lng = initialLatLng.longitude;
        if (lat == -1 || lng == -1) {
            moveToCurrentLocation();
        } else {
            // A lookup error or a point with no address line both produce the placeholder string,
            // and both fall back.
            if (getAddressFromLocation(lat, lng).equals(getString(R.string.door_location_register_location_info_empty))) {
                moveToCurrentLocation();
            } else {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 17));
                updateMarker(lat, lng, getAddressFromLocation(lat, lng), "(" + lat + "," + lng + ")");
                setAddressText(getAddressFromLocation(lat, lng));
                setSelectedLatLng(new LatLng(lat, lng));
            }
        }
    }

    /**
     * Passing null clears the selection, which makes confirmSelectedLocation refuse to finish.
     */
    private void setSelectedLatLng(LatLng latLng) {
        selectedLatLng = latLng;
    }

    /**
     * One debounced handler for several controls, dispatched by view id. A tap within 1000 ms of
     * any earlier debounced tap is dropped.
     */
    @Override
    public void onClick(View view) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        if (view.getId() == R.id.door_location_register_search_by_address_btn) {
            // The search blocks on the geocoder. finally dismisses the loading view even if
            // searchAddress throws.
            try {
                showLoading();
                searchAddress();
            } finally {
                dismissLoading();
            }
        }

        if (view.getId() == R.id.door_location_register_select_this_location_btn) {
            confirmSelectedLocation();
        }

        // Clears the map, the text and the selection, then finishes with RESULT_OK and -1 in both
        // extras to signal that no location is set.
        if (view.getId() == R.id.door_location_register_remove_location_info_btn) {
            googleMap.clear();
            addressText.setText("");
            setSelectedLatLng(null);
            fakeMarkerImage.setVisibility(View.INVISIBLE);

            Intent intent = new Intent();
            intent.putExtra("selectedLatitude", -1);
            intent.putExtra("selectedLongitude", -1);
            setResult(RESULT_OK, intent);
            finish();
        }

        if (view.getId() == R.id.door_location_register_current_location_img) {
            moveToCurrentLocation();
        }
    }

    /**
     * Assigned in initViews and themed in onCreate, so initViews must run first.
     */
    protected ImageView topMenuBackgroundImg;

    /**
     * Builds the screen, then themes the top menu. A door id of 0 or more uses that door's cached
     * background image when the cache has an entry. Without an id the menu is plain black.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_location_register);

        initViews();

        Intent i = getIntent();
        long doorId = i.getLongExtra("doorId", -1);
        if (doorId > -1) {
            if (DoorCache.getPermissionByDoorId(doorId) != null) {
                EvsaToUtils.setImageFromFile(this, DoorCache.getPermissionByDoorId(doorId).getDoorBgUrl(), topMenuBackgroundImg);
            }
        } else {
            topMenuBackgroundImg.setBackgroundColor(Color.BLACK);
        }
        this.doorId = doorId;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Wraps each address line as a ChoiceItem for the dialog. A pick is resolved back to
     * coordinates by forward-geocoding the chosen line.
     */
    private void showAddressChooser(ArrayList<String> addressArrayList) {
        List<ChoiceItem> addressList = new ArrayList<>();

        for (String s : addressArrayList) {
            addressList.add(new ChoiceItem(s));
        }
        AddressChoiceDialog dialog = new AddressChoiceDialog(this, addressList);
        dialog.setListener(new AddressChoiceDialog.AddressSelectListener() {
            @Override
            public void onAddressSelected(String selectedAddress) {
                // This local variable shadows the field of the same name; the field is only
                // updated through setSelectedLatLng below.
                LatLng selectedLatLng = getLatLngFromAddress(selectedAddress);
                // The chosen line can fail to geocode back to a point, in which case the selection
                // is left unchanged.
                if (selectedLatLng == null) {
                    Toast.makeText(mContext, getString(R.string.door_location_register_search_by_no_data_txt), Toast.LENGTH_SHORT).show();
                    return;
                }

                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(selectedLatLng, 17));
                updateMarker(selectedLatLng.latitude, selectedLatLng.longitude, selectedAddress, "(" + selectedLatLng.latitude + "," + selectedLatLng.longitude + ")");
                setAddressText(selectedAddress);
                setSelectedLatLng(selectedLatLng);
            }
        });

        dialog.show();
    }

    /**
     * Posts through runOnUiThread, which runs the update at once when already on the UI thread and
     * otherwise queues it.
     */
    private void setAddressText(final String address) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addressText.setText(address);
            }
        });
    }

    /**
     * Turns on the my-location layer and its button only after a single fine-location grant.
     * Pressing that button then calls requestCurrentLocation through the listener set in
     * onMapReady.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_LOCATION_PERMISSION) {
            return;
        }
        // A cancelled request arrives with empty arrays. This length check returns before
        // grantResults[0] is read.
        if (permissions.length != 1) {
            return;
        } else if (!ACCESS_FINE_LOCATION.equals(permissions[0])) {
            return;
        }
        if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Runtime permissions exist only from Android M, so nothing is enabled below that level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // 권한 체크
        if (checkSelfPermission(ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
    }

    /**
     * Milliseconds of elapsedRealtime at the last accepted tap. It is shared by the close button,
     * the my-location button and onClick, so one debounce window covers all of them.
     */
    private long lastClickTime = 0;
}
