/*
 * Lets the user pick a point on a Google map and writes it back to a target button: the button's
 * tag holds a Location and its text holds the reverse-geocoded address. The constructor copies any
 * Location already in the tag. onCreate wires the buttons and requests the map asynchronously, and
 * onMapReady then either shows that stored point or starts locating the device. Map taps and
 * marker drags overwrite selectedLocation, and confirm writes it to the button, or clears the
 * button when it is null. locateHandler holds delayed locate retries, which taps, drags and onStop
 * cancel. The map fragment belongs to the activity's fragment manager, so close and confirm remove
 * it before dismissing.
 */
package com.quavolio.evsato.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;

/**
 * 經緯度設定
 */
public class MapLocationDialog extends Dialog
{
    /**
     * A single timestamp shared by the close, my-location, clear and confirm buttons and the GPS
     * prompt's button, so an accepted press on one blocks the others for the window.
     */
    private long lastClickTime = 0;
    private Activity activity;
    /**
     * Null until onMapReady runs; the button handlers check it before using the map.
     */
    private GoogleMap map;
    private Button targetButton;
    /**
     * Working pick, written to the target button only on confirm.
     */
    private Location selectedLocation;
    private boolean showGuide;
    /**
     * Runs the delayed locate attempts; clearing its queue stops the retry loop.
     */
    private final Handler locateHandler = new Handler();

    public MapLocationDialog(Activity activity, Button targetButton, boolean showGuide)
    {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.targetButton = targetButton;
        this.showGuide = showGuide;

        if (targetButton.getTag() != null)
        {
            // Copied rather than shared, so editing the pick leaves the button's tag untouched
            // until confirm.
            this.selectedLocation = new Location((Location) this.targetButton.getTag());
        }
    }
/**關閉**/
    View.OnClickListener closeClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
            {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // Closing discards the pick; the target button keeps its old tag and text.
            removeMapFragment(activity);
            dismiss();
        }
    };
/**我的位置/清除標記/確認**/
    View.OnClickListener mapClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
            {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // A single listener serves three buttons, told apart by view id, and the 1000 ms
            // window above covers all three together.
            if (view.getId() == R.id.map_google_my_location)
            {
                if (map != null)
                {
                    locateCurrentPosition(map);
                }
            }

            if (view.getId() == R.id.map_google_marker_clear)
            {
                if (map != null)
                {
                    // Removes the marker and accuracy circle. With the pick now null, confirm will
                    // clear the button.
                    map.clear();
                    selectedLocation = null;
                }
            }

            if (view.getId() == R.id.popup_confirm_button)
            {
                if (selectedLocation != null)
                {
                    targetButton.setTag(selectedLocation);
                    // The button label is the reverse-geocoded address of the picked coordinates.
                    targetButton.setText(EvsaToUtils.reverseGeocode(view.getContext(), selectedLocation.getLatitude(), selectedLocation.getLongitude()));
                }
                else
                {
                    // The tag becomes null here, so the next dialog built for this button has no
                    // stored point and starts by locating the device.
                    targetButton.setTag(selectedLocation);
                    targetButton.setText("");
                }

                removeMapFragment(activity);
                dismiss();
            }
        }
    };
/**取得地圖**/
    OnMapReadyCallback mapReadyCallback = new OnMapReadyCallback()
    {
        @Override
        public void onMapReady(GoogleMap googleMap)
        {
            map = googleMap;

            try
            {
                // Throws SecurityException without location permission. It is caught so the map
                // can still be used for manual picks.
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            }
            catch (SecurityException e)
            {
                e.printStackTrace();
            }

            setMapListeners(googleMap);
            // With no stored pick, locating starts 100 ms later through locateHandler, so a map
            // tap in that time cancels it. Otherwise the stored point is marked and centred.
            if (selectedLocation == null)
            {
                locateHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        locateCurrentPosition(map);
                    }
                }, 100);
            }
            else
            {
                showMarker(googleMap, selectedLocation);
                moveCamera(googleMap, selectedLocation);
            }
        }
    };
