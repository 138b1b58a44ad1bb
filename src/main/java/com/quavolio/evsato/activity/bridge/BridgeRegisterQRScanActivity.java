/*
 * Scans QR codes with the camera until one matches the bridge code format, then passes the parsed
 * serial number and token back to the caller. The barcode view decodes continuously and is paused
 * on each decoded text, so one code is handled at a time; a code that does not match shows a
 * warning, and clicking it resumes scanning. The result is an Intent aimed at
 * BridgeRegisterFinishActivity, which the calling screen starts itself.
 */
package com.quavolio.evsato.activity.bridge;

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
import com.quavolio.evsato.activity.PermissionCheckActivity;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.unicor.R;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import java.util.List;

public class BridgeRegisterQRScanActivity extends PermissionCheckActivity {

  protected CompoundBarcodeView barcodeView;

  private boolean cameraPermitted = false;
  private long lastClickTime = 0L;

  View.OnClickListener backClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // 연속적으로 클릭 방지를 위한 타이머 작성
      if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
        return;
      }
      lastClickTime = SystemClock.elapsedRealtime();

      int id = v.getId();
      if (id == R.id.top_menu_left_button) {
        finish();
      }
    }
  };

  private void bindViews() {
    ImageButton backBtn = findViewById(R.id.top_menu_left_button);
    backBtn.setOnClickListener(backClickListener);

    barcodeView = findViewById(R.id.door_register_qr_scanner);
    // Continuous mode keeps reporting decoded codes, so the callback pauses the view on its own.
    barcodeView.decodeContinuous(decodeCallback);
    barcodeView.setStatusText("");
  }

  private void finishWithResult(String serialNo, String token) {
    // The intent is not started here; it goes back as result data so the calling screen can start
    // it under its own request code.
    Intent intent = new Intent(this, BridgeRegisterFinishActivity.class);
    intent.putExtra("type", getString(R.string.dialog_bridge_register_choice_sw));
    intent.putExtra("serialNo", serialNo);
    intent.putExtra("token", token);
    setResult(RESULT_OK, intent);
    finish();
  }

  private boolean isValidCode(String code) {
    // Only text that begins with this fixed prefix and contains a space is accepted as a bridge code.
    return code.indexOf("GTDLKBRD") == 0 && code.indexOf(" ") >= 0;
  }

  private BarcodeCallback decodeCallback = new BarcodeCallback() {
    @Override
    public void barcodeResult(final BarcodeResult result) {
      if (result.getText() != null) {
        // Pausing first stops further callbacks while this text is checked or the warning is open.
        barcodeView.pause();

        String code = result.getText();
        if (!isValidCode(code)) {
          String message = getString(R.string.dialog_bridge_register_qr_scan_not_code);
          View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The warning's click clears the session and resumes the camera so another code can
              // be scanned.
              clearSessionAndExit();
              barcodeView.resume();
            }
          };
          showMessageDialog(message, MessageType.WARRING, listener);
          return;
        }

        // The first space splits the text, so "GTDLKBRD123 abc" gives serial "GTDLKBRD123", with
        // the prefix kept, and token "abc"; any further spaces stay in the token.
        String serialNo = code.substring(0, code.indexOf(" "));
        String token = code.substring(code.indexOf(" ") + 1);

        finishWithResult(serialNo, token);
      }
    }

    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints) {
    }

  };

  private void resumeScanningDelayed() {
    Handler handler = new Handler(Looper.getMainLooper());
    // The resume is posted 10 ms later on the main thread rather than called directly inside
    // onCreate.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        barcodeView.resume();
      }
    }, 10);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_bridge_register_qrscan);

    bindViews();

    cameraPermitted = checkCameraStoragePermissions();

    resumeScanningDelayed();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (barcodeView != null) {
      barcodeView.pause();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    if (requestCode == requestCodeCamera) {
      // An empty grant array, as when the request is interrupted, counts as denied.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        // 권한이 있음
        cameraPermitted = true;
      } else {
        // 권한이 없을때
        cameraPermitted = false;
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (barcodeView != null) {
      barcodeView.resume();
    }
  }
}
