/*
 * Landing screen with login and signup entry points, a version label, and hidden overlay layouts
 * for server check, account stop, login from another device, password change and no internet. The
 * intent action received in onCreate chooses which overlay or update dialog to show through
 * handleAction. onResume checks reachability on every resume. Most click handlers share
 * lastClickTime as a one-second debounce, so a tap on one control blocks taps on the others during
 * that window.
 */
package com.quavolio.evsato.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.evsato.dialog.ForceUpdateDialog;
import com.quavolio.evsato.dialog.VersionUpdateDialog;
import com.quavolio.evsato.guide.FirstGuideDialog;
import com.quavolio.evsato.util.ActivityStack;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;

import java.util.Locale;

public class FirstActivity extends PermissionBaseActivity {
    /** view */
    protected Button loginButton;
    protected Button signupButton;
    protected LinearLayout serverCheckLayout;
    protected ImageView serverCheckCloseButton;
    protected LinearLayout otherLoginLayout;
    protected ImageView otherLoginCloseButton;
    protected LinearLayout accountStopLayout;
    protected ImageView accountStopCloseButton;
    protected LinearLayout passwordChangeLayout;
    protected ImageView passwordChangeCloseButton;

    // 인터넷 연결 해제 Layout
    private LinearLayout serverConnectFailLayout;
    private ImageView serverConnectFailCloseButton;


    // Dialog
    ForceUpdateDialog forceUpdateDialog;
    VersionUpdateDialog appUpdateDialog;

    // 이중클릭 이벤트 방지를 위한 변수
    private long lastClickTime = 0;


    // View Click Event
    View.OnClickListener clickListener = view -> {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        if (view.getId() == R.id.first_signup_button) {
            openSignup();
        }
    };

