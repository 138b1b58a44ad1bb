/*
 * Lets the user pick a radius around a door's location in 50 m steps and returns it as the
 * "distance" extra with RESULT_OK. The location and starting distance come from intent extras. The
 * seek bar drives showDistance, which stores the value in distance, updates the label and redraws
 * the circle; the select button sends that stored value back. The map arrives asynchronously, so
 * drawCircle does nothing until onMapReady draws the circle for the current distance. Each redraw
 * clears the map and re-adds one marker and one circle.
 */
package com.quavolio.evsato.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;

import java.util.Locale;

public class DoorSmartEvsaToDistanceConfigActivity extends PermissionCheckActivity implements OnMapReadyCallback, OnClickListener {
	private GoogleMap googleMap;
	/**
	 * One MarkerOptions with the custom icon from initViews, reused by updateMarker on every
	 * redraw.
	 */
	private MarkerOptions marker;

	/**
	 * Built from the latitude and longitude extras, each defaulting to -1 when missing.
	 */
	protected LatLng location;

	protected SeekBar distanceSeekBar;

	private TextView distanceText;
	protected Button selectButton;
	protected Button resetButton;

	// The distance in meters shown on the seek bar
	protected int distance;

	/**
	 * One-second debounce shared by the close, select and reset buttons and onClick.
	 */
	private long lastClickTime;

	protected ImageView backgroundImage;
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_door_smart_key_we_distance_config);

		dismissLoading();

		initViews();

		// A missing doorId extra (-1) or a door with no cached permission leaves the background
		// image unset.
		doorId = getIntent().getLongExtra("doorId", -1);
		if(doorId>-1 && DoorCache.getPermissionByDoorId(doorId)!=null)
			EvsaToUtils.setImageFromFile(this, DoorCache.getPermissionByDoorId(doorId).getDoorBgUrl(), backgroundImage);

		double latitude = getIntent().getDoubleExtra("latitude", -1);
		double longitude = getIntent().getDoubleExtra("longitude", -1);
		location = new LatLng(latitude, longitude);
		// 200 m gives progress (200-100)/50 = 2. A missing extra (-1) gives -101/50 = -2, since
		// integer division truncates, which the bar holds as 0 (100 m).
		distanceSeekBar.setProgress(distanceToProgress(getIntent().getIntExtra("distance", -1)));
		// setProgress fires no change when the bar already holds that progress.
		showDistance(progressToDistance(distanceSeekBar.getProgress()));
	}

	private void initViews() {
		backgroundImage = (ImageView) findViewById(R.id.top_menu_background_img);
		ImageButton rightButton = (ImageButton) findViewById(R.id.top_menu_right_button);
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
					return;
				}
				lastClickTime = SystemClock.elapsedRealtime();

				// Closes without setResult, so the caller receives no distance.
				finish();
			}
		});

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		// The map is delivered later to onMapReady, and googleMap stays null until then.
		mapFragment.getMapAsync(this);

		marker = new MarkerOptions();
		marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.door_location_register_marker));

		distanceText = (TextView) findViewById(R.id.smart_evsato_distance_choice_distance_meter_view);

		distanceSeekBar = (SeekBar) findViewById(R.id.smart_evsato_distance_choice_seek_bar);
		distanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser) {
                // Fires for programmatic setProgress too.
                showDistance(progressToDistance(progress));
			}

			@Override
			public void onStartTrackingTouch (SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch (SeekBar seekBar) {

			}
		});

		selectButton = (Button) findViewById(R.id.smart_evsato_distance_choice_select_this_distance_btn);
		resetButton = (Button) findViewById(R.id.smart_evsato_distance_choice_reset_distance_btn);

		selectButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
					return;
				}
				lastClickTime = SystemClock.elapsedRealtime();

				Intent intent = new Intent();
				// Sends the value last passed to showDistance, which follows the seek bar.
				intent.putExtra("distance", distance);
				setResult(Activity.RESULT_OK, intent);

				finish();
			}
		});

		resetButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
					return;
				}
				lastClickTime = SystemClock.elapsedRealtime();

				// Progress 2 is 200 m and the change listener redraws; if the bar is already at 2
				// nothing fires, but 200 m is already shown then.
				distanceSeekBar.setProgress(distanceToProgress(200));
			}
		});
	}

	// Seek bar steps are 50 m, starting at 100 m
	protected int distanceToProgress (int distance) {
		// Integer division truncates toward zero, so 175 m gives progress 1, which shows as 150 m.
		return (distance - 100) / 50;
	}

	private int progressToDistance (int progress) {
		// Inverse for exact steps: progress 3 gives 3 × 50 + 100 = 250 m.
		return (progress * 50) + 100;
	}

	@Override
	public void onMapReady (GoogleMap googleMap) {
		try {
			// Initialization errors are printed and map setup continues.
			MapsInitializer.initialize(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.googleMap = googleMap;
		// This titled marker is removed right away, because showDistance reaches drawCircle, which
		// clears the map and re-adds the icon marker.
		googleMap.addMarker(new MarkerOptions().position(location).title("Marker in Sydney"));
		this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 16.0F));

		// Draw the circle for the distance on the bar, which may have moved before the map was ready
		showDistance(distance);
	}

    protected void showDistance(int aDistance) {
        distance = aDistance;

        // Formats with the device locale, e.g. 200, a space and the localized meter word.
        String showDistance = String.format(Locale.getDefault(), "%d %s", distance, getResources().getString(R.string.door_smart_distance_Meter));
        distanceText.setText(showDistance);

        drawCircle(distance);
    }

	@Override
	public void onClick (View v) {
		if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
			return;
		}
		lastClickTime = SystemClock.elapsedRealtime();

		if (v.getId() == R.id.smart_evsato_distance_choice_reset_distance_btn) {
			// Progress 2 is 200 m, and the map is also cleared and redrawn here with a 200 m
			// circle.
			distanceSeekBar.setProgress(2);

			googleMap.clear();

			updateMarker(location.latitude, location.longitude, "", "");

			drawCircle(200);
		}
	}

	private void drawCircle (int radius) {
		// Before onMapReady there is no map; onMapReady draws the circle later from distance.
		if (googleMap == null) {
			return;
		}
		// Circle radius is in meters, so the ring matches the chosen distance.
		CircleOptions circleOptions = new CircleOptions()
			.center(new LatLng(location.latitude, location.longitude))
			.strokeWidth(4)
			.strokeColor(Color.parseColor("#FF8DB3D2"))
			.fillColor(Color.parseColor("#1A2281E3"))
			.radius(radius);

		// Clearing first keeps a single circle; updateMarker clears again before adding the
		// marker, so the circle is added last to survive.
		googleMap.clear();
		updateMarker(location.latitude, location.longitude, "", "");
		googleMap.addCircle(circleOptions);
	}

	private void updateMarker (double latitude, double longitude, String title, String snippet) {
		marker.position(new LatLng(latitude, longitude));
		marker.title(title);
		marker.snippet(snippet);

		marker.draggable(false);

		// Removes every overlay, including any circle, so the map holds only this marker
		// afterwards.
		googleMap.clear();
		googleMap.addMarker(marker);
	}
}
