/*
 * Runs the first sign-up screen: general sign-up, Google sign-in, links to the login-choice and
 * password-reset screens, and three buttons whose handlers only record the tap time. Google
 * sign-in runs in a fixed order. onCreate builds googleSignInClient, startGoogleSignIn signs out
 * and launches the account picker, and onActivityResult passes the result to
 * handleGoogleSignInResult. That method packs the ID token and profile into AuthSignInData for
 * requestServerToken, and the server's reply decides whether the user moves on to
 * SignupStep01Activity with that data or sees a dialog here. The guarded click handlers share
 * lastClickTime to ignore quick repeat taps.
 */
package com.quavolio.evsato.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.auth0.android.jwt.JWT;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.Authentication.RequestUserToken;
import com.evsato.sdk.server20.data.AuthSignInData;
import com.evsato.sdk.server20.data.UpdateAppInfoData;
import com.evsato.sdk.server20.type.AuthType;

public class SignupStep00Activity extends StatusBarPermissionActivity {

    protected Button generalButton;
    protected Button paycoButton;
    protected Button lineButton;
    protected Button googleButton;
    protected Button facebookButton;
    protected TextView loginChoiceView;
    protected TextView passwordFindView;

    /**
     * Built once in initGoogleSignIn and used by both startGoogleSignIn and signOutGoogle, so
     * neither may run before onCreate has called initGoogleSignIn.
     */
    protected GoogleApiClient googleSignInClient;

    //클릭 타임중복 방지
    private long lastClickTime = 0;

    /**
     * Matched in onActivityResult to pick out the Google sign-in result; any other request code is
     * left to super.
     */
    protected final int googleSignInRequestCode = 9001;

