/*
 * Reads a bridge QR code with the camera and returns the parsed serial number and token to the
 * screen that started it. The barcode view decodes continuously into barcodeCallback. On each
 * decoded text the callback pauses capture and checks the text with isValidBridgeCode. It then
 * either shows a warning, whose dismissal resumes capture, or finishes with a result intent.
 * Capture is paused in onPause and after each read, and resumed in onResume, after a warning and
 * 10 ms after onCreate.
 */
package com.quavolio.unicor.activity.bridge;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;

import com.google.zxing.ResultPoint;
import com.quavolio.unicor.R;
import com.quavolio.unicor.activity.BaseActivity;
import com.quavolio.unicor.dialog.DialogType;
import com.quavolio.unicor.util.DLog;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import java.util.List;

public class BridgeRegisterQRScanActivity extends BaseActivity {

    /******************************************************************************
     *  Data
     *****************************************************************************/
    private boolean mCameraPermissionGranted;

    private long lastClickTime = 0;

    protected CompoundBarcodeView compoundBarcodeView;

    /**
     * back button click listener
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // ...Prevent errant double tap
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            switch (view.getId()) {
                case R.id.top_menu_left_button:
                    // Leaving this way sets no result, so the caller receives RESULT_CANCELED and
                    // ignores it.
                    finish();
                    break;
            }
        }
    };

    /*********************************************************************************************************
     *  Interface
     ********************************************************************************************************/

    /**
     * qr scanner
     */
    private BarcodeCallback barcodeCallback = new BarcodeCallback() {

        @Override
        public void barcodeResult(BarcodeResult barcodeResult) {

            // Pausing first stops further decodes from arriving while this text is handled or a
            // warning is on screen.
            if (barcodeResult.getText() != null) {
                // pause capture
                compoundBarcodeView.pause();

                String codeStr = barcodeResult.getText();
                DLog.d("Bridge str = " + codeStr);

                if (!isValidBridgeCode(codeStr)) {
                    String msg = getString(R.string.dialog_bridge_register_qr_scan_not_code);
                    showInfoMessageDialog(msg, DialogType.WARRING, new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            closeMessageDialog();
                            // Capture restarts only after the warning is closed, so no new reading
                            // arrives behind the dialog.
                            compoundBarcodeView.resume();
                        }
                    });
                }
                else {
                    // The text is split at its first space: a reading of "A B C" gives serial
                    // number "A" and token "B C". isValidBridgeCode has already checked that a
                    // space exists, so indexOf does not return -1 here.
                    String serialNo = codeStr.substring(0, codeStr.indexOf(" "));
                    String token = codeStr.substring(codeStr.indexOf(" ") + 1);
                    DLog.d("Bridge SerialNo = " + serialNo + " token = " + token);
                    finishWithResult(serialNo, token);
                }
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> list) {}
    };

    private boolean isValidBridgeCode(String codeStr) {

        // A code is valid only when it starts with the prefix at index 0 and contains a space.
        return (codeStr.indexOf("GTDLKBRD") == 0 && codeStr.indexOf(" ") >= 0) ? true : false;
    }

    /**
     * bind views and scanner
     */
    private void bindViews() {
        ImageButton leftButton = (ImageButton) findViewById(R.id.top_menu_left_button);
        leftButton.setOnClickListener(backClickListener);

        // QR capture
        compoundBarcodeView = (CompoundBarcodeView) findViewById(R.id.door_register_qr_scanner);
        // decodeContinuous keeps delivering results until the view is paused, which is why the
        // callback pauses the view itself.
        compoundBarcodeView.decodeContinuous(barcodeCallback);
        compoundBarcodeView.setStatusText("");
    }

    private void resumeScanningDelayed() {
        final Handler handler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                compoundBarcodeView.resume();
            }
        };
        // The resume runs on the main thread 10 ms later, after onCreate has returned, rather than
        // inside it; onResume also resumes the same view.
        handler.postDelayed(runnable, 10);
    }

    /*********************************************************************************************************
     *  implements
     ********************************************************************************************************/

    /**
     * called when activity is starting
     * @param savedInstanceState stored data
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bridge_register_qrscan);

        bindViews();

        // requestCameraAndStoragePermissions is inherited. Its return value is kept as the
        // permission state until onRequestPermissionsResult updates it.
        mCameraPermissionGranted = requestCameraAndStoragePermissions();
        resumeScanningDelayed();
    }

    /**
     * Perform final clean before activity is get destroyed
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * called when activity in not in foreground
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Stops capture while the screen is in the background; onResume starts it again.
        if (compoundBarcodeView != null) {
            compoundBarcodeView.pause();
        }
    }

    /**************************************************
     * Camera / Storage permission
     *************************************************/
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Only request code 200 is handled; results under any other code leave the flag
            // unchanged.
            case 200:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mCameraPermissionGranted = true;
                } else {
                    mCameraPermissionGranted = false;
                }
                break;
        }
    }

    /**
     * called when activity comes to the foreground
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (compoundBarcodeView != null) {
            // resume capture
            compoundBarcodeView.resume();
        }
    }

    /***************************************************************************************************************
     *  Implement
     **************************************************************************************************************/

    /**
     * Return the scanned serial number and token to the caller
     */
    private void finishWithResult(String serialNo, String token) {
        // The intent targets BridgeRegisterFinishActivity so the caller can launch it straight
        // from onActivityResult. The type extra marks the QR route, and the token travels with the
        // serial number.
        Intent intent = new Intent(this, BridgeRegisterFinishActivity.class);
        intent.putExtra("type", getString(R.string.dialog_bridge_register_choice_sw));
        intent.putExtra("serialNo", serialNo);
        intent.putExtra("token", token);
        setResult(RESULT_OK, intent);
        finish();
    }

}
