/*
 * Shows a screen asking the user to grant location permission and reports the outcome to the
 * calling activity. The "always allow" button sends the user to this app's system settings page,
 * with a fallback to the general app list if that page cannot be opened. When the user comes back,
 * onResume checks the inherited hasLocationPermissions and, if granted, finishes with RESULT_OK.
 * The back button finishes with RESULT_CANCELED. On creation, part of the message text, taken from
 * a string resource, is shown in bold.
 */
package com.quavolio.evsato.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavolio.unicor.R;

public class LocationPermissionReqActivity extends PermissionCheckActivity {
    private final String logTag = LocationPermissionReqActivity.class.getSimpleName();

    private void onBackButtonClick(View view){
        // RESULT_CANCELED tells the caller that the permission was not obtained from this screen.
        setResult(RESULT_CANCELED);
        this.finish();

    }

    private void onAlwaysAllowClick(View view) {
        openAppSettings();
    }

    private void openAppSettings() {
        try {
            // The "package:" URI targets this app's own details page, where the user can change
            // its location permission by hand.
            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(Uri.parse("package:" + getApplication().getPackageName())));
        } catch (Exception e) {
            // If the details page cannot be started for any reason, the user lands on the general
            // app list and must pick this app there.
            startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private void boldSubstring(TextView view, String substring) {
        String text = view.getText().toString();

        // Only the first occurrence is bolded; for text "Allow location always" and substring
        // "always", start is 15 and end is 21.
        int start = text.indexOf(substring);
        int end = start + substring.length();

        SpannableString spannableString = new SpannableString(text);

        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the span from turning
        // bold.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        view.setText(spannableString);
    }


    protected void setupStatusBar(){
        // The light-status-bar flag exists from API 23, so older devices keep their default status
        // bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            Window window = this.getWindow();
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Clearing the translucent flag and setting draws-system-bar-backgrounds are both
            // needed for setStatusBarColor to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.backgroundFair));
        }
    }

    @Override
    protected void onActivityResult(final int _connectionId, final int _resultCode, @Nullable final Intent _data) {
        super.onActivityResult(_connectionId, _resultCode, _data);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(final Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);

        setContentView(com.quavolio.unicor.R.layout.activity_location_permission_req);

        setupStatusBar();

        // Layout
        final TextView tv_permissionMsgView  = findViewById(R.id.tv_permissionMsgView);
        final TextView tv_top_title = findViewById(R.id.tv_top_title);
        boldSubstring(tv_permissionMsgView, getString(R.string.invite_family_location_permission_msg_bold));

        // Back
        findViewById(R.id.tv_backBtn).setOnClickListener((View view) -> this.onBackButtonClick(view));

        // Always Allows
        findViewById(R.id.btn_alwaysAllow).setOnClickListener((View view) -> this.onAlwaysAllowClick(view));
    }


    // 권한 체크
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs when the user returns from the settings page, so granting the
        // permission there closes this screen on return.
        if (this.hasLocationPermissions()) {
            this.setResult(RESULT_OK);
            this.finish();
        }
    }
}
