/*
 * A settings screen for one door's smart-open behaviour: distance, delay, sensitivity and an
 * auto-lock flag. The door arrives as a serialized intent extra. Its settings are loaded from
 * UserPrefs into a DeviceSettings working copy and shown as button text. Each button's tag holds
 * the list index of the current choice. Choice dialogs and the distance screen write back into
 * that copy through the apply methods or onActivityResult. Leaving the screen saves the copy
 * locally, uploads it to the server and restarts the BLE service. A hidden test panel appears
 * after a rapid run of taps. Most click handlers share one 1-second debounce timestamp.
 */
package com.quavolio.evsato.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.evsato.data.settings.DeviceSettings;
import com.quavolio.evsato.data.settings.OperationMode;
import com.quavolio.evsato.data.settings.SensitivityLevel;
import com.quavolio.evsato.dialog.DistanceChoiceDialog;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.dialog.SensitivityChoiceDialog;
import com.quavolio.evsato.dialog.TimeChoiceDialog;
import com.quavolio.evsato.doorwidget.SmartEvsaToAction;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.UpdateAppConfigForDoor;
import com.evsato.sdk.server20.model.AppConfigForDoorModel;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.token.TokenMgt;

/**
 * Settings are edited in memory on deviceSettings and only persisted in saveSettings, which runs
 * from the confirm button and again from finish.
 */
public class DoorSmartOpenConfigActivity extends PermissionCheckActivity {

    protected ImageView backgroundImage;
    private ImageButton leftButton;
    private TextView distanceText;
    private Button distanceButton;
    private TextView timeText;
    private Button timeButton;
    private TextView sensitivityText;
    private Button sensitivityButton;
    protected ToggleButton distanceAlarmSwitch;
    protected TextView helpText;
    protected Button confirmButton;
    protected RelativeLayout testLayout;
    protected CheckBox testControlOnly;
    protected CheckBox allTestDebug;
    protected Button startButton;
    protected Button stopButton;

    private RelativeLayout hintLayout;
    private TextView hintText;

    /**
     * Working copy of the door's settings; null until loadSettings runs, so no listener that
     * touches it may fire before onCreate reaches loadSettings.
     */
    private DeviceSettings deviceSettings;
    private PermissionRelatedDataModel doorData;
    /**
     * Shared debounce timestamp: a tap on any debounced control blocks every other debounced
     * control for 1000 ms, not just itself.
     */
    private long lastClickTime;

    /**
     * Created fresh each time the matching picker is opened; the confirm listeners call close on
     * whichever instance was last assigned.
     */
    DistanceChoiceDialog distanceDialog;
    TimeChoiceDialog timeDialog;
    SensitivityChoiceDialog sensitivityDialog;

    /**
     * Start time of the current tap burst and the number of taps counted after it; shared by the
     * title listener and onTouchEvent.
     */
    private long lastTitleTapTime = 0;
    private int titleTapCount = 0;


    /**
     * Request code matched in onActivityResult to recognise the result of the distance screen.
     */
    private final int requestCodeDistance = 100;


