/*
 * Shows the signed-in user's profile (photo, name, email, gender, age and phone) from a UserModel
 * passed in the launching intent, and lets the user edit each field, change the password, log out
 * or withdraw. Each edit flows from a dialog or child activity into a TextWatcher or
 * onActivityResult, then into an UpdateMyUserInfoData request sent by sendUserInfoUpdate; on
 * success applyPendingUpdate copies the new value into the user model and persists it. Profile
 * photos come from the camera or gallery, are downsized and rotated by their EXIF orientation, and
 * are uploaded as bytes, where an empty array requests the default photo. Outcomes are recorded in
 * pendingResult, which the overridden finish turns into the result code and action string the
 * caller receives. Every click handler shares one timestamp so that taps within one second of the
 * previous accepted tap are ignored.
 */
package com.quavolio.unicor.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.quavolio.unicor.ProfileCacheThread;
import com.quavolio.unicor.R;
import com.quavolio.unicor.data.AppInfo;
import com.quavolio.unicor.data.KAppInfo;
import com.quavolio.unicor.data.model.UserData;
import com.quavolio.unicor.dialog.AgeInputDialog;
import com.quavolio.unicor.dialog.DialogType;
import com.quavolio.unicor.dialog.GenderChangeDialog;
import com.quavolio.unicor.dialog.UserNameDialog;
import com.quavolio.unicor.dialog.authentication.FingerPrintConfirmDialog;
import com.quavolio.unicor.dialog.authentication.PasswordConfirmDialog;
import com.quavolio.unicor.service.cache.ProfileImageCacheSave;
import com.quavolio.unicor.util.AppUtils;
import com.quavolio.unicor.util.BitmapUtil;
import com.quavolio.unicor.util.DLog;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.UpdateMyUserInfo;
import com.evsato.sdk.server20.api.MobileService.VerifyPassword;
import com.evsato.sdk.server20.api.MobileService.WithdrawUser;
import com.evsato.sdk.server20.data.UpdateMyUserInfoData;
import com.evsato.sdk.server20.image.ImageUploadResponse;
import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.type.AuthType;
import com.evsato.sdk.server20.type.ResultType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Progress, message, confirm and permission helpers such as showProgress, showInfoMessageDialog,
 * showConfirmDialog and requestCameraAndStoragePermissions are not defined here and are inherited
 * through BaseBarColorActivity.
 */
public class MyPageActivity extends BaseBarColorActivity {
    /** 이벤트 클릭 시간 */
    private long lastClickTime = 0;

    /**
     * Profile being edited, read from the intent's "UserModel" extra in onCreate. It is changed in
     * place after each successful update and returned to the caller on DATA_CHANGE. initViews
     * reads its fields without a null check, so the extra must be present.
     */
    private UserModel user;

    /**
     * Holds the last request built by an update method. applyPendingUpdate reads the new values
     * back from this field rather than from the callback, so it must still hold that request when
     * the callback runs.
     */
    private UpdateMyUserInfoData userInfoData;

    /**
     * Decides what finish reports to the caller. NONE gives RESULT_CANCELED, and each other value
     * gives RESULT_OK with its own action string.
     */
    private enum PendingResult { NONE, DATA_CHANGE, LOGOUT, WITHDRAW_USER }
    /**
     * Starts at NONE. A successful info or image update sets it to DATA_CHANGE, the done dialogs
     * set LOGOUT or WITHDRAW_USER just before finishing, and a non-success info update result
     * resets it to NONE.
     */
    private PendingResult pendingResult = PendingResult.NONE;

    /** 프로필 이미지 , 카메라 버튼 */
    protected ImageView profileImage;
    protected ImageButton cameraButton;
    /** 이름, 이메일, 성별 */
    protected TextView nameText;
    protected TextView emailText;
    protected Button ageButton;
    protected Button genderButton;

    // 전화번호
    protected Button telButton;

    /** 비밀번호 선 , 변경 */
    protected View passwordChangeLine;
    protected RelativeLayout passwordChangeLayout;
    protected Button passwordChangeButton;

    /** 회원탈퇴, 로그아웃 */
    protected Button secessionButton;
    protected Button logoutButton;

    private ImageButton backButton;

    /**
     * Absolute path of the file chosen in openCamera. processCapturedImage decodes the photo from
     * this path after the camera returns.
     */
    private String path;

    /**
     * Request codes matched in onActivityResult. The password and phone child activities use the
     * literal codes 100 and 200 instead.
     */
    final protected int requestCameraCode = 0;
    final protected int requestGalleryCode = 1;

