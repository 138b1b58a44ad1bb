/*
 * Collects name, age, gender and an optional profile photo as the last input step of signup, then
 * registers the account and signs the user in. Pressing next validates the fields, copies them
 * into the RegisterUserData received through the intent, and starts a chain of server calls:
 * register, then either an account/password access token or an external user token, then the
 * user's own info, then door permissions. Each step starts the next only from its success
 * callback, and the shared userModel field is filled by fetchMyUserInfo before applyUserModel
 * reads it. The profile image view's Boolean tag records whether the user chose a photo from
 * camera or gallery, and only then are its pixels uploaded before the final signup screen opens.
 */
package com.quavolio.evsato.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.core.content.FileProvider;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.quavolio.evsato.WidgetRefreshThread;
import com.quavolio.evsato.cache.DoorCache;
import com.quavolio.evsato.cache.UserStore;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.util.ActivityStack;
import com.quavolio.evsato.util.BitmapUtils;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.Authentication.RequestAccessToken;
import com.evsato.sdk.server20.api.Authentication.RequestUserToken;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.api.MobileService.RequestMyUserInfo;
import com.evsato.sdk.server20.api.MobileService.UpdateMyUserInfo;
import com.evsato.sdk.server20.api.Registration.RegisterUser;
import com.evsato.sdk.server20.data.AuthSignInData;
import com.evsato.sdk.server20.data.RegisterUserData;
import com.evsato.sdk.server20.data.UpdateAppInfoData;
import com.evsato.sdk.server20.data.UpdateMyUserInfoData;
import com.evsato.sdk.server20.image.ImageUploadResponse;
import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.type.AuthType;
import com.evsato.sdk.server20.type.ResultType;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Inherits checkCameraStoragePermissions, requestCodeCamera, showLoading, dismissLoading and
 * showAlertDialog, all of which this class calls without defining them.
 */
public class SignupStep05Activity extends StatusBarPermissionActivity {

    protected Intent nextIntent = null;
    private long lastActionTime = 0;
    protected ImageView profileImage;
    protected ImageButton cameraButton;
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them, so the
     * two values must stay distinct.
     */
    private final int requestCodeCamera2 = 0;
    private final int requestCodeGallery = 1;
    /**
     * Absolute path of the file the camera was told to write. It is set in openCamera and read
     * back by loadCameraImage when the camera result carries no Uri.
     */
    private String imagePath;
    private ImageButton backButton;
    protected RadioButton maleRadio;
    private RadioButton femaleRadio;
    protected EditText nameInput;
    protected EditText ageInput;
    protected Button nextButton;
    /**
     * Sign-in data from an external service, present only when the intent carried it;
     * requestUserToken sends it and its photo URL becomes the profile URL.
     */
    private AuthSignInData authSignInData;
    /**
     * Required intent extra; fillRegisterData writes the form values into this same object before
     * it is sent.
     */
    private RegisterUserData registerUserData;
    /**
     * Filled by fetchMyUserInfo from the server; uploadUserImage and goToSignupEnd then update and
     * persist it.
     */
    private UserModel userModel;

    View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();