    // Hint 만 닫히게
    View.OnClickListener hideHintListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Compares elapsed realtime, which is unaffected by wall-clock changes, against the
            // shared timestamp; e.g. a tap 600 ms after the last accepted one is dropped.
            if (SystemClock.elapsedRealtime() - DoorSmartOpenConfigActivity.this.lastClickTime < 1000L) {
                return;
            }
            DoorSmartOpenConfigActivity.this.lastClickTime = SystemClock.elapsedRealtime();
            hintLayout.setVisibility(View.GONE);
        }
    };

    // 뒤로가기 버튼 클릭
    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - DoorSmartOpenConfigActivity.this.lastClickTime < 1000L) {
                return;
            }
            DoorSmartOpenConfigActivity.this.lastClickTime = SystemClock.elapsedRealtime();
            if (v.getId() == R.id.top_menu_left_button) {
				finish();
			}
		}
	};

	/**
	 * Hint 정보를 보여준다.
	 */
	View.OnClickListener hintListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (SystemClock.elapsedRealtime() - DoorSmartOpenConfigActivity.this.lastClickTime < 1000L) {
				return;
			}
			DoorSmartOpenConfigActivity.this.lastClickTime = SystemClock.elapsedRealtime();

            // The popup is placed from the tapped label's on-screen position, shifted by half the
            // info icon's width and by half the distance row's height.
            RelativeLayout layoutBody = findViewById(R.id.door_smart_open_distance_layout);

            Resources res = v.getResources();
            Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.info_icon);

            int[] location = new int[2];
            v.getLocationOnScreen(location);

            int x = location[0] - Math.round(EvsaToUtils.dpToPx(v.getContext(), bmp.getWidth()) / 2f);
            int y = location[1] + Math.round(layoutBody.getHeight() / 2);

			// Text is chosen by the tapped view's id, so the same listener serves all three
			// labels.
			String text = hintTextFor(v);
            hintText.setText(text);
            hintLayout.setX(x);
            hintLayout.setY(y);
			hintLayout.setVisibility(View.VISIBLE);
		}
	};

    // 거리 설정 화면을 연다.
    View.OnClickListener distanceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (SystemClock.elapsedRealtime() - DoorSmartOpenConfigActivity.this.lastClickTime < 1000L) {
                return;
            }
            DoorSmartOpenConfigActivity.this.lastClickTime = SystemClock.elapsedRealtime();
            hintLayout.setVisibility(View.GONE);

            // Distance is picked on a separate screen rather than in a dialog; the result comes
            // back through onActivityResult.
            showLoading();
            openDistanceConfig();
		}
	};

	// 시간 설정 dialog 를 보여준다.
	View.OnClickListener timeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (SystemClock.elapsedRealtime() - DoorSmartOpenConfigActivity.this.lastClickTime < 1000L) {
				return;
			}
			DoorSmartOpenConfigActivity.this.lastClickTime = SystemClock.elapsedRealtime();
            hintLayout.setVisibility(View.GONE);

            showTimeDialog();
		}
	};

	// 감도 설정 dialog 를 보여준다
	View.OnClickListener sensitivityClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (SystemClock.elapsedRealtime() - DoorSmartOpenConfigActivity.this.lastClickTime < 1000L) {
				return;
			}
			DoorSmartOpenConfigActivity.this.lastClickTime = SystemClock.elapsedRealtime();
            hintLayout.setVisibility(View.GONE);

            showSensitivityDialog();
		}
	};

	// 거리 설정을 저장한다
	View.OnClickListener distanceConfirmListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (SystemClock.elapsedRealtime() - DoorSmartOpenConfigActivity.this.lastClickTime < 1000L) {
				return;
			}
			DoorSmartOpenConfigActivity.this.lastClickTime = SystemClock.elapsedRealtime();
			// The dialog is closed before the tag it left on the button is read and applied.
			distanceDialog.close();
			applyDistanceSetting();
		}
	};

	// 시간 설정을 저장한다
	View.OnClickListener timeConfirmListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (SystemClock.elapsedRealtime() - DoorSmartOpenConfigActivity.this.lastClickTime < 1000L) {
				return;
			}
			DoorSmartOpenConfigActivity.this.lastClickTime = SystemClock.elapsedRealtime();
			timeDialog.closeDialog();
			applyTimeSetting();
		}
	};

	// 감도 설정을 저장한다
	View.OnClickListener sensitivityConfirmListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (SystemClock.elapsedRealtime() - DoorSmartOpenConfigActivity.this.lastClickTime < 1000L) {
				return;
			}
			DoorSmartOpenConfigActivity.this.lastClickTime = SystemClock.elapsedRealtime();
			sensitivityDialog.close();
			applySensitivitySetting();
		}
	};

	/**
	 * Looks up every view and wires its listener. It must run before loadSettings, which writes
	 * into these views. The switch's listener also needs hintLayout, which is only assigned near
	 * the end of this method.
	 */
	private void initViews() {
        TextView titleText = findViewById(R.id.top_menu_title);
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap within 1000 ms of the burst start adds one; otherwise the tap starts a new
                // burst with count 0. With taps at 0, 100, 200, 300, 400 and 500 ms, the first tap
                // opens the burst and the next five raise the count to 5, showing the test panel.
                // Six quick taps are needed in all.
                if (System.currentTimeMillis() <= lastTitleTapTime + 1000L) {
                    titleTapCount++;
                    if (titleTapCount >= 5) {
                        testLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    lastTitleTapTime = System.currentTimeMillis();
                    titleTapCount = 0;
                }
            }
        });
        backgroundImage = findViewById(R.id.top_menu_background_img);
		leftButton = findViewById(R.id.top_menu_left_button);
		leftButton.setOnClickListener(backListener);
        distanceText = findViewById(R.id.door_smart_open_distance_view);
        distanceButton = findViewById(R.id.door_smart_open_distance_btn);
        timeText = findViewById(R.id.door_smart_open_time_view);
        timeButton = findViewById(R.id.door_smart_open_time_btn);
        sensitivityText = findViewById(R.id.door_smart_open_sensitivity_view);
        sensitivityButton = findViewById(R.id.door_smart_open_sensitivity_btn);
        distanceAlarmSwitch = findViewById(R.id.door_smart_distance_alarm_switch);
        helpText = findViewById(R.id.door_smart_open_help);
        helpText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SystemClock.elapsedRealtime() - DoorSmartOpenConfigActivity.this.lastClickTime < 1000L) {
					return;
				}
				DoorSmartOpenConfigActivity.this.lastClickTime = SystemClock.elapsedRealtime();
                hintLayout.setVisibility(View.GONE);

                Resources res = getResources();
                String linkUrl = res.getString(R.string.door_smart_evsato_help_link);

                // The help link comes from a string resource and is handed to whatever app handles
                // ACTION_VIEW for it.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(linkUrl));
                startActivity(intent);
            }
		});
        confirmButton = findViewById(R.id.door_smart_open_confirm_button);

        testLayout = findViewById(R.id.door_smart_open_test_layout);
        testLayout.setVisibility(View.GONE);

        // Tapping the test title stamps the current time as the last action time for this door's
        // BLE MAC.
        final TextView testTitleText = findViewById(R.id.door_smart_open_test_title);
        testTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmartEvsaToAction.setLastActionTime(getApplicationContext(), doorData.getBleMac(), System.currentTimeMillis());
            }
        });
        testControlOnly = findViewById(R.id.door_smart_open_test_control_only);
        // The two test checkboxes exclude each other: checking one unchecks the other, while both
        // may stay unchecked.
        testControlOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hintLayout.setVisibility(View.GONE);
                if (isChecked) {
                    allTestDebug.setChecked(false);
                }
            }
        });
        allTestDebug = findViewById(R.id.door_smart_open_all_test_debug);
        allTestDebug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hintLayout.setVisibility(View.GONE);
                if (isChecked) {
                    testControlOnly.setChecked(false);
                }
            }
        });
        startButton = findViewById(R.id.door_smart_open_test_start);
        stopButton = findViewById(R.id.door_smart_open_test_stop);

        distanceButton.setOnClickListener(distanceClickListener);
        timeButton.setOnClickListener(timeClickListener);
        sensitivityButton.setOnClickListener(sensitivityClickListener);

        // Changes go straight into deviceSettings; loadSettings' setChecked also fires this with
        // the stored value, which is harmless because deviceSettings is already set then.
        distanceAlarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					hintLayout.setVisibility(View.GONE);
                    deviceSettings.setAutoLock(isChecked);
				}
		});

        confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (SystemClock.elapsedRealtime() - DoorSmartOpenConfigActivity.this.lastClickTime < 1000L) {
						return;
					}
					DoorSmartOpenConfigActivity.this.lastClickTime = SystemClock.elapsedRealtime();
					hintLayout.setVisibility(View.GONE);

                    // finish also saves and refreshes, so this path runs both steps twice; the
                    // back button reaches the same save through finish alone.
                    saveSettings(v.getContext(), deviceSettings);
					refreshService();
					finish();
				}
		});

        // Unlike stop, start has no debounce check, so repeated taps each call startTest.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTest();
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - DoorSmartOpenConfigActivity.this.lastClickTime < 1000L) {
                    return;
                }
                DoorSmartOpenConfigActivity.this.lastClickTime = SystemClock.elapsedRealtime();
                stopTest();
            }
        });

        hintLayout = findViewById(R.id.door_smart_open_hint_layout);
        hintLayout.setVisibility(View.GONE);
        hintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - DoorSmartOpenConfigActivity.this.lastClickTime < 1000L) {
                    return;
                }
                DoorSmartOpenConfigActivity.this.lastClickTime = SystemClock.elapsedRealtime();
                hintLayout.setVisibility(View.GONE);
            }
        });
        hintText = findViewById(R.id.door_smart_open_hint_view);

        // The three labels show hints; the rows, root and scroll view below only hide them.
        distanceText.setOnClickListener(hintListener);
        timeText.setOnClickListener(hintListener);
        sensitivityText.setOnClickListener(hintListener);

        RelativeLayout rootLayout = findViewById(R.id.view_root_layout);
        rootLayout.setOnClickListener(hideHintListener);

        RelativeLayout childLayout1 = findViewById(R.id.door_smart_open_distance_layout);
        childLayout1.setOnClickListener(hideHintListener);
        RelativeLayout childLayout2 = findViewById(R.id.door_smart_open_time_layout);
        childLayout2.setOnClickListener(hideHintListener);
        RelativeLayout childLayout3 = findViewById(R.id.door_smart_open_sensitivity_layout);
        childLayout3.setOnClickListener(hideHintListener);
        RelativeLayout childLayout4 = findViewById(R.id.door_smart_open_distance_alarm_layout);
        childLayout4.setOnClickListener(hideHintListener);

		ScrollView scrollView = findViewById(R.id.scroll_view);
		scrollView.setOnClickListener(hideHintListener);
    }

    /**
     * Reads the chosen index from the button tag, e.g. index 3 becomes 250 m, stores it and shows
     * "250" with the metre label.
     */
    private void applyDistanceSetting() {
        int selectedDistance = (int) distanceButton.getTag();
        int distance = distanceIndexToMeters(selectedDistance);
        deviceSettings.setDistance(distance);
        distanceButton.setText(formatDistance(distance));
    }

    // 위치 설정 화면 열기
    private void openDistanceConfig() {
        String latitude = doorData.getLocLat();
        String longitude = doorData.getLocLong();

        // A coordinate of "0" or an empty string means the door has no base location yet, so the
        // distance screen is not opened; null values would throw here.
        if (latitude.equals("0") || latitude.equals("") || longitude.equals("0") || longitude.equals("")) {
            // 기본위치 설정을 먼저 해야 함
            showLocationNotSet();
            return;
        }

        // The distance screen gets the door id, its location coordinates and the current distance
        // so it can start from the saved value.
        Intent locationsIntent = new Intent(DoorSmartOpenConfigActivity.this, DoorSmartEvsaToDistanceConfigActivity.class);
        locationsIntent.putExtra("doorId", doorData.getDoorId());
        locationsIntent.putExtra("latitude", doorData.getLocation().getLatitude());
        locationsIntent.putExtra("longitude", doorData.getLocation().getLongitude());
        locationsIntent.putExtra("distance", deviceSettings.getDistance());
        startActivityForResult(locationsIntent, requestCodeDistance);
    }

    /**
     * Formats as number, space, localized metre label in the device locale, e.g. 200 becomes "200
     * " followed by that label.
     */
    private String formatDistance(int distance) {
        return String.format(getResources().getConfiguration().locale,
                "%d %s", distance, getResources().getString(R.string.door_smart_distance_Meter));
    }

    // 클릭된 항목에 맞는 Hint 문구
    private String hintTextFor(View v) {
        // An id other than the three labels yields an empty hint.
        int id = v.getId();
		String result = "";
        if (id == R.id.door_smart_open_distance_view) {
			result = getString(R.string.smart_evsato_hint_distance);
        } else if (id == R.id.door_smart_open_sensitivity_view) {
			result = getString(R.string.smart_evsato_hint_open_sensitivity);
        } else if (id == R.id.door_smart_open_time_view) {
			result = getString(R.string.smart_evsato_hint_open_time);
		}

		return result;
	}

    private String formatSeconds(int seconds) {
        return String.format(getResources().getConfiguration().locale,
                "%d %s", seconds, getResources().getString(R.string.door_smart_sec));
    }

    /**
     * Converts a level to the numeric value sent to the server: 10 for very sensitive, rising by
     * 10 per step to 50 for very insensitive, with NORMAL and anything else giving 30.
     */
    private int sensitivityToValue(SensitivityLevel _level) {
        switch (_level) {
            case VERY_SENSITIVE: return 10;
            case SENSITIVE: return 20;
            case INSENSITIVE: return 40;
            case VERY_INSENSITIVE: return 50;
            case NORMAL:
            default: return 30;
        }
    }

    /**
     * Maps a picker index 0 to 4 onto the levels from very sensitive to very insensitive; any
     * other index falls back to NORMAL.
     */
    private SensitivityLevel valueToSensitivity(int _value) {
        SensitivityLevel result = SensitivityLevel.NORMAL;

        switch (_value) {
            case 0:
                result = SensitivityLevel.VERY_SENSITIVE;
                break;
            case 1:
                result = SensitivityLevel.SENSITIVE;
                break;
            case 2:
                result = SensitivityLevel.NORMAL;
                break;
            case 3:
                result = SensitivityLevel.INSENSITIVE;
                break;
            case 4:
                result = SensitivityLevel.VERY_INSENSITIVE;
                break;
        }

        return result;
    }

    /**
     * Inverse of valueToSensitivity, used to seed the sensitivity button tag; NORMAL maps to 2.
     */
    private int sensitivityToIndex(SensitivityLevel _level) {
        switch (_level) {
            case VERY_SENSITIVE: return 0;
            case SENSITIVE: return 1;
            case INSENSITIVE: return 3;
            case VERY_INSENSITIVE: return 4;
            case NORMAL:
            default: return 2;
        }
    }

    /**
     * Localized display name for a level, defaulting to the normal label.
     */
    private String sensitivityLabel(SensitivityLevel _level) {
        switch (_level) {
            case VERY_SENSITIVE:
                return getResources().getString(R.string.door_smart_open_sensitivity_very_sensitive);
            case SENSITIVE:
                return getResources().getString(R.string.door_smart_open_sensitivity_sensitive);
            case INSENSITIVE:
                return getResources().getString(R.string.door_smart_open_sensitivity_insensitive);
            case VERY_INSENSITIVE:
                return getResources().getString(R.string.door_smart_open_sensitivity_very_insensitive);
            case NORMAL:
            default: return getResources().getString(R.string.door_smart_open_sensitivity_normal);
        }
    }

    /**
     * Shows the hint for the three labelled ids and hides it for any other id.
     */
    private void updateHintVisibility(int sourceViewId) {
        boolean isDistanceOrTimeOrSensitivity = false;
        if (sourceViewId == R.id.door_smart_open_distance_view
                || sourceViewId == R.id.door_smart_open_sensitivity_view
                || sourceViewId == R.id.door_smart_open_time_view) {
            isDistanceOrTimeOrSensitivity = true;
        }

        hintLayout.setVisibility(isDistanceOrTimeOrSensitivity ? View.VISIBLE : View.GONE);
    }

    /**
     * Same pattern as distance: tag index 2 becomes 15 seconds, which is stored as the delay and
     * shown with the seconds label.
     */
    private void applyTimeSetting() {
        int selectedTime = (int) timeButton.getTag();
        int time = secondsIndexToValue(selectedTime);
        deviceSettings.setDelay(time);
        timeButton.setText(formatSeconds(time));
    }

    private void showTimeDialog() {
        String timeText = this.timeText.getText().toString();
        // The dialog is given the confirm listener, the button whose tag carries the selection,
        // and the label's current text.
        timeDialog = new TimeChoiceDialog(DoorSmartOpenConfigActivity.this, timeConfirmListener, timeButton, timeText);
        timeDialog.show();
    }

    /**
     * Saves to local prefs first, then starts the upload, so the local copy does not depend on the
     * network call.
     */
    private void saveSettings(Context context, DeviceSettings settings) {
        UserPrefs.getInstance(getApplicationContext()).saveDoorSmartOpenConfig(settings);
        uploadAppConfig(settings);
    }

    private void applySensitivitySetting() {
        // The tag index is mapped to a level, stored and shown by its label; e.g. 4 becomes
        // VERY_INSENSITIVE.
        int selectedSensitivity = (int) sensitivityButton.getTag();
        SensitivityLevel sensitivity = valueToSensitivity(selectedSensitivity);
        deviceSettings.setSensitivity(sensitivity);
        sensitivityButton.setText(sensitivityLabel(sensitivity));
    }

    private void showSensitivityDialog() {
        // The dialog receives the button, so the selection reaches applySensitivitySetting through
        // the button's tag.
        sensitivityDialog = new SensitivityChoiceDialog(DoorSmartOpenConfigActivity.this, sensitivityConfirmListener, sensitivityButton);
        sensitivityDialog.show();
    }

    /**
     * Loads this door's stored settings and mirrors them as button text plus tag indexes. Text
     * shows the exact stored value, while the tag snaps to a list index. A stored distance of 275
     * shows "275" but tags index 2 (200 m).
     */
    private void loadSettings(long doorId) {
        deviceSettings = UserPrefs.getInstance(getApplicationContext()).getDoorSmartOpenConfig(doorId);
        String distanceText = formatDistance(deviceSettings.getDistance());
        String timeText = formatSeconds(deviceSettings.getDelay());
        String sensitivityText = sensitivityLabel(deviceSettings.getSensitivity());

        distanceButton.setText(distanceText);
        timeButton.setText(timeText);
        sensitivityButton.setText(sensitivityText);
        distanceButton.setTag(metersToDistanceIndex(deviceSettings.getDistance()));
        timeButton.setTag(secondsValueToIndex(deviceSettings.getDelay()));
        sensitivityButton.setTag(sensitivityToIndex(deviceSettings.getSensitivity()));

        // Fires the switch listener, which writes the same value back into deviceSettings.
        distanceAlarmSwitch.setChecked(deviceSettings.isAutoLock());
    }

    private void showNotice() {
        showMessageDialog(getString(R.string.door_smart_evsato_notice), MessageType.INFORMATION, null);
    }

    /**
     * With no bound service there is nothing to restart, so this returns quietly.
     */
    private void refreshService() {
        if (service == null) {
            return;
        }
        service.startBleService();
    }

    private void startTest() {
        // 토큰 만료 처리
        TokenMgt tokenMgt = new TokenMgt(this);
        // Sets the stored token's expiration time to the current time before the test begins.
        tokenMgt.setExpirationTimeToken(System.currentTimeMillis());

        // Control-only testing switches the working settings to SMART_OPEN mode; since finish
        // saves deviceSettings, that mode change is persisted when the screen closes.
        if (testControlOnly.isChecked()) {
            deviceSettings.setOperationMode(OperationMode.SMART_OPEN);
            SmartEvsaToAction.startSmartKeyTestMode(DoorSmartOpenConfigActivity.this, doorData, deviceSettings);
        } else {
            // Otherwise a "smartEvsaToTest" request goes to the service with this door's id, or -1
            // when the all-doors debug box is checked.
            long doorId = doorData.getDoorId();

            if (allTestDebug.isChecked()) {
                doorId = -1;
            }

            // Without a service no request is sent, yet the buttons below still flip to the
            // running state.
            if (service != null) {
                Intent sendIntent = new Intent("smartEvsaToTest");
                sendIntent.putExtra("doorId", doorId);
                service.requestDoorBle(sendIntent);
            }
        }

        // Start is disabled and stop enabled so only the opposite action is offered while a test
        // is running.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startButton.setEnabled(false);
                stopButton.setEnabled(true);
            }
        });
    }

    private void stopTest() {
        // Cancels the test mode for this door and restores the button states; finish calls this
        // even if no test was started.
        SmartEvsaToAction.cancelSmartKeyTestMode(doorData);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startButton.setEnabled(true);
                stopButton.setEnabled(false);
            }
        });
    }

    private void uploadAppConfig(DeviceSettings settings) {
        //	Update App Config for Door
        long doorId = doorData.getDoorId();
        final AppConfigForDoorModel body = new AppConfigForDoorModel();
        // The single operation mode decides the two use flags, so at most one of smart open and
        // magic touch is sent as 1.
        body.setUseSmartOpen(settings.getOperationMode() == OperationMode.SMART_OPEN ? 1 : 0);
        // Distance and delay go out as stored, while sensitivity is converted to the 10 to 50
        // scale by sensitivityToValue.
        body.setSmartOpenRage(settings.getDistance());
        body.setSmartOpenDuration(settings.getDelay());
        body.setSmartOpenSensitivity(sensitivityToValue(settings.getSensitivity()));
        body.setSmartOpenNotify(settings.isAutoLock() ? 1 : 0);
        body.setUseMagicTouch(settings.getOperationMode() == OperationMode.MAGIC_TOUCH ? 1 : 0);
        body.setMagicTouchRange(settings.getMaxDistance());
        body.setMagicTouchDuration(settings.getOpenWaitTime());
        body.setMagicTouchSensitivity(sensitivityToValue(settings.getMagicSensitivity()));
        body.setMagicTouchNotify(settings.isKeepAlive() ? 1 : 0);

        // Neither callback changes the screen or the settings, and the local save has already
        // finished before this request starts.
        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).updateAppConfigForDoor(doorId, body, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object result) {
                UpdateAppConfigForDoor.Response response = (UpdateAppConfigForDoor.Response) result;

            }

            @Override
            public void onFail(String errMsg) {
            }
        });

    }

    protected void showLocationNotSet() {
        showAlertDialog(getString(R.string.door_config_def_location_not_set), MessageType.WARRING, null);
    }

    @Override
    public void finish() {
        // The activity is marked finishing first; test cancellation, saving and the service
        // restart still run afterwards on the same call.
        super.finish();
        stopTest();
        saveSettings(DoorSmartOpenConfigActivity.this, deviceSettings);
        refreshService();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A canceled result leaves the distance unchanged; an OK result without a "distance" extra
        // falls back to 200 m.
        if (requestCode == requestCodeDistance && resultCode == Activity.RESULT_OK) {
            int distance = data.getIntExtra("distance", 200);
            deviceSettings.setDistance(distance);
            String distanceText = formatDistance(deviceSettings.getDistance());
            distanceButton.setText(distanceText);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_smart_open_config);

        Intent intent = getIntent();
        // Requires the "CurrentDoor" serializable extra; without it getDoorId would throw on null.
        doorData = (PermissionRelatedDataModel) intent.getSerializableExtra("CurrentDoor");
        doorId = doorData.getDoorId();

        // Views must exist before the background image and loadSettings write into them.
        initViews();

        EvsaToUtils.setImageFromFile(this, doorData.getDoorBgUrl(), backgroundImage);
        // The settings are loaded before the notice dialog appears, so the screen behind the
        // notice already shows the stored values.
        loadSettings(doorData.getDoorId());
        showNotice();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Hint 영역을 제외한 다른 곳 터치시 Hint 가 닫히게 설정
            updateHintVisibility(event.getSource());

            // Same six-tap burst rule as the title, counted here for down touches that reach the
            // activity itself.
            if (System.currentTimeMillis() <= lastTitleTapTime + 1000L) {
                titleTapCount++;
                if (titleTapCount >= 5) {
                    testLayout.setVisibility(View.VISIBLE);
                }
            } else {
                lastTitleTapTime = System.currentTimeMillis();
                titleTapCount = 0;
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * 거리 설정값 변환 <br>
     * 인덱스 -> 미터 <br>
     * [100, 150, 200, 250, 300, 350, 400]
     *
     * @param _distance 입력값(인덱스)
     * @return 결과값
     */
    private int distanceIndexToMeters(int _distance) {
        // Index to metres on a 50 m grid: 0 gives 100 and 6 gives 400, and any out-of-range index
        // gives 200.
        int result = 0;

        switch (_distance) {
            case 0:
                result = 100;
                break;
            case 1:
                result = 150;
                break;
            case 2:
                result = 200;
                break;
            case 3:
                result = 250;
                break;
            case 4:
                result = 300;
                break;
            case 5:
                result = 350;
                break;
            case 6:
                result = 400;
                break;
            default:
                result = 200;
                break;
        }

        return result;
    }

    /**
     * 거리 설정값 변환 <br>
     * 미터 -> 인덱스 <br>
     * [100, 150, 200, 250, 300, 350, 400]
     *
     * @param _distance 입력값(미터)
     * @return 결과값
     */
    private int metersToDistanceIndex(int _distance) {
        int result = 0;

        // Any distance not on the 100 to 400 grid maps to index 2, the 200 m entry, so the tag may
        // differ from the shown value.
        switch (_distance) {
            case 100:
                result = 0;
                break;
            case 150:
                result = 1;
                break;
            case 200:
                result = 2;
                break;
            case 250:
                result = 3;
                break;
            case 300:
                result = 4;
                break;
            case 350:
                result = 5;
                break;
            case 400:
                result = 6;
                break;
            default:
                result = 2;
                break;
        }

        return result;
    }

    /**
     * Index to seconds on a 5 s grid: 0 gives 5 and 5 gives 30, and an unknown index gives 5.
     */
    private int secondsIndexToValue(int _seconds) {
        int result = 0;

        switch (_seconds) {
            case 0:
                result = 5;
                break;
            case 1:
                result = 10;
                break;
            case 2:
                result = 15;
                break;
            case 3:
                result = 20;
                break;
            case 4:
                result = 25;
                break;
            case 5:
                result = 30;
                break;
            default:
                result = 5;
                break;
        }

        return result;
    }

    /**
     * Unlike the distance fallback, an unknown delay maps to the last index, 5 (30 s); e.g. a
     * stored 7 s tags index 5.
     */
    private int secondsValueToIndex(int _seconds) {
        int result = 0;

        switch (_seconds) {
            case 5:
                result = 0;
                break;
            case 10:
                result = 1;
                break;
            case 15:
                result = 2;
                break;
            case 20:
                result = 3;
                break;
            case 25:
                result = 4;
                break;
            case 30:
                result = 5;
                break;
            default:
                result = 5;
                break;
        }

        return result;
    }

}
