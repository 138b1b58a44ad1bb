package com.quavolio.evsato.util;

import android.app.Activity;
import android.widget.Toast;

import com.quavolio.evsato.service.KService;
import com.quavolio.unicor.R;

public class DoubleBackExitHelper {

    private Toast toast;
    private long lastBackPressTime = 0;
    private Activity activity;

    public DoubleBackExitHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * A press more than 2000 ms after the last recorded one shows the guide and restarts the
     * window. A press within 2000 ms finishes every activity.
     */
    public void onBackPressed(KService evsaToService){

        //Show exit guide if pressed at the first time
        // If time past since previous click is bigger than two seconds
        if(System.currentTimeMillis() > lastBackPressTime + 2000){
            lastBackPressTime = System.currentTimeMillis();
            showExitGuide();
            return;
        }

        //This presses back twice within two secs
        if(System.currentTimeMillis() <= lastBackPressTime + 2000){
            //Exit app
            ActivityStack.getInstance().finishAll();
            // toast was set by showExitGuide on the first press.
            toast.cancel();
        }
    }

    public void showExitGuide(){
        String guide = activity.getResources().getString(R.string.app_close_guide_msg);
        toast = Toast.makeText(activity, guide, Toast.LENGTH_SHORT);
        toast.show();
    }
}