    private void bindViews() {
        // 첫 Activity 의 버튼설정.
        loginButton = findViewById(R.id.first_login_button);
        loginButton.setOnClickListener(clickListener);
        signupButton = findViewById(R.id.first_signup_button);
        signupButton.setOnClickListener(clickListener);

        // 서버연결 체크
        serverCheckLayout = findViewById(R.id.guide_server_check_layout);
        serverCheckCloseButton = findViewById(R.id.guide_server_check_close);
        otherLoginLayout = findViewById(R.id.guide_other_login_layout);
        otherLoginCloseButton = findViewById(R.id.guide_other_login_close);
        accountStopLayout = findViewById(R.id.guide_account_stop_layout);
        accountStopCloseButton = findViewById(R.id.guide_account_stop_close);

        // 비밀번호 변경
        passwordChangeLayout = findViewById(R.id.guide_password_change_layout);
        passwordChangeCloseButton = findViewById(R.id.guide_password_change_close);

        // APP 버전정보.
        UserPrefs prefs = UserPrefs.getInstance(getApplicationContext());
        // The stored version name is shown with a "Ver " prefix through showVersionInfo.
        showVersionInfo(prefs.getVersionName());

        // 인터넷 연결 해제
        serverConnectFailLayout = findViewById(R.id.guide_server_connect_fail_layout);
        serverConnectFailCloseButton = findViewById(R.id.guide_server_connect_fail_close);

        // 인터넷 연결 해제
        serverConnectFailCloseButton.setOnClickListener(new View.OnClickListener() {
            // This close handler has no debounce; it hides the overlay and then finishes the
            // screen, so the fade animation from the finish override applies.
            @Override
            public void onClick(View v) {
                serverConnectFailLayout.setVisibility(View.GONE);
                // 앱 종료
                finish();
            }
        });


        // 로그인 버튼 클릭
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login-choice screen opens on top of this one; this screen is not finished.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // 로그인 옵션 선택 화면으로 진입.
                openLoginChoice();
            }
        });

        // 회원가입 버튼 클릭
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // 회원가입 화면으로 진입
                openSignup();
            }
        });

        // 서버연결을 할수 없습니다. 닫기 버튼 클릭
        serverCheckCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // The server-check overlay leaves no way to continue, so closing it finishes the
                // screen.
                serverCheckLayout.setVisibility(View.GONE);
                // 앱 종료
                finish();
            }
        });
        // 계정이 정지 되었습니다. 닫기버튼 클릭
        accountStopCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // The account-stop close only hides the overlay, which leaves the user on this
                // screen with the login and signup buttons.
                accountStopLayout.setVisibility(View.GONE);
            }
        });
        // 다른 기기에서 로그인 되었습니다. 닫기 버튼 클릭
        otherLoginCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // As with account stop, closing this overlay keeps this screen open so the user
                // can log in again.
                otherLoginLayout.setVisibility(View.GONE);
            }
        });


        // 비밀번호 변경 layout 에서 닫기 버튼 클릭이벤트 설정.
        passwordChangeCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Closing only hides the password-change notice; no navigation follows.
                passwordChangeLayout.setVisibility(View.GONE);
            }
        });
    }

    private void handleIntentAction() {
        if (getIntent().getAction() != null) {
            // action 값을 처리한 후 / true 인경우 가이드 오픈.
            if (handleAction(getIntent().getAction())) {
                showGuideDialog();
            }
        }else{
            showGuideDialog();
        }
    }

    /**
     * 어플리케이션 업데이트 다이얼로그
     */
    private void showAppUpdateDialog() {
        // The first listener (update) dismisses the dialog and opens the store while keeping this
        // screen; the second listener only dismisses it.
        this.appUpdateDialog = new VersionUpdateDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                appUpdateDialog.dismiss();
                openPlayStore();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                appUpdateDialog.dismiss();
            }
        });
        appUpdateDialog.show();
    }

    /**
     * 로그인 옵션 선택으로 화면 진입
     */
    private void openLoginChoice() {
        Intent intent = new Intent(this, LoginChoiceActivity.class);
        startActivity(intent);
        // Passing 0 for both arguments turns off the transition animation for this navigation.
        overridePendingTransition(0, 0);
    }

    /**
     * 회원가입으로 진입 -> 0단계로 들어간다.
     */
    private void openSignup() {
        Intent intent = new Intent(this, SignupStep00Activity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * 앱 버전이 낮아 강제 업데이트 해야한다는 OPEN Dialog
     */
    private void showForceUpdateDialog() {
        // The forced update has a single listener that dismisses the dialog, opens the store and
        // finishes this screen, so there is no path that stays on this screen.
        this.forceUpdateDialog = new ForceUpdateDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                forceUpdateDialog.dismiss();
                openPlayStore();
                finish();
            }
        });
        forceUpdateDialog.show();
    }

    /**
     * 플레이스토어 오픈.
     */
    private void openPlayStore() {
        String appPackageName = getPackageName();
        // The store details URL is built from this app's own package id, so it needs no change per
        // build variant.
        String storeUrl = String.format("https://play.google.com/store/apps/details?id=%s", appPackageName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(storeUrl));
        startActivity(intent);
    }

    /**
     * Intent 전달받은 데이터. Alert 처리
     */
    private boolean handleAction(String action) {

        // 강제 업데이트
        if (action.equals("AppForceUpdate")) {
            // 버전 업데이트 팝업 노출
            showForceUpdateDialog();
            // action.equals needs a non-null action, which callers ensure; each recognized action
            // shows its dialog or overlay and returns false.
            return false;
        }
        // 업데이트 가능
        else if (action.equals("AppUpdate")) {
            // 버전 업데이트 팝업 노출
            showAppUpdateDialog();
            return false;
        }
        // 서버 연결 점검
        else if (action.equals("ServerCheck")) {
            // 서버연결을 할수없습니다. 창을 노출한다.
            serverCheckLayout.setVisibility(View.VISIBLE);
            // Unlike the three account notices below, ServerCheck does not finish the other
            // activities before showing its overlay.
            return false;
        }
        // 비밀번호 변경 알림 노출
        else if (action.equals("PasswordChange")) {
            // 모든 activity 제거
            ActivityStack.getInstance().finishAllExcept(this);
            // 비밀번호 변경하라는 창 진입.
            passwordChangeLayout.setVisibility(View.VISIBLE);
            // PasswordChange, AccountStop and OtherLogin each finish every other tracked activity
            // first, so only this screen stays under the overlay.
            return false;
        }
        // 계정 정지 상태 알림 노출
        else if (action.equals("AccountStop")) {
            // 모든 activity 제거
            ActivityStack.getInstance().finishAllExcept(this);
            accountStopLayout.setVisibility(View.VISIBLE);
            return false;
        }
        // 다른 기기에 로그인 알림 노출
        else if (action.equals("OtherLogin")) {
            // 모든 activity 제거
            ActivityStack.getInstance().finishAllExcept(this);
            // 다른 기기에서 로그인 됐습니다. 창을 노출한다.
            otherLoginLayout.setVisibility(View.VISIBLE);
            return false;
        }
        // Only an unrecognized action reaches this line and returns true.
        return true;
    }

    /**
     * Dialog 노출
     */
    private void showGuideDialog() {
        // The guide is skipped whenever the preference returns true; otherwise a new
        // FirstGuideDialog is shown.
        if (UserPrefs.getInstance(this).isFirstNewGuideNotView()) {
            return;
        }
        new FirstGuideDialog(this).show();
    }

    @Override
    public void finish() {
        // Every finish call on this screen, including those from the overlay close buttons and the
        // forced update, ends with the fade transition.
        super.finish();
        // animation
        overridePendingTransition(R.anim.fade_in_activity, R.anim.fade_out_activity);
    }


    /**
     * 버전 정보
     */
    protected void showVersionInfo(String version_info) {
        // A null version produces the text "Ver null", because Java string concatenation prints
        // null that way.
        TextView versionInfoView = findViewById(R.id.first_version_info);
        versionInfoView.setText("Ver " + version_info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        // 모든 activity 를 finish 하고 재기동 Activity 를 뺀다.
        ActivityStack.getInstance().finishAllExcept(this);

        // 버전 정보 표시
        ImageView firstLogoImg = findViewById(R.id.first_logo_img);
        TextView versionInfoView = findViewById(R.id.first_version_info);

        // BackGroound Image , RTL 언어에서는 animate 막아놓음.
        ImageView bgImg = (ImageView) findViewById(R.id.first_background_img);
        Locale locale = Locale.getDefault();
        // The sliding background animation is applied only when the default locale is not
        // right-to-left.
        boolean isRTLLocale = EvsaToUtils.isRtlLocale(locale);

        if (!isRTLLocale) {
            // The image slides from -20% of its own width to its resting spot; for example, a 1000
            // px wide image starts 200 px to the left. The slide takes 20000 ms, and fillAfter
            // keeps the image at the end position afterwards.
            TranslateAnimation tr = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, -0.2F,
                    Animation.RELATIVE_TO_SELF, 0.0F,
                    Animation.RELATIVE_TO_SELF, 0.0F,
                    Animation.RELATIVE_TO_SELF, 0.0F);
            tr.setFillAfter(true);
            tr.setDuration(20000);
            bgImg.startAnimation(tr);
        }

        // bindViews has to run before handleAction, because handleAction changes the visibility of
        // layouts that bindViews looks up.
        bindViews();

        // Intent action 으로 진입 한 경우
        if (getIntent().getAction() != null) {
            // return 값이 true 여도 가이드 창은 오픈하지 않는다.
            handleAction(getIntent().getAction());
        }
        // 서버 연결 확인은 onResume 에서 한다.

    }

    @Override
    protected void onResume() {
        // Because this runs on every resume, returning from login or signup checks reachability
        // again; it can show the overlay but never hides it.
        super.onResume();
        // 서버 연결 안됐으면 표시한다.
        if (!EvsaToUtils.isInternetReachable()) {
            // 인터넷 연결 확인 표시
            serverConnectFailLayout.setVisibility(View.VISIBLE);
        }
    }
}
