/*
 * Runs a Bluetooth LE scan for a fixed number of seconds while an animation plays, and reports
 * matching devices to a listener. Only devices whose name starts with a fixed prefix are kept, and
 * each distinct name is reported once through onDeviceFound. When the delay expires, the scan
 * stops and onScanFinished reports whether any device was found. The dialog never dismisses
 * itself, so the caller has to close it. Set the listener before showing the dialog, because the
 * scan starts in onCreate.
 */
package com.quavolio.evsato.bridge;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.quavolio.unicor.R;

import bluetooth.le.scan.BleScanCallback;
import bluetooth.le.scan.BleScanner;

import java.util.ArrayList;
import java.util.List;

public class BridgeDeviceFindDialog extends Dialog {
    private Activity activity;

    /**
     * Stays null until the first matching device arrives. A null list and an empty list both count
     * as nothing found at the end.
     */
    private List<BluetoothDevice> devices = null;
    private BridgeFindListener listener;

    private BleScanCallback scanCallback = new BleScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            String deviceName = device.getName();
            if (!TextUtils.isEmpty("GTDLKBRD")) {
                // Devices with no name, or with a name lacking the prefix, are ignored.
                if (deviceName == null || !deviceName.startsWith("GTDLKBRD")) {
                    return;
                }
            }
            addDevice(device);
        }
    };

    private int delayMillis;

    public BridgeDeviceFindDialog(Activity activity, int duration) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        // The duration is in seconds. For example, 10 becomes 10000 ms before the scan is stopped.
        delayMillis = (duration * 1000);
    }

    /**
     * Duplicates are detected by name, not by address, so two devices advertising the same name
     * are reported once. Stored names are never null because the scan callback rejects null names.
     */
    private void addDevice(BluetoothDevice device) {
        if (devices == null) {
            devices = new ArrayList<>();
        }
        for (BluetoothDevice existingDevice : devices) {
            if (existingDevice.getName().equals(device.getName())) {
                return; // already exists
            }
        }
        devices.add(device);

        if (listener != null) {
            listener.onDeviceFound(device);
        }
    }

    public void setListener(BridgeFindListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(false);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_bridge_device_find);

        ImageView deviceFindImageView = findViewById(R.id.bridge_ico_device_find_motion_img);
        AnimationDrawable motionAnimation = (AnimationDrawable) deviceFindImageView.getBackground();
        motionAnimation.start();

        // Scanning begins as soon as the dialog is created, with the same callback object that is
        // later passed to stopScan.
        BleScanner.startScan(scanCallback);

        // The handler uses the main looper, so the listener's onScanFinished runs on the UI
        // thread. The scan is stopped only when this delayed task runs.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BleScanner.stopScan(scanCallback);

                if (listener != null) {
                    // found is true when at least one matching device was added during the scan.
                    if (devices != null && devices.size() > 0) {
                        listener.onScanFinished(true);
                    } else {
                        listener.onScanFinished(false);
                    }
                }
            }
        }, delayMillis);
    }

    @Override
    public void setOnDismissListener(@Nullable OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }

    /**
     * onDeviceFound may fire several times during the scan. onScanFinished fires once, after the
     * scan has been stopped.
     */
    public interface BridgeFindListener {
        void onDeviceFound(BluetoothDevice device);

        void onScanFinished(boolean found);
    }
}
