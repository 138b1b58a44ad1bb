/*
 * Closes the app on two back presses within two seconds. The first press shows a guide toast; the
 * second finishes every activity that ActivityMgt tracks and cancels the toast.
 */
package com.quavolio.unicor.util;

import android.app.Activity;
import android.widget.Toast;

import com.quavolio.unicor.R;

public class BackPressCloseHandler {

    private long lastBackPressTime = 0;
    private Toast toast;

    private Activity activity;

    public BackPressCloseHandler(Activity c) {
        activity = c;
    }

    public void onBackPressed() {
        // lastBackPressTime starts at 0, so the first press always shows the toast. A press 1500
        // ms later closes the app; one 2500 ms later shows the toast again and restarts the
        // window.
        if (System.currentTimeMillis() > lastBackPressTime + 2000) {
            lastBackPressTime = System.currentTimeMillis();
            showGuide();
            return;
        }
        if (System.currentTimeMillis() <= lastBackPressTime + 2000) {
            ActivityMgt.getInstance().removeAll();// 엑티비티 종료
            toast.cancel();
        }
    }

    public void showGuide() {
        String appHomeName = activity.getResources().getString(R.string.app_close_guide_msg);
        toast = Toast.makeText(activity, appHomeName, Toast.LENGTH_SHORT);
        toast.show();
    }
}