/**顯示標記**/
    private void showMarker(GoogleMap googleMap, Location location)
    {
        // Clearing first keeps a single marker and a single circle on the map.
        googleMap.clear();

        LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
        String title = EvsaToUtils.reverseGeocode(activity, location.getLatitude(), location.getLongitude());
        Marker marker =
                googleMap.addMarker(new MarkerOptions()
                                    .position(latlng)
                                    .snippet(title)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.door_register_map_mark))
                                    .title(location.getProvider()));
        // Draggable so that onMarkerDragEnd can move the pick.
        marker.setDraggable(true);
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(latlng);
        // The radius in meters is the location's accuracy. A Location newly created by a tap has
        // none set, so its circle has radius zero.
        circleOptions.radius(location.getAccuracy());
        // Colors are given as ARGB hex strings, making both the outline and the fill translucent.
        circleOptions.strokeColor(Color.parseColor("#884169e1"));
        circleOptions.fillColor(Color.parseColor("#5587cefa"));
        googleMap.addCircle(circleOptions);
    }
/**檢查是否啟GPS**/
    private boolean checkGpsEnabled(Activity activity)
    {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // When GPS is off, a prompt offers to open the system location settings, and false is
        // returned at once without waiting for the user.
        if (!isGpsEnabled)
        {
            new AlertDialog.Builder(activity)
                           .setTitle(activity.getString(R.string.door_location_gps_service_title))
                           .setMessage(activity.getString(R.string.door_location_gps_service_enable))
                           .setPositiveButton(activity.getString(R.string.button_title_confirm), new DialogInterface.OnClickListener()
                           {
                               @Override
                               public void onClick(DialogInterface dialog, int which)
                               {
                                   // Uses the same shared timestamp as the dialog's buttons.
                                   if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                                   {
                                       return;
                                   }
                                   lastClickTime = SystemClock.elapsedRealtime();

                                   Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                   intent.addCategory(Intent.CATEGORY_DEFAULT);
                                   // Opens the system screen for location sources; the map dialog
                                   // stays open underneath.
                                   activity.startActivity(intent);
                               }
                           }).show();
        }
        return isGpsEnabled;
    }
/**初始化地圖**/
    private void initMap(Activity activity)
    {
        FragmentManager fragmentManager = activity.getFragmentManager();
        // Expects the map fragment from the inflated layout to be registered under this id in the
        // activity's fragment manager.
        MapFragment mapFragment = (MapFragment) fragmentManager.findFragmentById(R.id.map_google);
        mapFragment.getMapAsync(mapReadyCallback);
    }
/**移除地圖**/
    private void removeMapFragment(Activity activity)
    {
        FragmentManager fragmentManager = activity.getFragmentManager();
        MapFragment mapFragment = (MapFragment) fragmentManager.findFragmentById(R.id.map_google);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(mapFragment);
        // FragmentTransaction.commit schedules the removal rather than doing it immediately.
        fragmentTransaction.commit();
    }
/**鏡頭移動**/
    private void moveCamera(GoogleMap googleMap, Location location)
    {
        // Jumps straight to the point at zoom 17. The animation that follows targets the same
        // zoom, so it doesn't change the zoom level further.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 17));
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(17), 2000, null);
    }
