/*
 * Runs the launch screen that offers login and signup and shows the app version over a slowly
 * sliding background. It also reacts to the intent action it was started with. onCreate calls
 * ActivityMgt.removeAll, starts the animation, binds views and passes any action to handleAction.
 * handleAction opens an update dialog or reveals a guide overlay for server check, password
 * change, account stop or another login. onResume reveals the server-connect-fail overlay whenever
 * AppUtils reports the device offline. Click handlers share one lastClickTime debounce, and
 * several close buttons finish the activity with the fade transition set in the finish override.
 */
package com.quavolio.unicor.activity;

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

import com.quavolio.unicor.R;
import com.quavolio.unicor.data.AppInfo;
import com.quavolio.unicor.dialog.VersionAppForceUpdateDialog;
import com.quavolio.unicor.dialog.VersionAppUpdateDialog;
import com.quavolio.unicor.dialog.firstguide.FirstNewGuideDialog;
import com.quavolio.unicor.util.ActivityMgt;
import com.quavolio.unicor.util.AppUtils;

public class FirstActivity extends BaseServiceNotBindActivity
{
    protected Button loginButton;
    protected Button signupButton;

    /**
     * Guide overlays that handleAction or onResume reveal. Each close button hides its own layout
     * again.
     */
    protected LinearLayout serverCheckLayout;
    protected ImageView serverCheckCloseButton;
    protected LinearLayout otherLoginLayout;
    protected ImageView otherLoginCloseButton;
    protected LinearLayout accountStopLayout;
    protected ImageView accountStopCloseButton;
    protected LinearLayout passwordChangeLayout;
    protected ImageView passwordChangeCloseButton;
    private LinearLayout serverConnectFailLayout;
    private ImageView serverConnectFailCloseButton;

    /**
     * Elapsed-realtime of the last accepted tap, shared by the debounced screen handlers and the
     * update dialogs' listeners. A tap within 1000 ms of any accepted tap is ignored.
     */
    private long lastClickTime = 0;

