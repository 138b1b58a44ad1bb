/*
 * Presents the first signup screen, where the user picks a way to register or goes to login or
 * password reset. The Google path runs in order: initGoogleSignIn builds a GoogleApiClient in
 * onCreate; a click signs out and then starts the sign-in intent; onActivityResult matches request
 * code 9001; and handleSignInResult turns the account's ID token into an AuthSignInData.
 * requestUserToken2 sends that data with device details to the server, and the response picks
 * either a message dialog or SignupStep01Activity with the data attached. All debounced click
 * handlers share one lastClickTime.
 */
package com.quavolio.unicor.activity;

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
import com.quavolio.unicor.R;
import com.quavolio.unicor.data.AppInfo;
import com.quavolio.unicor.data.KAppInfo;
import com.quavolio.unicor.dialog.DialogType;
import com.quavolio.unicor.util.DLog;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.Authentication.RequestUserToken;
import com.evsato.sdk.server20.data.AuthSignInData;
import com.evsato.sdk.server20.data.UpdateAppInfoData;
import com.evsato.sdk.server20.type.AuthType;

import java.util.Date;

public class SignupStep00Activity extends BaseBarColorActivity  {

    protected Button generalButton;
    protected Button paycoButton;
    protected Button lineButton;
    protected Button googleButton;
    protected Button facebookButton;

    protected TextView loginChoiceView;
    protected TextView passwordFindView;

    /**
     * Built in onCreate by initGoogleSignIn; both the sign-out and the sign-in intent are taken
     * from it.
     */
    protected GoogleApiClient googleApiClient;
    /**
     * Shared by every debounced handler, so a click on any of these views within 1000 ms of the
     * last accepted one is dropped. For example, a click accepted at 5000 ms means one at 5600 is
     * ignored (600 < 1000) and one at 6100 is accepted.
     */
    private long lastClickTime = 0;
    /**
     * Ties the intent started in startGoogleSignIn to its branch in onActivityResult.
     */
    protected final int googleSignInRequestCode = 9001;