    /**
     * Looks up views from activity_signup_step00 and attaches their listeners, so it must run
     * after setContentView.
     */
    private void initViews() {

        generalButton = (Button) findViewById(R.id.signup00_general);
        paycoButton = (Button) findViewById(R.id.signup00_payco);
        lineButton = (Button) findViewById(R.id.signup00_line);
        googleButton = (Button) findViewById(R.id.signup00_google);
        facebookButton = (Button) findViewById(R.id.signup00_facebook);
        loginChoiceView = (TextView) findViewById(R.id.signup00_login_choice);
        passwordFindView = (TextView) findViewById(R.id.signup00_password_find_view);

        generalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops a tap within 1000 ms of the last accepted one: after a tap at 4500 ms, one
                // at 5300 ms is ignored (800 < 1000) and one at 5600 ms goes through (1100).
                // Because lastClickTime is shared, the window spans every guarded view on this
                // screen, not just this button.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // No extras are added, so SignupStep01Activity finds no AuthSignInData and sets
                // the auth type to EVSATO.
                Intent intent = new Intent(v.getContext(), SignupStep01Activity.class);
				startActivity(intent);
            }
        });

        paycoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                // Only the tap time is recorded; nothing else runs for this button.
                lastClickTime = SystemClock.elapsedRealtime();
                // TODO: PayCo Login 동작 처리
            }
        });

        lineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // TODO: Line Login 동작 처리
            }
        });
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGoogleSignIn();
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // TODO: Facebook Login 동작 처리
            }
        });

        loginChoiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                openLoginChoice();
            }
        });

        passwordFindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                openPasswordReset();
            }
        });
    }

    /**
     * Finishes this screen after starting LoginChoiceActivity, so pressing back there does not
     * return here.
     */
    private void openLoginChoice() {
        Intent intent = new Intent(this, LoginChoiceActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Asks for an ID token issued for the server client ID from resources, plus the email;
     * enableAutoManage ties the client's connection to this activity's lifecycle.
     */
    private void initGoogleSignIn() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build();

        googleSignInClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult c) {

                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    /**
     * Nothing happens when result.isSuccess() is false: no request, no loading indicator and no message.
     */
    private void handleGoogleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            try {
                GoogleSignInAccount acct = result.getSignInAccount();
                String mToken = acct.getIdToken();
                String mEmail = acct.getEmail();
                String mName = acct.getDisplayName();
                String mPhotoUrl = acct.getPhotoUrl() != null ? acct.getPhotoUrl().toString() : null;

                // The ID token is parsed as a JWT, and the expiry time comes from its exp claim as
                // milliseconds since the epoch through Date.getTime.
                JWT jwtToken = new JWT(mToken);
                long mExpirationTime = jwtToken.getExpiresAt().getTime();


                AuthSignInData authData = new AuthSignInData();
                authData.setAuthType(AuthType.GOOGLE);
                authData.setToken(mToken);
                authData.setEmail(mEmail);
                authData.setName(mName);
                authData.setPhotoUrl(mPhotoUrl);
                authData.setExpirationTime(mExpirationTime);

                // The ID token, profile and expiry are all handed over in one object, which
                // requestServerToken may forward to the next sign-up step.
                requestServerToken(authData);

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    private void startGoogleSignIn() {
        // Signing out first clears the cached account, so the picker opens again instead of
        // reusing the last choice. The sign-out is asynchronous and its result is not awaited.
        signOutGoogle();
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleSignInClient);
        startActivityForResult(signInIntent, googleSignInRequestCode);
    }

    private void signOutGoogle() {
        Auth.GoogleSignInApi.signOut(googleSignInClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
            }
        });
    }

    /**
     * Shows the loading indicator, then sends the auth data with device token, app version, OS
     * version, manufacturer and model. Every branch of both callbacks dismisses the indicator.
     */
    private void requestServerToken(AuthSignInData authData) {
        showLoading();

        String deviceToken = UserPrefs.getInstance(getApplicationContext()).getDeviceToken();
        String osVer = Build.VERSION.RELEASE;
        String appVer = UserPrefs.getInstance(getApplicationContext()).getVersionName();
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        UpdateAppInfoData updateAppInfoData = new UpdateAppInfoData();
        updateAppInfoData.setDeviceToken(deviceToken);
        updateAppInfoData.setOsVer(osVer);
        updateAppInfoData.setAppVer(appVer);
        updateAppInfoData.settManuf(manufacturer);
        updateAppInfoData.settModel(model);

        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).requestUserToken(authData, updateAppInfoData, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestUserToken.Response response = (RequestUserToken.Response) object;
                switch (response.getResultType()) {
                    // The server has no account for this login, so sign-up continues on
                    // SignupStep01Activity with the Google data attached.
                    case ERROR_NOT_FOUND:
                        goToSignupStep01(authData);
                        dismissLoading();
                        break;
                    case SUCCESS:
                    // Both results are handled alike, branching on the auth type the server
                    // returns in getData2.
                    case ERROR_AUTH_TYPE:
                        switch (response.getData2()) {
                            // For EVSATO and EVSATO_LEGACY the success message is shown and the
                            // screen stays put.
                            case EVSATO_LEGACY:
                            case EVSATO:
                                showGoogleSuccessMessage();
                                dismissLoading();
                                break;
                            // When the server reports GOOGLE as the type, the error dialog is
                            // shown and the screen stays.
                            case GOOGLE:
                                showGoogleErrorMessage(response.getData2().toString());
                                dismissLoading();
                                break;
                            // Any other auth type only dismisses the loading indicator; no message
                            // is shown.
                            default:
                                dismissLoading();
                                break;
                        }
                        break;
                    default:
                        dismissLoading();
                        break;
                }
            }

            @Override
            public void onFail(String message) {
                dismissLoading();
                // The server's failure text is shown in a warning dialog.
                showAlertDialog(message, MessageType.WARRING, null);
            }
        });
    }

    /**
     * SignupStep01Activity reads this extra with getSerializableExtra under the same key, so the
     * key strings must match.
     */
    private void goToSignupStep01(AuthSignInData authData) {
        Intent intent = new Intent(this, SignupStep01Activity.class);
        intent.putExtra("AuthSignInData", authData);
        startActivity(intent);
    }

    protected void openPasswordReset() {
        Intent intent = new Intent(this, ForgetPasswordResetNewActivity.class);
        startActivity(intent);
    }

    protected void showGoogleSuccessMessage() {
        // Posting 10 ms later on the main looper runs the dialog after the current callback has
        // returned, not inside it.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String msg = getString(R.string.signup00_google_success);
                showAlertDialog(msg, MessageType.WARRING, null);
            }
        }, 10L);
    }

    protected void showGoogleFailMessage() {
        // Same 10 ms main-looper deferral as showGoogleSuccessMessage.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String msg = getString(R.string.signup00_google_fail);
                showAlertDialog(msg, MessageType.WARRING, null);
            }
        }, 10L);
    }

    protected void showGoogleErrorMessage(String os_AuthType) {
        // Shows a fixed resource message; the text comes only from resources.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String msg = getString(R.string.signup00_error_msg1);
                showAlertDialog(msg, MessageType.WARRING, null);
            }
        }, 10L);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Google request code is handled here.
        if (requestCode == googleSignInRequestCode) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignInResult(result);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views. The Google client is built
        // before any tap can reach startGoogleSignIn.
        setContentView(R.layout.activity_signup_step00);
        initViews();
        initGoogleSignIn();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
