/*
 * Lets the user pick a distance around a door's location on a map and returns it to the caller.
 * The door's coordinates and starting distance come from intent extras. The seek bar works in 50 m
 * steps from 100 m, and each progress change goes through setDistance, which updates the label and
 * redraws the marker and circle. Drawing waits for the map: drawDistanceCircle does nothing until
 * onMapReady stores it, and onMapReady then draws the current distance. The select button returns
 * the chosen metres under "distance".
 */
package com.quavolio.unicor.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quavolio.unicor.R;
import com.quavolio.unicor.data.model.DoorListData;
import com.quavolio.unicor.util.AppUtils;

import java.util.Locale;

public class DoorSmartEvsaToDistanceConfigActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener {

    //
// Private Variables

    private GoogleMap googleMap;
    /**
     * One marker reused for every redraw; updateMarker sets its position and adds it after
     * clearing the map.
     */
    private MarkerOptions markerOptions;
    private TextView distanceText;
    /**
     * Shared debounce time for the buttons here; a tap within 1000 ms of the last accepted one is
     * dropped.
     */
    private long lastClickTime = 0;

    //
// Protected Variables

    protected ImageView topMenuBackground;
    protected LatLng doorLocation;
    protected SeekBar distanceSeekBar;
    protected Button selectDistanceButton;
    protected Button resetDistanceButton;
    /**
     * Chosen distance in metres, kept in step with the seek bar by setDistance and returned by the
     * select button.
     */
    protected int distance;

    //
// Overriding Methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_smart_key_we_distance_config);
        this.hideProgress();
        this.initViews();

        // The top bar background is applied only when a door id is passed and DoorListData knows
        // that door.
        currentDoorId = getIntent().getLongExtra("doorId", -1L);
        if(currentDoorId > -1L && DoorListData.getDoorInfo(currentDoorId) != null) {
            AppUtils.setTopMenuBackground(this, DoorListData.getDoorInfo(currentDoorId).getDoorBgUrl(), topMenuBackground);
        }

        // Missing extras default to -1, giving the point (-1, -1). A distance of -1 maps to step
        // (-1-100)/50 = -2, which the seek bar holds as step 0 (100 m).
        double latitude = getIntent().getDoubleExtra("latitude", -1);
        double longitude = getIntent().getDoubleExtra("longitude", -1);
        this.doorLocation = new LatLng(latitude, longitude);
        this.distanceSeekBar.setProgress(this.distanceToProgress(getIntent().getIntExtra("distance", -1)));
        // SeekBar calls the listener only when progress changes, so the metres are stored here too.
        setDistance(progressToDistance(this.distanceSeekBar.getProgress()));

    } // end of onCreate

    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.googleMap = googleMap;
        this.googleMap.addMarker(new MarkerOptions().position(this.doorLocation).title("Marker in Sydney"));
        this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(this.doorLocation, 16f));
        // The circle for the distance on the seek bar, which may have moved before the map was ready.
        setDistance(this.distance);

    } // end of onMapReady

    @Override
    public void onClick(View view) {

        if (SystemClock.elapsedRealtime() - this.lastClickTime < 1000L) {
            return;
        }
        this.lastClickTime = SystemClock.elapsedRealtime();
        // Resets to step 2, which is 200 m, and redraws the marker and circle; setProgress also
        // runs the seek bar listener when the step changes.
        if(view.getId() == R.id.smart_evsato_distance_choice_reset_distance_btn) {
            this.distanceSeekBar.setProgress(2);
            this.googleMap.clear();
            this.updateMarker(this.doorLocation.latitude, this.doorLocation.longitude, "", "");
            this.drawDistanceCircle(200);
        }

    } // end of onClick

    //
// Private Methods

    protected void setDistance(int distance) {

        // Every distance change passes through here, so the label, the field and the circle stay
        // in step.
        this.distance = distance;
        // The label uses the default locale, e.g. 250 followed by the localized metre string.
        String distanceString = String.format(Locale.getDefault(),"%d %s", distance, getResources().getString(R.string.door_smart_distance_Meter));
        distanceText.setText(distanceString);
        drawDistanceCircle(distance);

    } // end of setDistance

    private void initViews() {

        topMenuBackground = findViewById(R.id.top_menu_background_img);
        ImageButton leftButton = findViewById(R.id.top_menu_right_button);
        // This button closes without setting a result, so the caller gets RESULT_CANCELED.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                finish();
            }
        });

        SupportMapFragment smartEvsaToTypeChoiceCommentMap = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives later in onMapReady; until then, drawing is skipped.
        smartEvsaToTypeChoiceCommentMap.getMapAsync(this);

        markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.door_location_register_marker));

        distanceText = findViewById(R.id.smart_evsato_distance_choice_distance_meter_view);
        distanceSeekBar = findViewById(R.id.smart_evsato_distance_choice_seek_bar);
        distanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                int distance = progressToDistance(progress);
                setDistance(distance);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        selectDistanceButton = findViewById(R.id.smart_evsato_distance_choice_select_this_distance_btn);
        resetDistanceButton = findViewById(R.id.smart_evsato_distance_choice_reset_distance_btn);
        selectDistanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                Intent data = new Intent();
                data.putExtra("distance", distance);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        resetDistanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // distanceToProgress(200) is step 2; if the step changed, the seek bar listener
                // then updates the label and circle.
                distanceSeekBar.setProgress(distanceToProgress(200));
            }
        });

    } // end of initViews

    private void updateMarker(double latitude, double longitude, String title, String snippet) {

        markerOptions.position(new LatLng(latitude, longitude));
        markerOptions.title(title);
        markerOptions.snippet(snippet);
        markerOptions.draggable(false);

        // clear also removes the circle, so drawDistanceCircle adds its circle after calling this.
        this.googleMap.clear();
        this.googleMap.addMarker( markerOptions );

    } // end of updateMarker

    /**
     * Integer division truncates, so a distance between steps falls to the step below: 230 gives
     * (230-100)/50 = 2, which is 200 m. Distances under 100 m give step 0 or a negative step.
     */
    protected int distanceToProgress(int distance) {

        return (distance - 100) / 50;

    } // end of distanceToProgress

    /**
     * Inverse of distanceToProgress: step 0 is 100 m and step 3 is 250 m.
     */
    private int progressToDistance(int progress) {

        return (progress * 50) + 100;

    } // end of progressToDistance

    /**
     * Returns early until the map is ready. Once it is, clears the map, re-adds the door marker
     * and draws a circle centred on the door with the given radius in metres.
     */
    private void drawDistanceCircle(int distance) {

        if (this.googleMap == null) {
            return;
        }
        CircleOptions circleOptions = new CircleOptions()
                .center(new LatLng(this.doorLocation.latitude, this.doorLocation.longitude))
                .strokeWidth(4f)
                .strokeColor(Color.parseColor("#FF8DB3D2"))
                .fillColor(Color.parseColor("#1A2281E3"))
                .radius(distance);

        this.googleMap.clear();
        this.updateMarker(this.doorLocation.latitude, this.doorLocation.longitude, "", "");
        this.googleMap.addCircle(circleOptions);

    } // end of drawDistanceCircle

} // end of DoorSmartEvsaToDistanceConfigActivity