            // Only the top-left menu button is wired to this listener, and only that id closes the
            // screen.
            if (id == R.id.top_menu_left_button) {
                finish();
            }
        }
    };

    View.OnClickListener genderClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final int vId = v.getId();

            // Both radio buttons are refreshed, not just the clicked one.
            if (vId == R.id.signup05_gender_male || vId == R.id.signup05_gender_female) {
                EvsaToUtils.applyRadioButtonTextColor(maleRadio);
                EvsaToUtils.applyRadioButtonTextColor(femaleRadio);
            }
        }
    };

    /**
     * Keeps the next button in step with the name field and caps the name at 20 characters.
     */
    TextWatcher nameTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateNextButtonState();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Deleting inside afterTextChanged edits the Editable again, which re-enters
            // onTextChanged; pasting 25 characters leaves the first 20.
            if (s.length() > 20) {
                s.delete(20, s.length());
            }
        }
    };

    private void showNameInputError() {
        // Posting with zero delay runs the dialog after the current click handling returns rather
        // than inside it.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                String message = getString(R.string.signup05_name_input_check_01);
                showAlertDialog(message, MessageType.INFORMATION, null);
            }
        }, 0);

    }

    /**
     * Enables next only when both name and age are non-empty. No watcher is attached to the age
     * field, so this runs only on name edits.
     */
    private void updateNextButtonState() {
        String name = nameInput.getText().toString();
        String age = ageInput.getText().toString();

        if (name.equals("") || age.equals("")) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }

        // Text color is reapplied after the enabled flag changes.
        EvsaToUtils.applyButtonTextColor(this, nextButton);
    }

    /**
     * Persists the latest userModel before leaving; goToNextActivity then finishes every activity
     * held by ActivityStack.
     */
    private void goToSignupEnd() {
        UserStore.saveUser(getApplicationContext(), userModel);
        nextIntent = new Intent(this, SignupStepEndActivity.class);
        goToNextActivity(nextIntent);
    }

    /**
     * A null bitmap still triggers an upload, with an empty byte array.
     */
    private void uploadProfileImage(long userId, Bitmap bitmap) {
        byte[] bytes = new byte[0];

        if (bitmap != null) {
            bytes = BitmapUtils.toBytes(bitmap);
        }

        uploadUserImage(userId, bytes);
    }

    private void registerUser(RegisterUserData data) {
        showLoading();

        // Each callback receives the parsed response as its Object argument despite the parameter
        // name. A failure only hides the loading indicator, leaving the user on this screen to try
        // again.
        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).registerUser(data, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String errorMessage) {
                dismissLoading();
            }

            @Override
            public void onSuccess(Object errorMessage) {
                RegisterUser.Response response = (RegisterUser.Response) errorMessage;

                // An empty external access token means an account/password signup, which signs in
                // with those credentials. Otherwise the external sign-in data is exchanged for a
                // user token. Both paths end in fetchMyUserInfo and then requestDoorPermissions.
                if (response.getResultType() == ResultType.SUCCESS) {
                    if (registerUserData.getExtServiceAccessToken() == null || registerUserData.getExtServiceAccessToken().equals("")) {
                        String account = registerUserData.getAccount();
                        String password = registerUserData.getPassword();

                        requestAccessToken(account, password);
                    } else {
                        requestUserToken(authSignInData);
                    }
                }

                dismissLoading();
            }
        });
    }

    /**
     * Signs in with account and password. The request needs a device push token, so when none is
     * stored it first fetches one from Firebase Instance ID, saves it and calls itself again; a
     * failed fetch ends the chain.
     */
    private void requestAccessToken(final String account, final String password) {
        showLoading();
        final String deviceToken = UserPrefs.getInstance(getApplicationContext()).getDeviceToken();

        if (deviceToken.equals("")) {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult id) {
                    String instanceID = id.getToken();

                    UserPrefs.getInstance(getApplicationContext()).setDeviceToken(instanceID);

                    requestAccessToken(account, password);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    dismissLoading();
                }
            });

            return;
        }

        // Same device info block as in requestUserToken; keep both in step when fields change.
        String osVer = Build.VERSION.RELEASE;
        String appVer = UserPrefs.getInstance(getApplicationContext()).getAppVersion();
        String tManuf = Build.MANUFACTURER;
        String tModel = Build.MODEL;

        UpdateAppInfoData requestData = new UpdateAppInfoData();
        requestData.setDeviceToken(deviceToken);
        requestData.setOsVer(osVer);
        requestData.setAppVer(appVer);
        requestData.settManuf(tManuf);
        requestData.settModel(tModel);

        // The first argument is null on this path; account and password carry the credentials.
        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).requestAccessToken(null, account, password, requestData, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String errorMessage) {
                dismissLoading();
            }

            @Override
            public void onSuccess(Object errorMessage) {
                dismissLoading();
                RequestAccessToken.Response response = (RequestAccessToken.Response) errorMessage;
                if (response.getResultType() == ResultType.SUCCESS) {
                    // A successful sign-in turns on fingerprint, auto-login and push before the
                    // user info is loaded.
                    UserPrefs.getInstance(getApplicationContext()).setFingerprintUse(true);
                    UserPrefs.getInstance(getApplicationContext()).setAutoLogin(true);
                    UserPrefs.getInstance(getApplicationContext()).setPushServiceUse(true);

                    fetchMyUserInfo();
                }
            }
        });
    }

    /**
     * Runs after fetchMyUserInfo. Permissions are cached only on SUCCESS, but applyUserModel runs
     * for any response reaching onSuccess, so a non-success result still completes signup; onFail
     * stops the chain.
     */
    private void requestDoorPermissions() {
        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String errorMessage) {
                dismissLoading();
            }

            @Override
            public void onSuccess(Object errorMessage) {
                RequestDoorPermissions.Response response = (RequestDoorPermissions.Response) errorMessage;

                if (response.getResultType() == ResultType.SUCCESS) {
                    DoorCache.savePermissions(getApplicationContext(), response.getData());
                }

                applyUserModel(userModel);
                dismissLoading();
            }
        });
    }

    /**
     * Loads the signed-in user's profile. On SUCCESS it replaces userModel, persists it along with
     * its id and name in UserPrefs, then moves on to door permissions; other results stop the
     * chain.
     */
    private void fetchMyUserInfo() {
        showLoading();
        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).requestMyUserInfo(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String errorMessage) {
                dismissLoading();
            }

            @Override
            public void onSuccess(Object errorMessage) {
                RequestMyUserInfo.Response response = (RequestMyUserInfo.Response) errorMessage;
                if (response.getResultType() == ResultType.SUCCESS) {
                    userModel = response.getData();

                    UserStore.saveUser(getApplicationContext(), userModel);
                    UserPrefs.getInstance(getApplicationContext()).setUserId(userModel.getUserId());
                    UserPrefs.getInstance(getApplicationContext()).setUserName(userModel.getName());

                    requestDoorPermissions();
                }

                dismissLoading();
            }
        });
    }

    /**
     * Signs in with the external service data instead of a password.
     */
    private void requestUserToken(final AuthSignInData authData) {
        showLoading();
        final String deviceToken = UserPrefs.getInstance(getApplicationContext()).getDeviceToken();

        // Same rule as requestAccessToken: fetch and store a device token first, then re-enter.
        // The user-token request is sent only with a non-empty token.
        if (deviceToken.equals("")) {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult id) {
                    String instanceID = id.getToken();

                    UserPrefs.getInstance(getApplicationContext()).setDeviceToken(instanceID);

                    requestUserToken(authData);
                }
            }).addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    dismissLoading();
                }
            });

            return;
        }

        String osVer = Build.VERSION.RELEASE;
        String appVer = UserPrefs.getInstance(getApplicationContext()).getAppVersion();
        String tManuf = Build.MANUFACTURER;
        String tModel = Build.MODEL;

        UpdateAppInfoData requestData = new UpdateAppInfoData();
        requestData.setDeviceToken(deviceToken);
        requestData.setOsVer(osVer);
        requestData.setAppVer(appVer);
        requestData.settManuf(tManuf);
        requestData.settModel(tModel);

        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).requestUserToken(authData, requestData, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String errorMessage) {
                dismissLoading();
            }

            @Override
            public void onSuccess(Object errorMessage) {
                RequestUserToken.Response response = (RequestUserToken.Response) errorMessage;
                // Only SUCCESS continues, and its next step sends the external account's photo URL
                // as the profile URL, which in turn calls fetchMyUserInfo. The URL comes from the
                // authSignInData field, not the authData argument, though registerUser passes that
                // same object.
                switch (response.getResultType()) {
                    case SUCCESS:
                        UserPrefs.getInstance(getApplicationContext()).setFingerprintUse(true);
                        UserPrefs.getInstance(getApplicationContext()).setAutoLogin(true);
                        UserPrefs.getInstance(getApplicationContext()).setPushServiceUse(true);

                        updateProfileUrl(authSignInData.getPhotoUrl());
                        break;
                    default:
                        break;
                }
                dismissLoading();
            }
        });
    }

    /**
     * The picked image arrives in onActivityResult under requestCodeGallery.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("vnd.android.cursor.dir/image");
        startActivityForResult(intent, requestCodeGallery);
    }

    private void openCamera() {

        // The name is tmp_ followed by the current time in milliseconds and .jpg, so each capture
        // gets its own file.
        String temp = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";

        File photo;
        File imgFolder;

        File path = new File(Environment.getExternalStorageDirectory() + "/Pictures", "imageSample");

        photo = new File(path, temp);
        imgFolder = path;

        // The camera writes into this folder, so it must exist before the Uri is handed out.
        if (!imgFolder.exists()) {
            imgFolder.mkdirs();
        }

        // getUriForFile needs a provider declared with the authority package name plus .provider
        // and a path covering this folder.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", photo);

        // Kept for loadCameraImage, which reads the photo straight from disk.
        imagePath = photo.getPath();

        // On Android 7 and later, read and write access is granted to the named camera packages
        // for both the plain path and the provider Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            grantUriPermission("com.android.camera", Uri.parse(imagePath), Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            grantUriPermission("com.android.camera", uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            grantUriPermission("com.hardware.camera2", Uri.parse(imagePath), Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            grantUriPermission("com.hardware.camera2", uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT is attached only when the SDK level is above 19, so only then is the camera
        // asked to write to imagePath.
        if (Build.VERSION.SDK_INT > 19)
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        startActivityForResult(cameraIntent, requestCodeCamera2);
    }

    /**
     * Reads the picked image into bytes, decodes and scales it, and sets the view's tag true so
     * applyUserModel will upload it. A null Uri or null bytes leave the current image and tag
     * unchanged.
     */
    private void handleGalleryResult(Intent data) {
        Uri selectedImageUri = data.getData();

        if (selectedImageUri == null) return;

        byte[] bytes = null;
        // URIs with this content prefix are read through the content resolver and a local copy;
        // all others are resolved to a file path first.
        if (selectedImageUri.toString().startsWith("content://com.google.android.apps.photos.content")) {
            bytes = readContentUriImage(selectedImageUri);
        } else {
            bytes = readImageFromUri(selectedImageUri);
        }

        if (bytes == null) return;

        Bitmap temp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

        Bitmap scaledBitmap = BitmapUtils.scaleBitmap(temp);

        profileImage.setImageBitmap(scaledBitmap);
        profileImage.setTag(true);
    }

    /**
     * Decodes the camera file in two passes. The first only reads dimensions into options, which
     * calculateSampleSize turns into a sample size for the view's current width and height, and
     * the second decodes at that size.
     */
    private void loadCameraImage() {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);

            options.inSampleSize = BitmapUtils.calculateSampleSize(options, profileImage.getWidth(), profileImage.getHeight());
            options.inJustDecodeBounds = false;

            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);

            // EXIF orientation is applied before display. An IOException skips display entirely
            // and leaves the tag as it was.
            ExifInterface exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotationAmount = getRotationDegrees(orientation);

            bitmap = BitmapUtils.rotateBitmap(bitmap, rotationAmount);

            bitmap = BitmapUtils.scaleBitmap(bitmap);

            profileImage.setImageBitmap(bitmap);
            profileImage.setTag(true);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * An AsyncTask is used because the download opens a network connection.
     */
    private void loadProfileImageFromUrl(String url) {
        new ImageLoadTask().execute(url);
    }

    /**
     * Downloads and decodes the image at the first URL argument, returning null on IOException.
     */
    private class ImageLoadTask extends AsyncTask<String, Integer, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... strings) {
            Bitmap bitmap = null;

            try {
                URL url = new URL(strings[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(input);

            } catch (IOException e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            Bitmap scaledBitmap = BitmapUtils.scaleBitmap(result);

            profileImage.setImageBitmap(scaledBitmap);
        }
    }

    private void startPhotoTask(ImageView imageView) {
        WidgetRefreshThread thread = new WidgetRefreshThread(this, imageView, null);
        thread.start();
    }

    /**
     * Stores the given URL as the profile URL on the server; on SUCCESS it continues to
     * fetchMyUserInfo, otherwise the chain stops.
     */
    private void updateProfileUrl(final String url) {
        showLoading();
        UpdateMyUserInfoData data = new UpdateMyUserInfoData();
        data.setProfileUrl(url);

        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).updateMyUserInfo(data, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String errorMessage) {
                dismissLoading();
            }

            @Override
            public void onSuccess(Object errorMessage) {
                UpdateMyUserInfo.Response response = (UpdateMyUserInfo.Response) errorMessage;

                if (response.getResultType() == ResultType.SUCCESS) {
                    fetchMyUserInfo();
                }

                dismissLoading();
            }
        });
    }

    /**
     * Both outcomes lead to goToSignupEnd, so a failed upload still finishes signup. On SUCCESS
     * the returned URL is copied into userModel and saved.
     */
    private void uploadUserImage(long userId, byte[] image) {
        showLoading();

        ApiServer20.getInstance(this, AppTypeProvider.getAppType()).updateUserImage(userId, image, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String errorMessage) {
                dismissLoading();
                goToSignupEnd();
            }

            @Override
            public void onSuccess(Object errorMessage) {
                ImageUploadResponse response = (ImageUploadResponse) errorMessage;

                if (response.getResultType() == ResultType.SUCCESS) {
                    userModel.setProfileUrl(response.getData());
                    UserStore.saveUser(getApplicationContext(), userModel);
                }

                dismissLoading();
                goToSignupEnd();
            }
        });
    }

    private void showPhotoDialog() {
        // When the permission check fails no dialog opens; onRequestPermissionsResult calls this
        // again once both permissions are granted.
        if (!checkCameraStoragePermissions())
            return;

        DialogInterface.OnClickListener cameraClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                openCamera();
            }

        };

        DialogInterface.OnClickListener galleryClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                openGallery();
            }

        };

        // Restores the bundled default picture and sets the tag false, so nothing is uploaded.
        DialogInterface.OnClickListener defaultClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                Bitmap scaledBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.comm_def_photo);

                profileImage.setImageBitmap(scaledBitmap);
                profileImage.setTag(false);
            }

        };

        // The three options are the same on every SDK level, but below Lollipop the default and
        // camera choices swap between the neutral and negative buttons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            new AlertDialog.Builder(this).setTitle(getString(R.string.photo_upload_title))
                    .setPositiveButton(getString(R.string.photo_button_gallery_title), galleryClickListener).setNeutralButton(getString(R.string.photo_button_camera_title), cameraClickListener)
                    .setNegativeButton(getString(R.string.photo_button_default_title), defaultClickListener).show();
        } else {
            new AlertDialog.Builder(this).setTitle(getString(R.string.photo_upload_title))
                    .setPositiveButton(getString(R.string.photo_button_gallery_title), galleryClickListener).setNeutralButton(getString(R.string.photo_button_default_title), defaultClickListener)
                    .setNegativeButton(getString(R.string.photo_button_camera_title), cameraClickListener).show();
        }

    }

    /**
     * Must run after setContentView and before onCreate reads the intent, which writes into
     * nameInput and cameraButton.
     */
    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.top_menu_left_button);
        backButton.setOnClickListener(backClickListener);

        profileImage = (ImageView) findViewById(R.id.signup05_profile_image);
        // The tag must hold a Boolean from the start because applyUserModel unboxes it; false
        // means no user-chosen photo.
        profileImage.setTag(false);

        cameraButton = (ImageButton) findViewById(R.id.signup05_camera_image);
        cameraButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPhotoDialog();
            }
        });

        maleRadio = (RadioButton) findViewById(R.id.signup05_gender_male);
        maleRadio.setOnClickListener(genderClickListener);

        femaleRadio = (RadioButton) findViewById(R.id.signup05_gender_female);
        femaleRadio.setOnClickListener(genderClickListener);

        nameInput = (EditText) findViewById(R.id.signup05_name_input_text);
        nameInput.addTextChangedListener(nameTextWatcher);

        ageInput = (EditText) findViewById(R.id.signup05_age_input_text);

        // The age field starts filled, so only the name must be typed before next can be enabled.
        ageInput.setText("33");

        nextButton = (Button) findViewById(R.id.signup05_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onNextClicked();
            }
        });
        // Stays disabled until the name watcher sees text.
        nextButton.setEnabled(false);
        EvsaToUtils.applyButtonTextColor(this, nextButton);
    }

    private void showAgeInputError() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                String message = getString(R.string.signup05_age_input_check_01);
                showAlertDialog(message, MessageType.INFORMATION, null);
            }
        }, 0);
    }

    /**
     * Called with the freshly fetched user. The tag decides the ending: true uploads the displayed
     * bitmap first, false goes straight to the end screen.
     */
    private void applyUserModel(UserModel model) {
        userModel = model;

        boolean preProfileUrl = (boolean) profileImage.getTag();

        BitmapDrawable drawable = (BitmapDrawable) profileImage.getDrawable();
        Bitmap bitmap = drawable.getBitmap();

        if (preProfileUrl) {
            uploadProfileImage(model.getUserId(), bitmap);
        } else {
            goToSignupEnd();
        }
    }

    /**
     * Gender is 1 when male is checked and 2 otherwise, including when neither button is checked;
     * female checked gives 2.
     */
    private void fillRegisterData() {
        String name = nameInput.getText().toString();
        String age = ageInput.getText().toString();

        int gender = 0;

        if (maleRadio.isChecked())
            gender = 1;
        else
            gender = 2;

        registerUserData.setName(name);
        // parseInt relies on validateInputs having accepted the age first.
        registerUserData.setAge(Integer.parseInt(age));
        registerUserData.setGender(gender);
    }

    private void onNextClicked() {
        // Validation runs before anything is copied, so a rejected form leaves registerUserData
        // untouched.
        if (!validateInputs())
            return;

        fillRegisterData();

        registerUser(registerUserData);
    }

    protected void goToNextActivity(Intent intent) {
        // Every activity tracked by ActivityStack is finished before the next one starts, and the
        // zero transitions suppress the animation.
        ActivityStack.getInstance().finishAll();

        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled; a cancelled picker or camera leaves the current photo as it
        // is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case requestCodeGallery:
                    if (data != null)
                        handleGalleryResult(data);
                    break;
                case requestCodeCamera2:
                    // When the camera result carries a Uri it is read like a gallery pick;
                    // otherwise the file at imagePath is loaded.
                    if (data != null && data.getData() != null) {
                        handleGalleryResult(data);
                    } else {
                        loadCameraImage();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_step05);

        initViews();

        // Optional extra; without it authSignInData stays null, and the password path never reads
        // it.
        if (getIntent().getSerializableExtra("AuthSignInData") != null) {
            authSignInData = (AuthSignInData) getIntent().getSerializableExtra("AuthSignInData");
        }

        // This extra is required: the next line dereferences it.
        registerUserData = (RegisterUserData) getIntent().getSerializableExtra("RegisterUserData");

        // For any auth type other than AuthType.EVSATO, the name is prefilled from the external
        // account, the camera button is hidden and the account photo is downloaded.
        if (registerUserData.getAuthType() != AuthType.EVSATO) {
            nameInput.setText(registerUserData.getName());
            cameraButton.setVisibility(View.INVISIBLE);

            String photoUrl = registerUserData.getPhotoUrl();
            loadProfileImageFromUrl(photoUrl);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both grantResults entries are read once the array is non-empty, so the request must
        // carry two permissions, camera first. Storage counts only when camera was also granted.
        if (requestCode == requestCodeCamera && grantResults.length > 0) {
            boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean storageAccepted = cameraAccepted && grantResults[1] == PackageManager.PERMISSION_GRANTED;

            if (cameraAccepted && storageAccepted) {
                showPhotoDialog();
            }
        }
    }

    /**
     * Name must be non-empty and age between 7 and 110 inclusive. An empty age becomes -1 so it
     * fails the range check; 6 and 111 are rejected, 7 and 110 pass.
     */
    protected boolean validateInputs() {
        String name = nameInput.getText().toString();
        String age = ageInput.getText().toString();

        if (name.equals("")) {
            showNameInputError();
            return false;
        }

        if (age.equals("")) {
            age = "-1";
        }

        int intAge = Integer.parseInt(age);

        if (intAge < 7 || intAge > 110) {
            showAgeInputError();
            return false;
        }

        return true;
    }

    /**
     * Resolves the Uri to a file path, reads its EXIF orientation, decodes the file through
     * decodeSampledFile and rotates it, returning the bytes. Returns null when no path is found or
     * the EXIF reader cannot open the file.
     */
    protected byte[] readImageFromUri(Uri uri) {
        String path = EvsaToUtils.getPathFromUri(this, uri);
        if (path == null) return null;

        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (exif == null) {
            return null;
        }

        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int rotationAmount = getRotationDegrees(orientation);

        Bitmap decodedBitmap = EvsaToUtils.decodeSampledFile(path, 4);
        Bitmap rotatedBitmap = BitmapUtils.rotateBitmap(decodedBitmap, rotationAmount);

        return BitmapUtils.toBytes(rotatedBitmap);
    }

    /**
     * Copies the stream into a file in the app's private imageDir and then processes that copy the
     * same way as readImageFromUri. The file name is fixed, so each pick overwrites the previous
     * copy. A null stream or any exception yields null.
     */
    protected byte[] readContentUriImage(Uri uri) {
        try {
            InputStream inputStream = getContentResolver().openInputStream(uri);
            byte[] image = null;

            if (inputStream != null) {
                ContextWrapper cw = new ContextWrapper(this);
                File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
                File file = new File(directory, "DoorHomeBackImg.png");
                String path;

                copyStreamToFile(inputStream, file);

                path = file.getPath();

                ExifInterface exif = null;
                try {
                    exif = new ExifInterface(path);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (exif == null) {
                    return null;
                }

                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                int rotationAmount = getRotationDegrees(orientation);

                Bitmap decodedBitmap = EvsaToUtils.decodeSampledFile(path, 4);
                Bitmap rotatedBitmap = BitmapUtils.rotateBitmap(decodedBitmap, rotationAmount);

                image = BitmapUtils.toBytes(rotatedBitmap);
            }

            return image;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Copies in 4 KB chunks until read returns -1. Errors are printed, not thrown, so the caller
     * continues with whatever was written; the input stream is closed in every case and the output
     * by try-with-resources.
     */
    void copyStreamToFile(InputStream inputStream, File outputFile) {
        try (OutputStream out = new FileOutputStream(outputFile)) {
            byte[] buf = new byte[1024 * 4];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps the EXIF orientation to degrees for rotateBitmap; ORIENTATION_ROTATE_270 gives 270, and
     * every other value, including NORMAL and the mirrored ones, gives 0.
     */
    public int getRotationDegrees(int orientation) {
        int retVal;

        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            retVal = 90;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            retVal = 180;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            retVal = 270;
        } else {
            retVal = 0;
        }

        return retVal;
    }
}