    /**
     * Must run after setContentView, because findViewById finds only views in the inflated layout.
     */
    private void initViews() {
        //bind
        generalButton = findViewById(R.id.signup00_general);
        paycoButton = findViewById(R.id.signup00_payco);
        lineButton = findViewById(R.id.signup00_line);
        googleButton = findViewById(R.id.signup00_google);
        facebookButton = findViewById(R.id.signup00_facebook);
        loginChoiceView = findViewById(R.id.signup00_login_choice);
        passwordFindView = findViewById(R.id.signup00_password_find_view);

        generalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // elapsedRealtime is monotonic, so changes to the wall clock do not shift the 1000
                // ms gap.
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();

                // No AuthSignInData extra is attached, which step 01 reads as an EvsaTo account
                // signup.
                Intent intent = new Intent(v.getContext(), SignupStep01Activity.class);
                startActivity(intent);
            }
        });

        paycoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();
            }
        });

        lineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();
            }
        });

        // This handler neither reads nor updates lastClickTime.
        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // go to Google sign-in
                startGoogleSignIn();
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();
            }
        });

        loginChoiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();

                goToLoginChoice();
            }
        });

        passwordFindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();

                openPasswordReset();
            }
        });
    }

    /**
     * Finishing here means Back from the login choice screen does not return to this one.
     */
    private void goToLoginChoice() {
        Intent intent = new Intent(this, LoginChoiceActivity.class);
        startActivity(intent);
        finish();
    }

    private void initGoogleSignIn() {
        // requestIdToken with the server client id makes the account carry an ID token, which
        // handleSignInResult parses as a JWT. requestEmail supplies the email that is copied into
        // AuthSignInData.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build();

        // enableAutoManage connects and disconnects the client along with this activity's
        // lifecycle; a connection failure is only logged.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        DLog.d("<Auth> GoogleApiClient connection failed !! " + connectionResult);
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    private void startGoogleSignIn() {
        // Clearing the cached Google account makes the flow offer account choice again. The
        // sign-out callback is empty, and the intent starts without waiting for it.
        signOutGoogle();

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, googleSignInRequestCode);
    }

    private void signOutGoogle() {
        Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(@NonNull Status status) {

            }
        });
    }

    protected void openPasswordReset() {
        Intent intent = new Intent(this, ForgetPasswordResetActivity.class);
        startActivity(intent);
    }

    protected void showGoogleSuccessMessage(){
        // Posting to the main looper after 10 ms shows the dialog on the UI thread, whatever
        // thread calls this method.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String msg = getString(R.string.signup00_google_success);
                showMessageDialog(msg, DialogType.WARRING, null);
            }
        }, 10L);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Results for any other request code are left only to the superclass call above.
        if (requestCode == googleSignInRequestCode) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signup_step00);

        // Called here so googleApiClient exists before the Google button can be pressed.
        initViews();
        initGoogleSignIn();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    protected void showGoogleFailMessage(){
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String msg = getString(R.string.signup00_google_fail);
                showMessageDialog(msg, DialogType.WARRING, null);
            }
        }, 10L);
    }

    private void goToSignupStep01(AuthSignInData data) {
        Intent intent = new Intent(this, SignupStep01Activity.class);
        // The extra sends step 01 down its external sign-in path, where it copies the account
        // details into a RegisterUserData.
        intent.putExtra("AuthSignInData", data);
        startActivity(intent);
    }

    /**
     * Shows the fixed signup00_error_msg1 string, posted to the main looper after 10 ms like the
     * other message dialogs.
     */
    protected void showErrorMessage(String errorMessage){

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                String msg = getString(R.string.signup00_error_msg1);
                showMessageDialog(msg, DialogType.WARRING, null);
            }
        }, 10L);
    }

    private void handleSignInResult(GoogleSignInResult result) {

        // A failed result is only logged: no dialog is shown and no request is sent.
        DLog.d("<Auth> handleSignInResult:" + result.isSuccess());

        if (result.isSuccess()) {
            try {
                GoogleSignInAccount signAccount = result.getSignInAccount();
                String token = signAccount.getIdToken();
                String email = signAccount.getEmail();
                String name = signAccount.getDisplayName();
                // A missing photo URL gives a null URL. A missing expiry claim throws here and lands
                // in the catch below. In that case no token request is sent.
                String photoUrl = signAccount.getPhotoUrl() != null ? signAccount.getPhotoUrl().toString() : null;

                // Decoding the ID token gives access to its exp claim. getExpiresAt returns it as
                // a Date, and getTime converts it to epoch milliseconds, so an exp of 2 seconds
                // becomes 2000.
                JWT parsedJWT = new JWT(token);

                Date date = parsedJWT.getExpiresAt();

                long exp = date.getTime();

                DLog.d("exp ==> " + parsedJWT.getExpiresAt());

                // AuthType.GOOGLE marks an external sign-in, which step 01 copies into
                // RegisterUserData and routes to step 04.
                AuthSignInData data = new AuthSignInData();
                data.setAuthType(AuthType.GOOGLE);
                data.setToken(token);
                data.setEmail(email);
                data.setName(name);
                data.setPhotoUrl(photoUrl);
                data.setExpirationTime(exp);
                requestUserToken2(data);

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

    }

    private void requestUserToken2(AuthSignInData authData){
        // Every branch of both onFail and onSuccess hides this progress indicator again.
        showProgress();

        // Device and app details travel to the server in an UpdateAppInfoData next to the sign-in
        // data.
        String deviceToken = AppInfo.getInstance(getApplicationContext()).getDeviceToken();
        String osVersion = Build.VERSION.RELEASE;
        String appVersion = AppInfo.getInstance(getApplicationContext()).getCurrentVersion();
        String tManuf = Build.MANUFACTURER;
        String tModel = Build.MODEL;

        UpdateAppInfoData infoData = new UpdateAppInfoData();
        infoData.setDeviceToken(deviceToken);
        infoData.setOsVer(osVersion);
        infoData.setAppVer(appVersion);
        infoData.settManuf(tManuf);
        infoData.settModel(tModel);

        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestUserToken(authData,
                infoData,
                new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String errorMessage) {
                hideProgress();
                showMessageDialog(errorMessage, DialogType.WARRING, null);
            }

            @Override
            public void onSuccess(Object data) {
                RequestUserToken.Response response = (RequestUserToken.Response) data;
                // SUCCESS and ERROR_AUTH_TYPE share one branch, where the account type returned in
                // getData2 picks the dialog. GOOGLE shows the error string, EVSATO or
                // EVSATO_LEGACY shows the Google success string, and any other type shows nothing.
                switch (response.getResultType()){
                    case SUCCESS:
                    case ERROR_AUTH_TYPE:
                        switch (response.getData2()) {
                            case GOOGLE:
                                showErrorMessage(response.getData2().toString());
                                hideProgress();
                                break;
                            case EVSATO:
                            case EVSATO_LEGACY:
                                showGoogleSuccessMessage();
                                hideProgress();
                                break;
                            default:
                                hideProgress();
                                break;
                        }
                        break;
                    // This is the only result that moves on: the Google data goes to step 01 to
                    // begin a new signup.
                    case ERROR_NOT_FOUND:
                        goToSignupStep01(authData);
                        hideProgress();
                        break;
                    default:
                        hideProgress();
                        break;
                }
            }
        });
    }


}