/**地圖監聽設定**/
    private void setMapListeners(final GoogleMap googleMap)
    {
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener()
        {
            @Override
            public void onMapClick(LatLng latLng)
            {
                // A manual pick cancels any pending locate attempt, so a later device fix can't
                // replace it.
                locateHandler.removeCallbacksAndMessages(null);
                if (selectedLocation == null)
                {
                    // Reused when present, so a pick that began as a device fix keeps that fix's
                    // other fields, such as accuracy, and only its coordinates change.
                    selectedLocation = new Location("");
                }
                selectedLocation.setLatitude(latLng.latitude);
                selectedLocation.setLongitude(latLng.longitude);
                showMarker(googleMap, selectedLocation);
            }
        });

        googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener()
        {
            @Override
            public void onMarkerDragEnd(Marker marker)
            {
                // The end of a drag is handled like a tap at the marker's new position.
                LatLng latLng = marker.getPosition();
                locateHandler.removeCallbacksAndMessages(null);
                if (selectedLocation == null)
                {
                    selectedLocation = new Location("");
                }
                selectedLocation.setLatitude(latLng.latitude);
                selectedLocation.setLongitude(latLng.longitude);
                showMarker(googleMap, selectedLocation);
            }

            @Override
            public void onMarkerDrag(Marker marker)
            {

            }

            @Override
            public void onMarkerDragStart(Marker marker)
            {

            }
        });

        googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener()
        {
            @Override
            public boolean onMyLocationButtonClick()
            {
                // Uses a 2000 ms window on the shared timestamp. Both paths return false, which
                // leaves the map's default my-location behavior in place.
                if (SystemClock.elapsedRealtime() - lastClickTime < 2000)
                {
                    return false;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                locateCurrentPosition(googleMap);
                return false;
            }
        });
    }
/**當前位置設定**/
    private void locateCurrentPosition(GoogleMap googleMap)
    {

        // When GPS is off, only the prompt appears and no retry is scheduled. When it is on and a
        // fix is available, selectedLocation is replaced by it, replacing any earlier pick.
        if (checkGpsEnabled(activity))
        {
                // Null while no fix is available.
                Location location = googleMap.getMyLocation();
                if (location != null)
                {
                    selectedLocation = location;
                    showMarker(googleMap, selectedLocation);
                    moveCamera(googleMap, selectedLocation);
                }else {
                    // 位置尚未取得時稍後重試
                    locateHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Retries read the map field rather than the parameter. They repeat
                            // every 500 ms until a fix arrives or the queue is cleared by a tap, a
                            // drag or onStop.
                            locateCurrentPosition(map);
                        }
                    }, 500);
                }
        }
    }
/**GPS啟用時移動鏡頭到指定位置**/
    private void moveToLocationIfGps(GoogleMap googleMap, Location location)
    {
        // Does nothing for a null location; when GPS is off, only the prompt appears.
        if (location == null)
        {
            return;
        }

        if (checkGpsEnabled(activity))
        {
            moveCamera(googleMap, location);
        }
    }

/**顯示全螢幕**/
    private void applyFullscreen(androidx.appcompat.app.AppCompatDialog appCompatActivity)
    {
        appCompatActivity.getWindow().getDecorView().setSystemUiVisibility(
                       View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                       View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Not cancelable, so the dialog closes only through close or confirm.
        setCancelable(false);

        //背景變暗
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.8f;
        getWindow().setAttributes(params);
        setContentView(R.layout.dialog_popup_map_google);

        //關閉
        ImageButton close = findViewById(R.id.popup_close_icon);
        close.setOnClickListener(closeClickListener);

        ImageButton myLocation = findViewById(R.id.map_google_my_location);
        myLocation.setOnClickListener(mapClickListener);
        Button clearMarker = findViewById(R.id.map_google_marker_clear);
        clearMarker.setOnClickListener(mapClickListener);
        Button confirm = findViewById(R.id.popup_confirm_button);
        confirm.setOnClickListener(mapClickListener);

        // The map loads asynchronously, and mapReadyCallback continues the setup once it is ready.
        initMap(activity);

        RelativeLayout markerGuide = findViewById(R.id.map_google_marker_guide_layout);
        // When requested, the guide plays the alpha animation; otherwise it is hidden but still
        // takes up its space.
        if (showGuide)
        {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_alpha);
            markerGuide.startAnimation(animation);
        }
        else
        {
            markerGuide.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onStop()
    {
        // Drops pending locate retries so none run after the dialog stops.
        locateHandler.removeCallbacksAndMessages(null);
        super.onStop();
    }
}