    View.OnClickListener backButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // 1초이내 연속클릭 막기
            if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            int id = view.getId();
            switch (id){
                // Only the title bar back button id is handled. finish then reports whatever
                // pendingResult holds.
                case R.id.top_menu_left_button:
                    // 타이틀 뒤로가기 버튼 누를시
                    finish();
                    break;
            }
        }
    };

    /**
     * 비밀번호 확인 실패 다이얼로그의 확인 버튼
     */
    View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // 1초이내 연속클릭 막기
            if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            // Closes only the warning opened by showPasswordFailDialog. passwordDialog is not
            // closed here, so the user can enter the password again.
            closeWarningDialog();
        }
    };

    private void showWithdrawFailed() {
        // The failure notice is shown with no listener of its own.
        showWithdrawFailDialog(null);
    }

    View.OnClickListener secessionConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();
            // The first confirm is dismissed before the final confirm opens, and only the final
            // confirm's OK sends the withdrawal request.
            dismissConfirm();
            showSecessionFinalDialog(withdrawListener, withdrawCancelListener);
        }
    };

    View.OnClickListener secessionCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();
            dismissConfirm();
        }
    };

    View.OnClickListener withdrawListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();
            dismissConfirm();
            // This is the second confirmation step and the only place the withdrawal request is
            // sent.
            requestWithdrawUser();
        }
    };

    View.OnClickListener withdrawCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();
            dismissConfirm();
        }
    };

    View.OnClickListener withdrawDoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();
            dismissMessage();
            // pendingResult must be set before finish, because finish reads it to build the
            // result. In the reverse order the caller would receive RESULT_CANCELED.
            pendingResult = PendingResult.WITHDRAW_USER;
            finish();
        }
    };

    View.OnClickListener logoutDoneListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
            lastClickTime = SystemClock.elapsedRealtime();
            dismissMessage();
            // Set before finish for the same reason as in the withdraw done handler, so the caller
            // sees RESULT_OK with the "Logout" action.
            pendingResult = PendingResult.LOGOUT;
            finish();
        }
    };

    private void showSecessionConfirm() {
        showSecessionConfirmDialog(secessionConfirmListener, secessionCancelListener);
    }

    private void showWithdrawSuccess() {
        showWithdrawSuccessDialog(withdrawDoneListener);
    }

    private void openGallery() {
        // The chosen image comes back in onActivityResult under requestGalleryCode, with its
        // content URI in data.getData().
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("vnd.android.cursor.dir/image");
        startActivityForResult(intent, requestGalleryCode);
    }

    private void openCamera() {
        // 1. 시간을 기반으로 파일 이름을 만든다.
        long time = System.currentTimeMillis();
        String fileName = "tmp_" + String.valueOf(time) + ".jpg";
        // 2. 외부 저장소 경로를 얻어온다.
        File storageDir = new File(Environment.getExternalStorageDirectory() + "/Pictures", "imageSample");
        // 3. 이미지 파일을 만들어 준다.
        File file = new File(storageDir, fileName);
        // 4. 폴더 유무 체크 하고 없으면 폴더를 만든다.
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        // The authority is the package name plus ".provider". getUriForFile throws
        // IllegalArgumentException unless a FileProvider with that authority covers this
        // directory.
        Uri photoURI = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        // The path is stored before the camera is launched, because a capture result may carry no
        // data, and processCapturedImage then reads the photo from this path.
        path = String.valueOf(file.getPath());
        // 5. 카메라 어플을 연다.
        if (Build.VERSION.SDK_INT >= 24) {
            // From API 24 on, the two named camera packages get read and write grants for both the
            // plain path and the content URI.
            grantUriPermission("com.android.camera", Uri.parse(path), Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            grantUriPermission("com.android.camera", photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            grantUriPermission("com.hardware.camera2", Uri.parse(path), Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            grantUriPermission("com.hardware.camera2", photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT is added only above API 19, so on older levels the camera is not given a
        // target file.
        if (Build.VERSION.SDK_INT > 19) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        }
        startActivityForResult(intent, requestCameraCode);
    }

    private void processCapturedImage() {
        // Decodes the photo in two passes. The first pass reads only the size,
        // BitmapUtil.calculateInSampleSize picks a downsample factor from the profile view's size,
        // and the second pass decodes at that reduced size. The bitmap is then rotated by its EXIF
        // orientation and uploaded. An IOException from ExifInterface is printed, and nothing is
        // uploaded.
        try {
            // 6. 카메라에서 얻은 이미지를 회전 후 업로드합니다.
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds true, decodeFile fills outWidth and outHeight and allocates
            // no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // BitmapFactory treats inSampleSize as a divisor for each side. For example, a factor
            // of 2 turns a 4000x3000 photo into 2000x1500.
            options.inSampleSize = BitmapUtil.calculateInSampleSize(options, profileImage.getWidth(), profileImage.getHeight());
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            ExifInterface exif = new ExifInterface(path);
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int exifDegree = exifOrientationToDegrees(exifOrientation);
            bitmap = BitmapUtil.rotateImage(bitmap, exifDegree);
            uploadProfileImage(user.getUserId(), bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void refreshProfileCache() {
        // Called after each successful image upload, so that the profile cache is rebuilt from the
        // new URL.
        ProfileCacheThread thread = new ProfileCacheThread(this, null);
        thread.start();
    }

    private void openPhoneNumChange() {
        // The result returns under request code 200 with the extras phoneLocalNum, phoneNum and
        // phoneSignature.
        Intent intent1 = new Intent(MyPageActivity.this, MyPagePhoneNumChange.class);
        startActivityForResult(intent1, 200);
    }

    private void showAgeInputDialog() {
        // No result callback is wired here. The new age reaches the server through the TextWatcher
        // on ageButton that initViews installs.
        AgeInputDialog dialog = new AgeInputDialog(this, ageButton);
        dialog.show();
    }

    private void showUserNameDialog() {
        // The dialog is given nameText. A change to that view's text is sent by the TextWatcher
        // installed in initViews.
        UserNameDialog dialog = new UserNameDialog(MyPageActivity.this, nameText);
        dialog.show();
    }

    /**
     * 회원탈퇴 요청
     */
    private void requestWithdrawUser() {
        // Progress is hidden in both callbacks, and a failure shows nothing else. SUCCESS opens
        // the done dialog, whose button finishes with WITHDRAW_USER. ERROR_LAST_ADMIN shows a
        // notice that the account cannot be withdrawn, and any other result type shows the failure
        // notice.
        showProgress();
        ApiServer20 asv20 = ApiServer20.getInstance(this, KAppInfo.getAppType());
        asv20.withdrawUser(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String message) {
                hideProgress();
            }

            @Override
            public void onSuccess(Object object) {
                hideProgress();
                WithdrawUser.Response res = (WithdrawUser.Response) object;
                ResultType resultType = res.getResultType();
                switch (resultType){
                    case SUCCESS:
                        showWithdrawSuccess();
                        break;
                    case ERROR_LAST_ADMIN:
                        // 마지막 관리자 계정이면 회원탈퇴 안됨
                        showLastAdminWithdrawDialog(null);
                        break;
                    default:
                        // 회원탈퇴 실패
                        showWithdrawFailed();
                        break;
                }
                // Logged after the dialog for every result type, including SUCCESS.
                DLog.d(String.format(Locale.getDefault(), "withdrawUser ResultType = %s ", resultType));
            }
        });
    }

    private void verifyLockSettings() {
        // Fingerprint confirmation is used only when the app setting enables it and AppUtils
        // reports device support; otherwise the password dialog is used. Cancelling either dialog
        // closes this screen.
        if (AppInfo.getInstance(getApplicationContext()).getFingerprintUse()
                && AppUtils.checkFingerprintSupport(this)) {
            showFingerPrintConfirm();
        } else {
            showPasswordConfirmDialog();
        }
    }

    private void showFingerPrintConfirm() {
        FingerPrintConfirmDialog fingerPrintDialog = new FingerPrintConfirmDialog(this);
        fingerPrintDialog.setIFingerCheckCallback(new FingerPrintConfirmDialog.IFingerCheckCallback() {
            @Override
            public void onAuthentication(boolean isSuccess) {
                // A failed attempt leaves the dialog open. On success, dismissal waits 1300 ms on
                // a Handler bound to the calling thread's looper, so the dialog stays visible that
                // long.
                if (isSuccess) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fingerPrintDialog.dismiss();
                        }
                    }, 1300);
                }
            }

            @Override
            public void onUsePassword() {
                // The fingerprint dialog is dismissed before the password dialog opens, so the two
                // are never shown together.
                fingerPrintDialog.dismiss();
                showPasswordConfirmDialog();
            }

            @Override
            public void onCancel() {
                fingerPrintDialog.dismiss();
                // pendingResult is still NONE at this point, so finish also reports
                // RESULT_CANCELED.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        fingerPrintDialog.show();
    }

    private void updateGender() {
        // The selected gender is kept in the button's tag as an Integer, and the cast requires
        // that tag to be set. initViews sets the tag before setting the text, so the watcher call
        // caused by that first setText sees equal values and returns without a request.
        if (user.getGender() == ((int) genderButton.getTag())) return;
        userInfoData = new UpdateMyUserInfoData();
        String languageCode = AppUtils.getLanguageCode(MyPageActivity.this);
        userInfoData.setLanguageCode(languageCode);
        userInfoData.setGender((int) genderButton.getTag());
        sendUserInfoUpdate(userInfoData, genderButton);
    }

    private void showGenderChangeDialog() {
        // Like the age dialog, this is given the button. The update is sent by the gender
        // TextWatcher, which reads the button's tag, not its text.
        GenderChangeDialog dialog3 = new GenderChangeDialog(this, genderButton);
        dialog3.show();
    }

    private void showLogoutComplete() {
        showLogoutSuccessDialog(logoutDoneListener);
    }

    private void openPasswordChange() {
        Intent intent1 = new Intent(this, MyPagePasswordChange.class);
        // The current user model is passed along. The new password returns under request code 100
        // as the "Password" extra and is sent by updatePassword.
        intent1.putExtra("UserModel", user);
        startActivityForResult(intent1, 100);
    }

    /**
     * Kept as a field so that the verifyPassword success callback can close this dialog.
     */
    PasswordConfirmDialog passwordDialog;

    private void showPasswordConfirmDialog() {
        // Each value the user submits is checked by verifyPassword7. Cancelling leaves this screen
        // with RESULT_CANCELED.
        passwordDialog = new PasswordConfirmDialog(this, new PasswordConfirmDialog.IPasswordCallback() {
            @Override
            public void onInputValue(String input) {
                verifyPassword7(input);
            }

            @Override
            public void onCancel() {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        passwordDialog.show();
    }

    protected void showGenderChangeSuccessDialog(View.OnClickListener listener) {
        showInfoMessageDialog(getString(R.string.my_page_gender_change_success), DialogType.INFORMATION, listener);
    }

    protected void showLogoutSuccessDialog(View.OnClickListener listener) {
        showInfoMessageDialog(getString(R.string.my_page_logout_success), DialogType.INFORMATION, listener);
    }

    private void requestLogout() {
        // Removes the access token through ApiServer20. On success this shows the logout notice,
        // whose button finishes with LOGOUT. On failure only the progress is hidden, and the
        // screen stays open.
        showProgress();

        ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());

        apiServer20.removeAccessToken(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String message) {
                hideProgress();
            }

            @Override
            public void onSuccess(Object object) {
                hideProgress();
                showLogoutComplete();
            }
        });
    }

    /**
     * Exits that go through finish, such as the back button handler, the dialog cancels and the
     * done dialogs, get their result here, and it replaces any result set earlier. Example: after
     * a successful name change pendingResult is DATA_CHANGE, so the caller receives RESULT_OK, the
     * action "DataChange" and the updated "UserModel" extra.
     */
    @Override
    public void finish() {
        switch (pendingResult) {
            case DATA_CHANGE: {
                Intent intent = new Intent();
                intent.setAction("DataChange");
                // This carries the same user object that applyPendingUpdate and the image upload
                // changed in place.
                intent.putExtra("UserModel", user);//user 객체
                setResult(RESULT_OK, intent);
                break;
            }
            case LOGOUT: {
                Intent intent = new Intent();
                intent.setAction("Logout");
                setResult(RESULT_OK, intent);
                break;
            }
            case WITHDRAW_USER: {
                Intent intent = new Intent();
                intent.setAction("WithdrawUser");
                setResult(RESULT_OK, intent);
                break;
            }
            default:
                setResult(RESULT_CANCELED);
                break;
        }
        super.finish();
    }

    /**
     * 카메라, 갤러리, 비밀번호 변경, 전화번호 변경 결과 처리
     * @param requestCode int
     * @param resultCode int
     * @param data Intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed child result is dropped here, so only RESULT_OK results reach the
        // cases below.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case requestCameraCode: {
                // A camera that wrote to EXTRA_OUTPUT may return null data or data without a URI.
                // Both cases read the file at path, and a returned URI is handled the same way as
                // a gallery pick.
                if (data == null) {
                    processCapturedImage();
                } else if (data.getData() != null) {
                    handleImageResult(data);
                }else {
                    processCapturedImage();
                }
                break;
            }
            case requestGalleryCode: {
                if (data == null) {
                    break;
                }
                handleImageResult(data);
                break;
            }
            case 100: {
                if(resultCode == RESULT_OK){
                    updatePassword(data.getStringExtra("Password"));
                }
            }
            case 200: {
                if(resultCode != RESULT_OK){
                    break;
                }
                // A value of -1 is the default when phoneLocalNum is absent, and in that case no
                // phone update is sent.
                int phoneLocNum = data.getIntExtra("phoneLocalNum",-1);
                String phoneNum =data.getStringExtra("phoneNum");
                String phoneSig = data.getStringExtra("phoneSignature");
                if(phoneLocNum == -1){
                    break;
                }
                updatePhoneNumber(phoneLocNum,phoneNum,phoneSig);
            }
        }

    }


    /** 생성 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_page);
        Intent intent = getIntent();
        // The user must be read before initViews, which fills every view from it.
        user = (UserModel) intent.getSerializableExtra("UserModel");

        initViews();

        // EVSATO 계정에서만 지문, 비밀번호 선택
        if (ApiServer20.getInstance().getAuthType() == AuthType.EVSATO
                && AppInfo.getInstance(getApplicationContext()).isLockSettingsUse()) {
            // The lock check runs only for the auth type tested above and only when lock settings
            // are enabled. It runs after the views are built, and cancelling it closes the page.
            verifyLockSettings();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /** 시작 */
    private void initViews() {
        // Finds the views, attaches the listeners, and fills in the user's values last. Because
        // the TextWatchers are attached before setText, each initial setText triggers them, and
        // the update methods return early since the values match those in user.
        backButton = findViewById(R.id.top_menu_left_button);
        backButton.setOnClickListener(backButtonListener);
        profileImage = findViewById(R.id.my_page_profile_image);
        cameraButton = findViewById(R.id.my_page_camera_image);
        genderButton = findViewById(R.id.my_page_gender_btn);
        nameText = findViewById(R.id.my_page_name_btn);
        emailText = findViewById(R.id.my_page_email_btn);
        ageButton = findViewById(R.id.my_page_age_btn);
        telButton = findViewById(R.id.my_page_tel_btn);

        passwordChangeLine = findViewById(R.id.my_page_password_change_line_view);
        passwordChangeLayout = findViewById(R.id.my_page_password_change_layout);
        passwordChangeButton = findViewById(R.id.my_page_password_change_btn);
        secessionButton = findViewById(R.id.my_page_secession_btn);
        logoutButton = findViewById(R.id.my_page_logout_btn);

        // 프로파일 이미지 설정
        if (user != null) openMainWithDoor(user.getUserId());

        // EVSATO 계정에서만 프로필사진 수정, 비밀번호 변경 선택
        AuthType type = ApiServer20.getInstance().getAuthType();
        // The camera button and the password change row are shown only for the two auth types
        // tested here. For other types they are hidden, so the photo and password cannot be
        // changed from this screen.
        if (type == AuthType.EVSATO || type == AuthType.EVSATO_LEGACY) {
            cameraButton.setVisibility(View.VISIBLE);
            passwordChangeLine.setVisibility(View.VISIBLE);
            passwordChangeLayout.setVisibility(View.VISIBLE);
        } else {
            cameraButton.setVisibility(View.GONE);
            passwordChangeLine.setVisibility(View.GONE);
            passwordChangeLayout.setVisibility(View.GONE);
        }

        /** 프로파일 사진 버튼 클릭 시 */
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1초이내 연속클릭 막기
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // The photo source dialog may not appear if the inherited permission request
                // reports that the permissions are not yet granted.
                showPhotoSourceDialog();
            }
        });

        /** 이름 텍스트 클릭 시 */
        nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1초이내 연속클릭 막기
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                showUserNameDialog();
            }
        });

        /** 이름 텍스트 통신 */
        nameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every text change, including the one made by the name dialog, calls updateName.
                // updateName sends a request unless the text equals the stored name.
                String str = editable.toString();
                updateName(str);
            }
        });

        /** 나이 텍스트 통신 */
        ageButton.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String str = editable.toString();
                // updateAge parses this text as an integer, so the age text must stay numeric.
                updateAge(str);
            }
        });

        /** 나이 텍스트 버튼 클릭 시 */
        ageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1초이내 연속클릭 막기
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                showAgeInputDialog();
            }
        });

        /** 성별 텍스트 통신 */
        genderButton.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The text is ignored here; updateGender compares the button's tag with the stored
                // gender.
                updateGender();
            }
        });

        /** 성별 텍스트 버튼 클릭 시 */
        genderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1초이내 연속클릭 막기
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                showGenderChangeDialog();
            }
        });

        /** 전화번호 등록 */
        telButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1초이내 연속클릭 막기
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // The new number is handled in onActivityResult under request code 200, not here.
                openPhoneNumChange();

            }
        });

        /** 비밀번호 변경 클릭 시 */
        passwordChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {
                // 1초이내 연속클릭 막기
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // 비밀번호 변경 화면으로 이동
                openPasswordChange();

            }

        });

        /** 회원탈퇴 버튼 클릭 시 */
        secessionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1초이내 연속클릭 막기
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                showSecessionConfirm();
            }
        });

        /** 로그아웃 버튼 클릭 시 */
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1초이내 연속클릭 막기
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // The logout request is sent immediately, with no confirmation dialog.
                requestLogout();
            }
        });

        /** 사용자 정보 넣기 (이름, 이메일, 성별, 나이, 전화번호) */
        nameText.setText(user.getName());
        emailText.setText(user.getAccount());
        // The tag must be set before setText, so the watcher that setText triggers reads the
        // current gender and returns early.
        genderButton.setTag(user.getGender());
        genderButton.setText(getGenderLabel(user.getGender()));
        ageButton.setText(String.valueOf(user.getAge()));

        // The phone is shown as "+ ", then the local code, a space and the number. For example,
        // code 1 and number 5550100 give "+ 1 5550100", the same format applyPendingUpdate uses.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("+ ");
        stringBuilder.append(user.getPhoneLocalNum());
        stringBuilder.append(" ");
        stringBuilder.append(user.getPhoneNum());
        telButton.setText(stringBuilder.toString());
    }

    /**
     * 비밀번호 변경 완료
     */
    protected void showPasswordChangeSuccessDialog(View.OnClickListener listener) {
        showInfoMessageDialog(getString(R.string.my_page_password_change_confirm_success), DialogType.INFORMATION, listener);
    }

    protected void showAgeChangeSuccessDialog(View.OnClickListener listener) {
        showInfoMessageDialog(getString(R.string.my_page_age_change_success), DialogType.INFORMATION, listener);
    }

    /** 이름 등록 완료 */
    protected void showNameChangeSuccessDialog(View.OnClickListener listener) {
        showInfoMessageDialog(getString(R.string.my_page_name_change_success), DialogType.INFORMATION, listener);
    }

    /**
     * 마지막 관리자 계정이라 회원탈퇴 안됨
     * @param listener
     */
    protected void showLastAdminWithdrawDialog(View.OnClickListener listener) {
        showInfoMessageDialog(getString(R.string.my_page_secession_msg3), DialogType.INFORMATION, listener);
    }

    protected void dismissConfirm() {
        // Closes the inherited confirm dialog. The withdrawal listeners call this before opening
        // the next dialog or sending the request.
        closeConfirmDialog();
    }

    /**
     * 회원탈퇴 실패
     */
    protected void showWithdrawFailDialog(View.OnClickListener listener) {
        showInfoMessageDialog(getString(R.string.my_page_secession_msg5), DialogType.INFORMATION, listener);
    }

    /**
     * 회원탈퇴 완료
     * @param listener
     */
    protected void showWithdrawSuccessDialog(View.OnClickListener listener) {
        showInfoMessageDialog(getString(R.string.my_page_secession_msg4), DialogType.INFORMATION, listener);
    }

    protected void dismissMessage() {
        // Closes the inherited message dialog before the done handlers set pendingResult and
        // finish.
        closeMessageDialog();
    }

    /**
     * 비밀번호 확인 실패 알림
     */
    protected void showPasswordFailDialog() {
        // Warning type with closeListener, so the confirm button also goes through the shared
        // one-second tap filter.
        showMessageDialog(getString(R.string.my_page_password_change_confirm_fail_msg1), DialogType.WARRING, closeListener);
    }

    /**
     * 회원탈퇴 마지막 알림창
     * @param okListener
     * @param cancelListener
     */
    protected void showSecessionFinalDialog(View.OnClickListener okListener, View.OnClickListener cancelListener) {
        showConfirmDialog(getString(R.string.my_page_secession_msg2), DialogType.INFORMATION, okListener, cancelListener);
    }

    protected void showSecessionConfirmDialog(View.OnClickListener okListener, View.OnClickListener cancelListener) {
        showConfirmDialog(getString(R.string.my_page_secession_msg1), DialogType.INFORMATION, okListener, cancelListener);
    }

    protected void showPhotoSourceDialog() {

        // Returns without showing any dialog if the inherited permission request does not report
        // success.
        if(!requestCameraAndStoragePermissions()) return;

        DialogInterface.OnClickListener captureListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // 1초이내 연속클릭 막기
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                openCamera();
            }
        };
        DialogInterface.OnClickListener galleryListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // 1초이내 연속클릭 막기
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                openGallery();

            }
        };
        DialogInterface.OnClickListener defaultPhotoListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // 1초이내 연속클릭 막기
                if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // The default photo choice shows the bundled drawable immediately, before the
                // server confirms. It then uploads a null bitmap, which becomes an empty byte
                // array.
                dialog.dismiss();
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.comm_def_photo);
                profileImage.setImageBitmap(bitmap);
                profileImage.setTag(false);
                uploadProfileImage(user.getUserId(), null);
            }
        };
        // The button positions depend on the API level. From API 21, camera is the neutral button
        // and the default photo is the negative button; below 21 these two swap. Gallery is the
        // positive button in both cases.
        if(Build.VERSION.SDK_INT >= 21) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.photo_upload_title))
                    .setPositiveButton(getString(R.string.photo_button_gallery_title), galleryListener)
                    .setNeutralButton(getString(R.string.photo_button_camera_title), captureListener)
                    .setNegativeButton(getString(R.string.photo_button_default_title), defaultPhotoListener)
                    .show();
        }else {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.photo_upload_title))
                    .setPositiveButton(getString(R.string.photo_button_gallery_title), galleryListener)
                    .setNeutralButton(getString(R.string.photo_button_default_title), defaultPhotoListener)
                    .setNegativeButton(getString(R.string.photo_button_camera_title), captureListener)
                    .show();
        }
    }

    /**
     * 이미지의 절대 경로 얻어오기
     * @param photoUri Uri
     * @return String
     */
    protected String getRealPathFromUri(Uri photoUri) {
        // Resolves a content URI to a file path through the DATA column. A null cursor, a missing
        // column or an empty result gives null. The cursor is closed in every case.
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(photoUri, proj, null, null, null);
            int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // A missing column gives an index of -1, and a null cursor is treated the same way, so
            // both return null before any read.
            if (column_index < 0 || !cursor.moveToFirst()) return null;
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void verifyPassword7(String password7) {
        // 프로그레스 화면 보이기
        showProgress();
        // ApiServer20 getInstance 호출
        ApiServer20 kApiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());

        // 메소드 호출
        kApiServer20.verifyPassword(password7, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String s) {
                hideProgress();
                showPasswordFailDialog();

            }

            @Override
            public void onSuccess(Object o) {
                VerifyPassword.Response res = (VerifyPassword.Response) o;
                // 성공
                if (res.getResultType() == ResultType.SUCCESS) {

                    passwordDialog.close();

                } else {
                    showPasswordFailDialog();
                }
                hideProgress();
            }
        });
    }

    private void updateAge(String str) {
        // Compares the parsed text with the stored age. For example, a stored age of 30 and the
        // text "30" return early, while "31" sends age 31, read again from ageButton.
        if(user.getAge() == Integer.valueOf(str)) return;
        userInfoData = new UpdateMyUserInfoData();
        String languageCode = AppUtils.getLanguageCode(MyPageActivity.this);
        userInfoData.setLanguageCode(languageCode);
        userInfoData.setAge(Integer.valueOf(ageButton.getText().toString()));
        sendUserInfoUpdate(userInfoData, ageButton);
    }

    private void updateName(String str){
        // Returns early when the text equals the stored name. Otherwise the current nameText value
        // is sent, and the target view nameText tells applyPendingUpdate which field to copy.
        if(user.getName().equals(str)) return;
        userInfoData = new UpdateMyUserInfoData();
        String languageCode = AppUtils.getLanguageCode(MyPageActivity.this);
        userInfoData.setLanguageCode(languageCode);
        userInfoData.setName(nameText.getText().toString());
        sendUserInfoUpdate(userInfoData, nameText);

    }

    /**
     * 구글 포토에서 이미지를 불러올경우의 처리
     * @param selectedImage Uri
     * @return byte[] 회전된 이미지 바이트 배열
     */
    protected byte[] readGooglePhotosImage(Uri selectedImage) {
        byte[] bytes = null;
        try {
            // The stream is copied to a private app file so that EXIF and resizing can work from a
            // file path. That file is read for its orientation, loaded through
            // AppUtils.getResizeFileImage with factor 4, rotated and converted to bytes. A failed
            // EXIF read returns null, and any other exception is printed and also yields null.
            InputStream is = getContentResolver().openInputStream(selectedImage);
            if (is != null) {
                // 스트림을 앱 내부 파일로 복사한 뒤 읽어온다
                File pathDir = new ContextWrapper(this).getDir("imageDir", Context.MODE_PRIVATE);
                // The file name is fixed, so each pick overwrites the copy from the previous one.
                File imageFile = new File(pathDir, "DoorHomeBackImg.png");
                copyStreamToFile(is, imageFile);
                String path = imageFile.getPath();
                ExifInterface exif = null;
                try {
                    exif = new ExifInterface(path);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (exif == null) return null;
                int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                int exifDegree = exifOrientationToDegrees(exifOrientation);
                Bitmap imgBitmap = AppUtils.getResizeFileImage(path, 4);
                imgBitmap = BitmapUtil.rotateImage(imgBitmap, exifDegree);
                bytes = BitmapUtil.bitmapToByteArray(imgBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }

    private void handleImageResult(Intent data) {
        Uri imgUri = data.getData();
        DLog.d(String.format("imgUri = %s", imgUri));
        if (imgUri == null) return;

        byte[] bytes;

        // 구글 포토 갤러리에서 선택했을때 예외 처리
        if (imgUri.toString().startsWith("content://com.google.android.apps.photos.content")) {
            bytes = readGooglePhotosImage(imgUri);
        } else {
            bytes = readImageBytes(imgUri);
        }

        if (bytes == null) return;
        // The bytes are decoded back to a Bitmap here and converted to bytes again in
        // uploadProfileImage.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        uploadProfileImage(user.getUserId(), bitmap);
    }

    protected String getGenderLabel(int gender) {
        // Only the value 1 maps to the male label; any other value, including 0, shows the female
        // label.
        return gender == 1 ? getString(R.string.radio_title_gender_male) : getString(R.string.radio_title_gender_female);
    }

    /** 비밀번호 변경 */
    private void updatePassword(String password) {
        // Sends only the language code and the new password. On success applyPendingUpdate, keyed
        // on passwordChangeButton, shows the change notice and copies nothing into user.
        userInfoData = new UpdateMyUserInfoData();
        String languageCode = AppUtils.getLanguageCode(MyPageActivity.this);
        userInfoData.setLanguageCode(languageCode);
        userInfoData.setPassword(password);
        sendUserInfoUpdate(userInfoData, passwordChangeButton);
    }

    protected byte[] readImageBytes(Uri photoUri) {
        // Returns null when the URI has no file path or the EXIF data cannot be read. Otherwise it
        // follows the same resize, rotate and convert steps as readGooglePhotosImage.
        String path = getRealPathFromUri(photoUri);
        if (path == null) return null;
        // 이미지를 90' 로테이션 시켜야할 상황이 있어 예외처리
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exif == null) return null;
        int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int exifDegree = exifOrientationToDegrees(exifOrientation);
        Bitmap imgBitmap = AppUtils.getResizeFileImage(path, 4);
        imgBitmap = BitmapUtil.rotateImage(imgBitmap, exifDegree);

        return BitmapUtil.bitmapToByteArray(imgBitmap);
    }

    void copyStreamToFile(InputStream in, File outputFile) {
        // Copies in 4 KB chunks. try-with-resources closes the output, and the finally block
        // closes the caller's input stream even when the copy fails. Errors are printed and not
        // thrown, so the caller cannot tell whether the copy completed.
        try (OutputStream out = new FileOutputStream(outputFile)) {
            byte[] buffer = new byte[1024 * 4];
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 서비스 업데이트 정보 업데이트 후 UI 반영
     */
    private void applyPendingUpdate(View view) {
        // The identity of the target view decides which field is copied from userInfoData into
        // user and which notice is shown. At most one branch matches, because each update method
        // passes a different view.
        if(view==nameText){
            user.setName(userInfoData.getName());
            showNameChangeSuccessDialog(null);
        }
        if(view == ageButton){
            user.setAge(userInfoData.getAge());
            showAgeChangeSuccessDialog(null);
        }
        if(view == genderButton){
            user.setGender(userInfoData.getGender());
            showGenderChangeSuccessDialog(null);
        }
        if(view==passwordChangeButton){
            showPasswordChangeSuccessDialog(null);
        }

        if(view == telButton){

            user.setPhoneLocalNum(userInfoData.getPhoneLocNum());
            user.setPhoneNum(userInfoData.getPhoneNum());


            StringBuilder builder = new StringBuilder();
            builder.append("+ ");
            builder.append(userInfoData.getPhoneLocNum());
            builder.append(" ");
            builder.append(userInfoData.getPhoneNum());
            String str = builder.toString();

            telButton.setText(str);
        }

        // The user model is persisted for every target, including the password, where it has not
        // changed.
        UserData.setUserModel(getApplicationContext(),user);
    }

    /**
     * 프로파일 이미지 업로드
     * @param userId long
     * @param bitmap Bitmap
     */
    private void uploadProfileImage(long userId, Bitmap bitmap) {
        // An empty array, not null, stands for "no image", and uploadProfileImageBytes checks for
        // length 0. For example, the default photo choice passes null here and sends zero bytes.
        byte[] bytes = bitmap == null ? new byte[0] : BitmapUtil.bitmapToByteArray(bitmap);
        uploadProfileImageBytes(userId, bytes);
    }
    private void updatePhoneNumber(int phoneLocNum, String phoneNum, String phoneSig) {

        // The request is skipped only when both the local code and the number equal the stored
        // ones. A change in either field sends all three values, including the signature.
        if(user.getPhoneLocalNum() == phoneLocNum){
            if(user.getPhoneNum().equals(phoneNum)) return;
        }

        userInfoData = new UpdateMyUserInfoData();
        String languageCode = AppUtils.getLanguageCode(MyPageActivity.this);
        userInfoData.setLanguageCode(languageCode);
        userInfoData.setPhoneLocNum(phoneLocNum);
        userInfoData.setPhoneNum(phoneNum);
        userInfoData.setPhoneSignature(phoneSig);
        sendUserInfoUpdate(userInfoData, telButton);
    }

    // 사용자 정보 수정 API 호출
    private void sendUserInfoUpdate(UpdateMyUserInfoData userInfoData, View target) {
        // The target view is passed to applyPendingUpdate on SUCCESS, and only then is DATA_CHANGE
        // recorded. A non-success result resets pendingResult to NONE, while a transport failure
        // leaves it unchanged. Progress is hidden in every case.
        showProgress();
        ApiServer20 kApiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());

        kApiServer20.updateMyUserInfo(userInfoData, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object o) {
                UpdateMyUserInfo.Response res = (UpdateMyUserInfo.Response) o;
                if(res.getResultType() == ResultType.SUCCESS){
                    // applyPendingUpdate runs before pendingResult is set, so a back press during
                    // its notice already reports the change.
                    applyPendingUpdate(target);
                    pendingResult = PendingResult.DATA_CHANGE;
                } else {
                    pendingResult = PendingResult.NONE;
                }
                hideProgress();
            }

            @Override
            public void onFail(String message) {
                hideProgress();
            }
        });
    }

    /**
     * 프로파일 이미지 업로드
     * @param userId long
     * @param bytes byte[]
     */
    protected void uploadProfileImageBytes(long userId, byte[] bytes) {
        // On SUCCESS with empty bytes, the view's background is set to the default drawable and
        // the locally saved profile file is cleared. Otherwise the uploaded bytes are decoded,
        // rounded and shown. Both paths then record DATA_CHANGE, store the returned URL in both
        // the stored and the current user model, and restart the profile cache.
        showProgress();
        ApiServer20 apiServer20 = ApiServer20.getInstance(this, KAppInfo.getAppType());

        apiServer20.updateUserImage(userId, bytes, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onFail(String message) {
                hideProgress();
                // The server's failure message is shown unchanged as a warning.
                showMessageDialog(message, DialogType.WARRING, null);
            }

            @Override
            public void onSuccess(Object object) {
                ImageUploadResponse res = (ImageUploadResponse) object;
                if(res.getResultType() == ResultType.SUCCESS){
                    if (bytes.length == 0) {
                        profileImage.setBackgroundResource(R.drawable.comm_def_photo);
                        findPermissionModel(user.getUserId());
                    } else {
                        Bitmap bitmap = BitmapUtil.byteArrayToBitmap(bytes);
                        bitmap = BitmapUtil.getRoundedBitmapNoFilter(bitmap);
                        profileImage.setImageBitmap(bitmap);
                    }
                    pendingResult = PendingResult.DATA_CHANGE;
                    // The stored model from UserData is updated as well as the local user, since
                    // applyPendingUpdate is not called for images.
                    UserData.getUserModel(getApplicationContext()).setProfileUrl(res.getData());
                    user.setProfileUrl(res.getData());
                    refreshProfileCache();
                }
                hideProgress();
            }
        });
    }

    private void findPermissionModel(long userId) {
        AppInfo appInfo = AppInfo.getInstance(getApplicationContext());
        // Deletes the cached profile file for userId. Only when the deletion reports success are
        // the stored URL and path cleared to empty strings.
        boolean isDelete = AppUtils.deleteFileImage(this, appInfo.getUserProfileFilePath(userId));
        if(!isDelete) return;

        appInfo.setUserProfileUrl(userId, "");
        appInfo.setUserProfileUrlPath(userId, "");
    }


    public int exifOrientationToDegrees(int exifOrientation) {
        // Maps EXIF orientation tags to degrees for BitmapUtil.rotateImage. Only ROTATE_90,
        // ROTATE_180 and ROTATE_270 produce a rotation; flips, transposes, NORMAL and unknown
        // values give 0.
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }

        return 0;
    }

    private void openMainWithDoor(long userId) {
        // 프로파일 캐쉬 이미지 존재 여부 확인
        Bitmap bitmap = ProfileImageCacheSave.getProfileImageCache(this, userId);
        // 캐쉬가 없다면 그대로 둔다
        if (bitmap == null) {
            return;
        }
        // 프로파일 이미지 캐쉬가 있다면 라운드 처리
        bitmap = BitmapUtil.getRoundedBitmapNoFilter(bitmap);
        profileImage.setImageBitmap(bitmap);
    }
}