    //Finish Animation
    @Override
    public void finish()
    {
        // Every finish in this activity uses this fade, including those from the close buttons and
        // the forced-update handler. overridePendingTransition is called right after super.finish
        // so that it applies to this exit.
        super.finish();
        overridePendingTransition(R.anim.fade_in_activity, R.anim.fade_out_activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        // Called with this activity before views are bound. The same call is repeated for the
        // password-change, account-stop and other-login actions.
        ActivityMgt.getInstance().removeAll(this);

        //애니메이션
        ImageView firstBackground = (ImageView)findViewById(R.id.first_background_img);

        // Moves the image horizontally from -20% of its own width to 0, with no vertical motion.
        // For example, a 1000 px wide image starts 200 px to the left and slides right into place
        // over 20000 ms.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -0.20f,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        // Keeps the image at its end position after the run instead of snapping back.
        animation.setFillAfter(true);

        animation.setDuration(20000);
        firstBackground.startAnimation(animation);

        this.bindViews();

        // getAction is null for a plain launch, and handleAction calls equals on it, so the null
        // check is needed. handleAction's return value is ignored here; only handleLaunchIntent
        // acts on it.
        if(getIntent().getAction() != null)
        {
            handleAction(getIntent().getAction());
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Checked on every resume, so coming back to the screen while offline reveals the overlay
        // again.
        if (AppUtils.isOnline() == false)
        {
            this.serverConnectFailLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindViews()
    {
        //Button
        this.loginButton = (Button) findViewById(R.id.first_login_button);
        // clickListener is attached here, but the setOnClickListener calls further down replace it
        // on both buttons, because a View keeps only its latest listener.
        loginButton.setOnClickListener(clickListener);
        this.signupButton = (Button) findViewById(R.id.first_signup_button);
        signupButton.setOnClickListener(clickListener);

        //Layout
        this.serverCheckLayout = (LinearLayout) findViewById(R.id.guide_server_check_layout);
        this.serverCheckCloseButton = (ImageView) findViewById(R.id.guide_server_check_close);
        this.otherLoginLayout = (LinearLayout) findViewById(R.id.guide_other_login_layout);
        this.otherLoginCloseButton = (ImageView) findViewById(R.id.guide_other_login_close);
        this.accountStopLayout = (LinearLayout) findViewById(R.id.guide_account_stop_layout);
        this.accountStopCloseButton = (ImageView) findViewById(R.id.guide_account_stop_close);
        this.passwordChangeLayout = (LinearLayout) findViewById(R.id.guide_password_change_layout);
        this.passwordChangeCloseButton = (ImageView) findViewById(R.id.guide_password_change_close);

        // The version string is shown as "Ver <version>" through showVersionInfo.
        String version = AppInfo.getInstance(this.getApplicationContext()).getCurrentVersion();
        this.showVersionInfo(version);

        this.serverConnectFailLayout = this.findViewById(R.id.guide_server_connect_fail_layout);
        this.serverConnectFailCloseButton = this.findViewById(R.id.guide_server_connect_fail_close);

        // Hides the overlay and ends the screen with the fade exit, without the lastClickTime
        // check that the other handlers use.
        this.serverConnectFailCloseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                serverConnectFailLayout.setVisibility(View.GONE);

                finish();
            }  // End Method
        });

        //Login
        this.loginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                //중복 터치 방지
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                //로그인 선택 화면으로
                goToLogin();
            } // End Method
        });

        //Signup
        this.signupButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //중복 터치 방지
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                //회원가입 화면으로 이동
                goToSignup();
            } // End Method
        });

        // Closing the server-check overlay also finishes the activity. The account-stop,
        // other-login and password-change close buttons below only hide their overlays and keep
        // the screen open.
        this.serverCheckCloseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //중복 터치 방지
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                serverCheckLayout.setVisibility(View.GONE);
                finish();
            }
        });
        this.accountStopCloseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //중복 터치 방지
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                accountStopLayout.setVisibility(View.GONE);
            }
        });
        this.otherLoginCloseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //중복 터치 방지
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                otherLoginLayout.setVisibility(View.GONE);
            }
        });
        this.passwordChangeCloseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //중복 터치 방지
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                passwordChangeLayout.setVisibility(View.GONE);
            }
        });
        return;
    }

    /**
     * Set by showForceUpdateDialog and showUpdateDialog. The store and cancel listeners dismiss
     * through these fields, which is valid because each listener is handed to its dialog's
     * constructor right after the field is assigned.
     */
    VersionAppForceUpdateDialog forceUpdateDialog;
    VersionAppUpdateDialog updateDialog;

    private void showForceUpdateDialog()
    {
        forceUpdateDialog = new VersionAppForceUpdateDialog(FirstActivity.this, forceStoreClickListener);
        forceUpdateDialog.show();
        return;
    }

    private void showUpdateDialog()
    {
        updateDialog = new VersionAppUpdateDialog(FirstActivity.this, storeClickLisener, cancelClickListener);
        updateDialog.show();
        return;
    }

    /**
     * Forced update: after dismissing the dialog, this opens the store listing and finishes this
     * screen, so the launch screen does not stay behind the store.
     */
    View.OnClickListener forceStoreClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            //중복 터치 방지
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
            {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            //앱 강제 업데이트 팝업
            forceUpdateDialog.dismiss();
            openStoreListing();
            finish();
        }
    };

    /**
     * Optional update: opens the store listing but keeps this screen open.
     */
    View.OnClickListener storeClickLisener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            //중복 터치 방지
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
            {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            //앱 업데이트 팝업
            updateDialog.dismiss();
            openStoreListing();
        }
    };

    /**
     * Declining the optional update only dismisses the dialog.
     */
    View.OnClickListener cancelClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            //중복 터치 방지
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
            {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            //앱업데이트 팝업
            updateDialog.dismiss();
        }
    };


    //로그인 화면으로 이동
    private void goToLogin()
    {
        // overridePendingTransition(0, 0) right after startActivity turns off the opening
        // animation for the new screen.
        Intent intent = new Intent(this, LoginChoiceActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        return;
    }

    private void goToSignup()
    {
        //회원 가입 화면으로 이동
        Intent intent = new Intent(this, SignupStep00Activity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        return;
    }

    /**
     * Acts only on the signup button's id; any other view, including the login button, does
     * nothing. The later listeners in bindViews replace it on both buttons.
     */
    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            //중복 터치 방지
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
            {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            if (v.getId() == R.id.first_signup_button)
            {
                goToSignup();
            }
            return;
        } // End Method
    };

    /**
     * Returns false once it recognizes an action and true for any other string, so true means
     * nothing was shown. For example, "ServerCheck" reveals its overlay and returns false, while
     * "Unknown" changes nothing and returns true. Comparisons are exact and case-sensitive, and
     * action must be non-null.
     */
    private boolean handleAction(String action)
    {
        boolean bReturn = true;
        if (action.equals("AppForceUpdate"))
        {
            bReturn = false;
            this.showForceUpdateDialog();
        } else if (action.equals("AppUpdate"))
        {
            bReturn = false;
            this.showUpdateDialog();
        } else if (action.equals("ServerCheck"))
        {
            bReturn = false;
            this.serverCheckLayout.setVisibility(View.VISIBLE);
        } else if (action.equals("PasswordChange"))
        {
            bReturn = false;

            // Called before the overlay is revealed, in the same way as for account stop and other
            // login.
            ActivityMgt.getInstance().removeAll(this);

            this.passwordChangeLayout.setVisibility(View.VISIBLE);
        } else if (action.equals("AccountStop"))
        {
            bReturn = false;

            ActivityMgt.getInstance().removeAll(this);

            this.accountStopLayout.setVisibility(View.VISIBLE);
        } else if (action.equals("OtherLogin"))
        {
            bReturn = false;

            ActivityMgt.getInstance().removeAll(this);

            this.otherLoginLayout.setVisibility(View.VISIBLE);
        }

        return bReturn;
    }

    /**
     * Builds the Play Store details URL from this app's package name and opens it with
     * ACTION_VIEW, leaving the choice of handling app to the system.
     */
    private void openStoreListing()
    {
        String url = String.format("https://play.google.com/store/apps/details?id=%s", getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    // Shows the first guide unless the launch action was handled
    private void handleLaunchIntent()
    {
        // A true result from handleAction means no known action matched, so the guide is offered.
        // For example, action "X" leads to showFirstGuide, but "AppUpdate" does not. This method
        // calls handleAction itself, so any recognized action is also acted on here.
        if (getIntent().getAction() != null)
        {
            if (handleAction(getIntent().getAction()))
            {
                this.showFirstGuide();
            }
        }
        else
        {
            this.showFirstGuide();
        }
    }

    private void showFirstGuide()
    {
        // A true flag from AppInfo suppresses the guide. Otherwise a new FirstNewGuideDialog is
        // shown each time this runs.
        if (AppInfo.getInstance(this).isFirstNewGuideNotView() == true)
        {
            return;
        }

        FirstNewGuideDialog dialog = new FirstNewGuideDialog(this);
        dialog.show();
        return;
    }

    protected void showVersionInfo(String currentVersion)
    {
        // For example, "1.2.0" is shown as "Ver 1.2.0". The text is formatted with the default
        // locale.
        String format = "Ver %s";
        String caption = String.format(format, currentVersion);

        TextView versionInfo = (TextView) this.findViewById(R.id.first_version_info);
        versionInfo.setText(caption);
        return;
    }
}
