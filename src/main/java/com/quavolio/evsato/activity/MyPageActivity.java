/*
 * Shows the profile passed in the "UserModel" extra and lets the user change name, age, gender,
 * phone number, password and photo, withdraw, or log out. Each change goes to ApiServer20 and, on
 * success, into the local model and UserStore. Name, age and gender are edited in their views, and
 * TextWatchers on those views turn each new text into an update request, skipped when the value
 * already matches the model. Camera, gallery, password and phone screens report back through
 * onActivityResult, and image bytes end in uploadImage. The shared exitReason records what
 * happened, and finish turns it into the result handed back to the caller.
 */
package com.quavolio.evsato.activity;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quavolio.evsato.cache.UserStore;
import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.data.UserPrefs;
import com.quavolio.evsato.WidgetRefreshThread;
import com.quavolio.evsato.dialog.AgeInputDialog;
import com.quavolio.evsato.dialog.GenderChoiceDialog;
import com.quavolio.evsato.dialog.MessageType;
import com.quavolio.evsato.bridge.NameInputDialog;
import com.quavolio.evsato.dialog2.FingerprintDialog;
import com.quavolio.evsato.dialog2.PasswordDialog;
import com.quavolio.evsato.util.BitmapUtils;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;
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

public class MyPageActivity extends BaseActivity {
    /*-********************************************************************************************
     * [멤버 변수]
     **********************************************************************************************/
    private UserModel user;

    /**
     * 뒤로가기버튼
     */
    private ImageButton backButton;

    /**
     * 프로필 이미지
     */
    protected ImageView profileImageView;

    /**
     * 프로필 이미지 변경
     */
    protected ImageButton cameraButton;

    /**
     * 성별
     */
    protected Button genderView;

    /**
     * 이름
     */
    protected TextView nameView;

    /**
     * 이메일
     */
    protected TextView emailView;

    /**
     * 나이
     */
    protected Button ageView;

    /**
     * 전화번호
     */
    protected Button telView;

    /**
     * 패스워드변경 라인
     */
    protected View passwordLineView;

    /**
     * 패스워드변경 레이아웃
     */
    protected RelativeLayout passwordLayout;

    /**
     * 패스워드변경
     */
    protected Button passwordChangeButton;

    /**
     * 회원탈퇴
     */
    protected Button secessionButton;

    /**
     * 로그아웃
     */
    protected Button logoutButton;

    /**
     * Path of the file the camera is asked to write; set in openCamera and read back in
     * handleCameraResult.
     */
    private String imagePath;

    /**
     * What the screen did before closing; finish maps each value to a result action, and NONE to
     * RESULT_CANCELED.
     */
    private enum ExitReason {
        NONE,

        /**
         * 데이터 변경
         */
        DATA_CHANGE,

        /**
         * 로그아웃
         */
        LOGOUT,

        /**
         * 회원탈퇴
         */
        WITHDRAW_USER,
    }

    /**
     * Starts as NONE, so leaving without a successful change gives RESULT_CANCELED.
     */
    private ExitReason exitReason = ExitReason.NONE;

    /**
     * Time of the last accepted click, shared by every click listener in this class, so one
     * accepted tap blocks taps on any other control for 1000 ms.
     */
    private long lastClickTime = 0;
    /**
     * Request codes for the camera (noneCode) and gallery (oneCode) results; the password and
     * phone screens use the literals 100 and 200.
     */
    protected final int noneCode = 0;
    protected final int oneCode = 1;


    /*-********************************************************************************************
     * [OnClickListener]
     **********************************************************************************************/

    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Example: with an accepted tap at 5000 ms, a tap at 5600 gives 600 < 1000 and is
            // dropped, while one at 6000 gives 1000 and goes through.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            int id = v.getId();
            // Only the top-left menu button is given this listener in initViews.
            if (id == R.id.top_menu_left_button) {
                finish();
            }
        }
    };

    /**
     * Listener of the alert from showPasswordFailDialog, shown after a rejected or failed password
     * check.
     */
    View.OnClickListener passwordFailListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            onPasswordFailConfirmed();
        }
    };

    /**
     * First withdrawal step accepted: closes dialogs and asks again with msg2, whose confirm goes
     * to secessionConfirmListener and cancel to secessionDismissListener.
     */
    View.OnClickListener secessionStartListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            closeDialogs();

            showSecessionMsg2Dialog(secessionConfirmListener, secessionDismissListener);
        }
    };

    /**
     * Cancel on the msg1 step; nothing is sent to the server.
     */
    View.OnClickListener secessionCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            closeDialogs();
        }
    };

    /**
     * Dialogs are closed before withdrawUser puts up its loading indicator.
     */
    View.OnClickListener secessionConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            closeDialogs();

            withdrawUser();
        }
    };

    /**
     * Cancel on the msg2 step; like secessionCancelListener it sends nothing.
     */
    View.OnClickListener secessionDismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            closeDialogs();
        }
    };

    /**
     * Runs when the msg4 success message is acknowledged; setting WITHDRAW_USER before finish
     * makes finish return RESULT_OK with the WithdrawUser action.
     */
    View.OnClickListener withdrawSuccessListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            hideAllDialogs();
            exitReason = ExitReason.WITHDRAW_USER;
            finish();
        }
    };

    /**
     * Same pattern after logout: LOGOUT makes finish return RESULT_OK with the Logout action.
     */
    View.OnClickListener logoutSuccessListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            hideAllDialogs();
            exitReason = ExitReason.LOGOUT;
            finish();
        }
    };

    /*-********************************************************************************************
     * [뷰 제어]
     **********************************************************************************************/
    protected void hideAllDialogs() {
        // Wrapper over closeAllDialogs, called before finishing after withdrawal or logout.
        closeAllDialogs();
    }

    /**
     * Delegates to initApp; the withdrawal listeners call it before each next step.
     */
    protected void closeDialogs() {
        initApp();
    }

    protected void showGenderChangeSuccess(View.OnClickListener listener) {
        showMessageDialog(getString(R.string.my_page_gender_change_success), MessageType.INFORMATION, listener);
    }

    protected void showPasswordChangeSuccess(View.OnClickListener listener) {
        showMessageDialog(getString(R.string.my_page_password_change_confirm_success), MessageType.INFORMATION, listener);
    }

    protected void showAgeChangeSuccess(View.OnClickListener listener) {
        showMessageDialog(getString(R.string.my_page_age_change_success), MessageType.INFORMATION, listener);
    }

    protected void showNameChangeSuccess(View.OnClickListener listener) {
        showMessageDialog(getString(R.string.my_page_name_change_success), MessageType.INFORMATION, listener);
    }

    protected void showLogoutSuccess(View.OnClickListener listener) {
        showMessageDialog(getString(R.string.my_page_logout_success), MessageType.INFORMATION, listener);
    }

    /**
     * Confirm dialogs for the two withdrawal steps; msg3, msg4 and msg5 below are single-button
     * messages for the last-admin refusal, success and any other result.
     */
    protected void showSecessionMsg1Dialog(View.OnClickListener okListener, View.OnClickListener cancelListener) {
        showConfirmDialog(getString(R.string.my_page_secession_msg1), MessageType.INFORMATION, okListener, cancelListener);
    }

    protected void showSecessionMsg2Dialog(View.OnClickListener okListener, View.OnClickListener cancelListener) {
        showConfirmDialog(getString(R.string.my_page_secession_msg2), MessageType.INFORMATION, okListener, cancelListener);
    }

    private void showSecessionMsg5Dialog() {
        showSecessionMsg5Alert(null);
    }

    protected void showSecessionMsg5Alert(View.OnClickListener listener) {
        showMessageDialog(getString(R.string.my_page_secession_msg5), MessageType.INFORMATION, listener);
    }

    protected void showSecessionMsg3Dialog(View.OnClickListener listener) {
        showMessageDialog(getString(R.string.my_page_secession_msg3), MessageType.INFORMATION, listener);
    }

    protected void showSecessionMsg4Dialog(View.OnClickListener listener) {
        showMessageDialog(getString(R.string.my_page_secession_msg4), MessageType.INFORMATION, listener);
    }

    protected void showPasswordFailDialog() {
        showAlertDialog(getString(R.string.my_page_password_change_confirm_fail_msg1), MessageType.WARRING, passwordFailListener);
    }

    /**
     * Each picker receives the view it edits; no update is sent from here, only from the
     * TextWatchers in initViews when that view's text changes.
     */
    private void showGenderPicker() {
        new GenderChoiceDialog(this, genderView).show();
    }

    private void showAgePicker() {
        new AgeInputDialog(this, ageView).show();
    }

    private void showNameInput() {
        new NameInputDialog(this, nameView, NameInputDialog.NameInputMode.RENAME).show();
    }




    /*-********************************************************************************************
     * [회원 처리]
     **********************************************************************************************/
    private void updateName(String name) {

        // Skips the request when the text equals the cached name, which also covers the watcher
        // firing when initViews sets the initial text.
        if (user.getName().equals(name)) {
            return;
        }

        // updateRequest is a field because applyUpdatedField reads the sent values back from it
        // when the response arrives; a newer update replaces it.
        updateRequest = new UpdateMyUserInfoData();
        updateRequest.setLanguageCode(EvsaToUtils.getLocaleLanguage(this));
        updateRequest.setName(nameView.getText().toString());

        sendUserInfoUpdate(updateRequest, nameView);
    }

    private void updateGender() {

        // The gender is read from the view's tag, not its text; the tag must hold an Integer or
        // the unboxing cast throws.
        if (user.getGender() == (int) genderView.getTag()) {
            return;
        }

        updateRequest = new UpdateMyUserInfoData();
        updateRequest.setLanguageCode(EvsaToUtils.getLocaleLanguage(this));
        updateRequest.setGender((int) genderView.getTag());

        sendUserInfoUpdate(updateRequest, genderView);
    }

    private void updateAge(String edittable) {

        // Integer.valueOf throws NumberFormatException for empty or non-digit text, so the age
        // view must only ever hold digits.
        if (user.getAge() == Integer.valueOf(edittable)) {
            return;
        }

        updateRequest = new UpdateMyUserInfoData();
        updateRequest.setLanguageCode(EvsaToUtils.getLocaleLanguage(this));
        updateRequest.setAge(Integer.valueOf(ageView.getText().toString()));

        sendUserInfoUpdate(updateRequest, ageView);
    }

    private void updatePassword(String password) {

        // Unlike the other fields, nothing is compared first, so every call sends a request.
        updateRequest = new UpdateMyUserInfoData();
        updateRequest.setLanguageCode(EvsaToUtils.getLocaleLanguage(this));
        updateRequest.setPassword(password);

        sendUserInfoUpdate(updateRequest, passwordChangeButton);
    }

    private void updatePhone(int localNum, String phoneNum, String phoneSignature) {

        // Both parts must match to skip; a change in either the local number or the phone number
        // sends the request, along with the signature from the phone screen.
        if (user.getPhoneLocalNum() == localNum && user.getPhoneNum().equals(phoneNum)) {
            return;
        }

        updateRequest = new UpdateMyUserInfoData();
        updateRequest.setLanguageCode(EvsaToUtils.getLocaleLanguage(this));
        updateRequest.setPhoneLocNum(localNum);
        updateRequest.setPhoneNum(phoneNum);
        updateRequest.setPhoneSignature(phoneSignature);

        sendUserInfoUpdate(updateRequest, telView);
    }


    private UpdateMyUserInfoData updateRequest;
    /**
     * Loading stays up until either callback runs. Only a SUCCESS result changes the model; any
     * other result sets exitReason back to NONE, and a transport failure leaves exitReason as it
     * was.
     */
    private void sendUserInfoUpdate(UpdateMyUserInfoData request, View target) {
        showLoading();
        ApiServer20 apiServer20 = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        apiServer20.updateMyUserInfo(request, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                if (((UpdateMyUserInfo.Response) response).getResultType() == ResultType.SUCCESS) {
                    applyUpdatedField(target);
                    exitReason = ExitReason.DATA_CHANGE;
                } else {
                    exitReason = ExitReason.NONE;
                }
                dismissLoading();
            }

            @Override
            public void onFail(String errorMessage) {
                dismissLoading();
            }
        });
    }

    /**
     * Picks the branch by identity of the view passed to sendUserInfoUpdate and copies the sent
     * values from updateRequest into the model. The password branch changes no field, and the
     * phone branch refreshes the text without a success message. Example: local number 44 and
     * number 7000000000 display as "+ 44 7000000000".
     */
    private void applyUpdatedField(View target) {
        if (target == nameView) {
            user.setName(updateRequest.getName());
            showNameChangeSuccess(null);
        }
        if (target == ageView) {
            user.setAge(updateRequest.getAge());
            showAgeChangeSuccess(null);
        }
        if (target == genderView) {
            user.setGender(updateRequest.getGender());
            showGenderChangeSuccess(null);
        }
        if (target == passwordChangeButton) {
            showPasswordChangeSuccess(null);
        }
        if (target == telView) {
            user.setPhoneLocalNum(updateRequest.getPhoneLocNum());
            user.setPhoneNum(updateRequest.getPhoneNum());
            String phoneText = "+ " + updateRequest.getPhoneLocNum() + " " + updateRequest.getPhoneNum();
            telView.setText(phoneText);
        }

        // save the updated user to the cache
        UserStore.saveUser(getApplicationContext(), user);
    }

    /**
     * Loading is dismissed before the result is checked, so the follow-up message appears without
     * it; a transport failure only dismisses the loading with no message.
     */
    private void withdrawUser() {
        showLoading();
        ApiServer20 apiServer20 = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        apiServer20.withdrawUser(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                dismissLoading();
                // SUCCESS shows msg4, whose listener closes the screen; any result other than
                // SUCCESS or ERROR_LAST_ADMIN shows msg5 and the screen stays open.
                switch (((WithdrawUser.Response) response).getResultType()) {
                    case SUCCESS:
                        onWithdrawComplete();
                        break;
                    case ERROR_LAST_ADMIN:
                        // 관리자 계정이 본인 뿐이기 때문에 탈퇴가 불가합니다
                        showSecessionMsg3Dialog(null);
                        break;
                    default:
                        showSecessionMsg5Dialog();
                }

            }

            @Override
            public void onFail(String errorMessage) {
                dismissLoading();
            }
        });
    }


    /**
     * Withdrawal takes two confirmations, msg1 then msg2, before withdrawUser sends the request.
     */
    private void startSecession() {
        showSecessionMsg1Dialog(secessionStartListener, secessionCancelListener);
    }

    private void onWithdrawComplete() {
        showSecessionMsg4Dialog(withdrawSuccessListener);
    }

    /**
     * Hands the model to the password screen; its result comes back with request code 100 and the
     * new password in the "Password" extra.
     */
    private void openPasswordChange() {
        // 기존 페스워드 입력
        Intent intent = new Intent(this, MyPagePasswordChange.class);
        intent.putExtra("UserModel", user);
        startActivityForResult(intent, 100);
    }

    /**
     * The result comes back with request code 200 and the phoneLocalNum, phoneNum and
     * phoneSignature extras.
     */
    private void openPhoneChange() {
        Intent intent = new Intent(this, MyPagePhoneNumChange.class);
        startActivityForResult(intent, 200);
    }

    /**
     * Asks for an image pick from external media; the result arrives with request code oneCode.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("vnd.android.cursor.dir/image");
        startActivityForResult(intent, oneCode);
    }




    /*-********************************************************************************************
     * [이미지 선택 및 업로드]
     **********************************************************************************************/
    protected void showPhotoDialog() {
        // Returns without any dialog when checkCameraStoragePermissions reports false.
        if (!checkCameraStoragePermissions()) {
            return;
        }

        DialogInterface.OnClickListener cameraListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                openCamera();
            }
        };

        DialogInterface.OnClickListener galleryListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                openGallery();
            }
        };

        // Resets to the default photo: shows the bundled placeholder at once, sets the tag to
        // false, and uploads a null bitmap, which uploadProfileImage sends as an empty array and
        // uploadImage treats as removal.
        DialogInterface.OnClickListener defaultListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                dialog.dismiss();

                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.comm_def_photo);
                profileImageView.setImageBitmap(bitmap);

                profileImageView.setTag(false);

                uploadProfileImage(user.getUserId(), null);
            }
        };

        // Button slots differ by platform version: gallery is always positive, while camera and
        // default swap between neutral and negative.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            new AlertDialog.Builder(this).setTitle(getString(R.string.photo_upload_title)).setPositiveButton(getString(R.string.photo_button_gallery_title), galleryListener).setNeutralButton(getString(R.string.photo_button_camera_title), cameraListener).setNegativeButton(getString(R.string.photo_button_default_title), defaultListener).show();
        } else {
            new AlertDialog.Builder(this).setTitle(getString(R.string.photo_upload_title)).setPositiveButton(getString(R.string.photo_button_gallery_title), galleryListener).setNeutralButton(getString(R.string.photo_button_default_title), defaultListener).setNegativeButton(getString(R.string.photo_button_camera_title), cameraListener).show();
        }
    }

    private void openCamera() {

        // Each capture gets a new timestamped name, so earlier captures are not overwritten.
        String fileName = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        File directory = new File(Environment.getExternalStorageDirectory() + "/Pictures", "imageSample");
        File photoFile = new File(directory, fileName);

        // 해당 디렉토리가 없을 경우 디렉토리를 만든다.
        if (!directory.exists()) {
            directory.mkdirs();
        }

        // The authority is the package name plus ".provider"; FileProvider throws if it does not
        // match a declared provider whose paths cover the file.
        Uri fileProvider = FileProvider.getUriForFile(this, getPackageName() + ".provider", photoFile);

        // Kept in a field because onActivityResult gets no path back for this file;
        // handleCameraResult reads it from here.
        imagePath = photoFile.getPath();

        // From Android N, read and write access is granted to the listed camera packages for both
        // the plain path URI and the content URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            grantUriPermission("com.android.camera", Uri.parse(imagePath), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            grantUriPermission("com.android.camera", fileProvider, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            grantUriPermission("com.hardware.camera2", Uri.parse(imagePath), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            grantUriPermission("com.hardware.camera2", fileProvider, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileProvider);
        }

        startActivityForResult(intent, noneCode);
    }

    /**
     * Only the three pure rotation values map to degrees; normal, undefined and the flip or
     * transpose values all give 0, so those images are not rotated.
     */
    public int exifToDegrees(int exifOrientation) {

        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

    /**
     * Resolves the URI to a file path, reads its EXIF orientation, decodes through
     * decodeSampledFile and rotates the bitmap upright before re-encoding it. Returns null when
     * the path cannot be resolved or the EXIF data cannot be read.
     */
    protected byte[] readImageFromUri(Uri uri) {

        String path = EvsaToUtils.getPathFromUri(this, uri);
        if (path == null) {
            return null;
        }

        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (exif == null) {
            return null;
        }
        int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int degrees = exifToDegrees(exifOrientation);

        Bitmap bitmap = EvsaToUtils.decodeSampledFile(path, 4);
        bitmap = BitmapUtils.rotateBitmap(bitmap, degrees);

        byte[] byteArray = BitmapUtils.bitmapToBytes(bitmap);
        return byteArray;
    }

    /**
     * Copies the stream into the app-private "imageDir" under a fixed name, so each call
     * overwrites the previous copy, then applies the same EXIF rotation and decoding as
     * readImageFromUri. A null stream or any exception gives null.
     */
    protected byte[] copyImageFromContent(Uri uri) {

        try {
            byte[] byteArray = null;
            InputStream input = getContentResolver().openInputStream(uri);
            if (input != null) {
                ContextWrapper cw = new ContextWrapper(this);
                File dir = cw.getDir("imageDir", MODE_PRIVATE);
                File outputFile = new File(dir, "DoorHomeBackImg.png");
                copyStream(input, outputFile);
                String path = outputFile.getPath();

                ExifInterface exif = null;
                try {
                    exif = new ExifInterface(path);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (exif == null) {
                    return null;
                }
                int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                int degrees = exifToDegrees(exifOrientation);

                Bitmap bitmap = EvsaToUtils.decodeSampledFile(path, 4);
                bitmap = BitmapUtils.rotateBitmap(bitmap, degrees);

                byteArray = BitmapUtils.bitmapToBytes(bitmap);
            }
            return byteArray;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies in 4 KiB chunks until read returns -1. The output is closed by try-with-resources and
     * the input in finally, even when copying fails; errors are printed, not thrown, so the caller
     * goes on with whatever was written.
     */
    void copyStream(InputStream input, File destFilePath) {
        try (OutputStream output = new FileOutputStream(destFilePath)) {
            byte[] buffer = new byte[4 * 1024];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Google Photos content URIs are read through openInputStream and copied to a private file;
     * all other URIs are resolved to a file path. A null result from either path ends here with no
     * upload.
     */
    private void handleGalleryResult(Intent intent) {

        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        byte[] byteArray = null;
        if (uri.toString().startsWith("content://com.google.android.apps.photos.content")) {
            byteArray = copyImageFromContent(uri);
        } else {
            byteArray = readImageFromUri(uri);
        }
        // the image could not be read
        if (byteArray == null) {
            return;
        }
        // The bytes are decoded back to a Bitmap here and re-encoded by uploadProfileImage.
        Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

        uploadProfileImage(user.getUserId(), bitmap);
    }

    /**
     * Two-pass decode: the first pass with inJustDecodeBounds fills only the image size, which
     * calculateSampleSize compares with the profile view's size; the second decodes at that sample
     * size. The bitmap is then rotated by its EXIF orientation and uploaded. An IOException only
     * prints the trace, so nothing is uploaded.
     */
    private void handleCameraResult() {

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);

            options.inSampleSize = BitmapUtils.calculateSampleSize(options, profileImageView.getWidth(), profileImageView.getHeight());
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
            ExifInterface exifInterface = new ExifInterface(imagePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            bitmap = BitmapUtils.rotateBitmap(bitmap, exifToDegrees(orientation));
            uploadProfileImage(user.getUserId(), bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null bitmap becomes an empty array, the value uploadImage uses to mean the photo was
     * removed.
     */
    private void uploadProfileImage(long userId, Bitmap bitmap) {

        byte[] byteArray;

        if (bitmap != null) {
            byteArray = BitmapUtils.bitmapToBytes(bitmap);
        } else {
            byteArray = new byte[0];
        }
        uploadImage(userId, byteArray);
    }

    /**
     * On SUCCESS an empty array restores the default picture as background and clears the cached
     * profile file, while other bytes are decoded, fitted and shown. A non-success result changes
     * nothing; a transport failure shows the error message.
     */
    protected void uploadImage(long userId, byte[] byteArray) {

        showLoading();
        ApiServer20 apiServer20 = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        apiServer20.updateUserImage(userId, byteArray, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                ImageUploadResponse responseData = (ImageUploadResponse) response;
                if (responseData.getResultType() == ResultType.SUCCESS) {
                    if (byteArray.length == 0) {
                        profileImageView.setBackgroundResource(R.drawable.comm_def_photo);
                        clearProfileImageCache(user.getUserId());
                    } else {
                        Bitmap bitmap = BitmapUtils.bytesToBitmap(byteArray);
                        bitmap = BitmapUtils.fitProfileBitmap(bitmap);
                        profileImageView.setImageBitmap(bitmap);
                    }
                    exitReason = ExitReason.DATA_CHANGE;
                    // Both the user from UserStore and this activity's model get the returned URL,
                    // so they agree after an upload.
                    UserStore.getUser(getApplicationContext()).setProfileUrl(responseData.getData());
                    user.setProfileUrl(responseData.getData());
                }
                dismissLoading();
            }

            @Override
            public void onFail(String errorMessage) {
                dismissLoading();
                showAlertDialog(errorMessage, MessageType.WARRING, null);
            }
        });
    }

    /**
     * Deletes the profile file whose path is kept in UserPrefs; the stored URL and path are
     * cleared only if deletion reports success, otherwise both stay.
     */
    private void clearProfileImageCache(long userId) {
        UserPrefs userPrefs = UserPrefs.getInstance(getApplicationContext());
        String filePathLegacy = userPrefs.getUserProfileFilePath(userId);
        boolean isDeleteFile = EvsaToUtils.deleteImageFile(this, filePathLegacy);
        if (isDeleteFile) {
            userPrefs.saveUserProfileUrl(userId, "");
            userPrefs.saveUserProfileFilePath(userId, "");
        }
    }



    /*-********************************************************************************************
     * [기타]
     **********************************************************************************************/
    protected String genderText(int gender) {

        // Only 1 maps to male; every other value, including 0 or any unknown code, shows female.
        if (gender == 1) {
            return getString(R.string.radio_title_gender_male);
        } else {
            return getString(R.string.radio_title_gender_female);
        }
    }

    /**
     * A failed verification does nothing here, leaving the dialog open. Choosing the password
     * switches to showPasswordVerify, and cancelling closes the screen.
     */
    private void showFingerprintDialog() {

        FingerprintDialog fingerprintDialog = new FingerprintDialog(this);
        fingerprintDialog.setListener(new FingerprintDialog.FingerprintListener() {
            @Override
            public void onResult(boolean isSuccessVerify) {

                if (isSuccessVerify) {
                    // dismiss the fingerprint dialog 1.3 seconds after a successful verification
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fingerprintDialog.dismiss();
                        }
                    }, 1300);
                }


            }

            @Override
            public void onUsePassword() {
                fingerprintDialog.dismiss();
                showPasswordVerify();
            }

            @Override
            public void onCancel() {
                fingerprintDialog.dismiss();
                // finish then sets the result again from exitReason, and that mapping decides what
                // the caller gets.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        fingerprintDialog.show();
    }

    /**
     * Held as a field so the verifyPassword callback can close it on success.
     */
    PasswordDialog passwordDialog;

    /**
     * Entered passwords go to verifyPasswordRemote; cancel finishes the activity.
     */
    private void showPasswordVerify() {
        passwordDialog = new PasswordDialog(this, new PasswordDialog.PasswordListener() {
            @Override
            public void onPasswordEntered(String password) {
                verifyPasswordRemote(password);
            }

            @Override
            public void onCancel() {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        passwordDialog.show();
    }

    /**
     * Only a SUCCESS result closes the password dialog; any other result and a transport failure
     * both show the failure alert.
     */
    private void verifyPasswordRemote(String password) {
        showLoading();
        ApiServer20 apiServer20 = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        apiServer20.verifyPassword(password, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                VerifyPassword.Response verifyResponse = (VerifyPassword.Response) response;
                if (verifyResponse.getResultType() == ResultType.SUCCESS) {
                    passwordDialog.closeDialog();
                } else {
                    showPasswordFailDialog();
                }
                dismissLoading();
            }

            @Override
            public void onFail(String errorMessage) {
                dismissLoading();
                showPasswordFailDialog();
            }
        });
    }

    private void startSyncTask() {
        WidgetRefreshThread widgetRefreshThread = new WidgetRefreshThread(this, null);
        widgetRefreshThread.start();
    }

    /**
     * Loads the model's profile URL through Glide with a circle crop; a null or empty URL leaves
     * the view's current image in place.
     */
    private void loadProfileImage(long userId) {

        String imageUrl = user.getProfileUrl();
        if (imageUrl != null && !imageUrl.equals("")) {
            Glide.with(getApplicationContext()).load(imageUrl).apply(RequestOptions.circleCropTransform()).into(profileImageView);
        }
    }

    /**
     * Binds the views, sets visibility by auth type, attaches click listeners and TextWatchers,
     * and only then fills in the texts.
     */
    private void initViews() {
        backButton = findViewById(R.id.top_menu_left_button);
        backButton.setOnClickListener(backClickListener);

        profileImageView = findViewById(R.id.my_page_profile_image);

        cameraButton = findViewById(R.id.my_page_camera_image);

        genderView = findViewById(R.id.my_page_gender_btn);

        nameView = findViewById(R.id.my_page_name_btn);

        emailView = findViewById(R.id.my_page_email_btn);

        ageView = findViewById(R.id.my_page_age_btn);

        telView = findViewById(R.id.my_page_tel_btn);
        passwordLineView = findViewById(R.id.my_page_password_change_line_view);
        passwordLayout = findViewById(R.id.my_page_password_change_layout);
        passwordChangeButton = findViewById(R.id.my_page_password_change_btn);

        secessionButton = findViewById(R.id.my_page_secession_btn);

        logoutButton = findViewById(R.id.my_page_logout_btn);

        if (user != null) {
            loadProfileImage(user.getUserId());
        }

        // Photo changes and password changes are offered only to EVSATO and EVSATO_LEGACY accounts.
        AuthType authType = ApiServer20.getInstance().getAuthType();
        if (authType == AuthType.EVSATO || authType == AuthType.EVSATO_LEGACY) {
            cameraButton.setVisibility(View.VISIBLE);
            passwordLineView.setVisibility(View.VISIBLE);
            passwordLayout.setVisibility(View.VISIBLE);
        } else {
            cameraButton.setVisibility(View.GONE);
            passwordLineView.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.GONE);
        }

        // The camera button is hidden above for other auth types, so only EVSATO and EVSATO_LEGACY
        // accounts reach the photo dialog.
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                showPhotoDialog();
            }
        });

        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                showNameInput();
            }
        });

        // This watcher fires on every text change, including the initial setText at the end of
        // initViews; updateName skips that call because the text equals the model.
        nameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateName(s.toString());
            }
        });

        ageView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateAge(s.toString());
            }
        });

        ageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                showAgePicker();
            }
        });

        // updateGender ignores the text and reads the tag, so the new tag has to be in place when
        // the text changes.
        genderView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateGender();
            }
        });

        genderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                showGenderPicker();
            }
        });

        // Phone and password edits go through separate screens, not TextWatchers; their results
        // arrive in onActivityResult.
        telView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                openPhoneChange();
            }
        });

        passwordChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                openPasswordChange();
            }
        });

        secessionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                startSecession();
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                logout();
            }
        });

        // These setText calls fire the watchers attached above; each update method returns early
        // because the values match the model.
        nameView.setText(user.getName());
        emailView.setText(user.getAccount());
        // The tag is set before the text because the gender watcher, fired by setText, casts this
        // tag to int.
        genderView.setTag(user.getGender());
        genderView.setText(genderText(user.getGender()));
        ageView.setText(String.valueOf(user.getAge()));

        String phoneText = "+ " + user.getPhoneLocalNum() + " " + user.getPhoneNum();
        telView.setText(phoneText);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        // Any cancelled sub-screen is ignored here, so the request-code cases below only see
        // RESULT_OK.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // With no intent or no data URI the photo is read from imagePath; a returned data URI
            // is handled like a gallery pick.
            case noneCode:
                if (intent == null || intent.getData() == null) {
                    handleCameraResult();
                } else {
                    handleGalleryResult(intent);
                }
                break;

            case oneCode:
                if (intent == null) {
                    return;
                }
                handleGalleryResult(intent);
                break;

            case 100: // 기존 입력 페스워드 변경
                if (resultCode == RESULT_OK) {
                    String newPassword = intent.getStringExtra("Password");
                    updatePassword(newPassword);
                }

            case 200:
                if (resultCode == RESULT_OK) {
                    int localNum = intent.getIntExtra("phoneLocalNum", -1);
                    String telNum = intent.getStringExtra("phoneNum");
                    String telSign = intent.getStringExtra("phoneSignature");

                    // -1 is the default when phoneLocalNum is missing; such a result sends no
                    // update.
                    if (localNum == -1) {
                        return;
                    }

                    updatePhone(localNum, telNum, telSign);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_page);

        // The model must be in the "UserModel" extra, since initViews reads from it right away.
        user = (UserModel) getIntent().getSerializableExtra("UserModel");
        initViews();

        // The lock check runs only for EVSATO accounts, not EVSATO_LEGACY, and only when the lock
        // setting is on.
        if (ApiServer20.getInstance().getAuthType() == AuthType.EVSATO) {
            UserPrefs userPrefs = UserPrefs.getInstance(getApplicationContext());
            if (userPrefs.isLockSettingsUse()) {
                checkVerification();
            }
        }
    }

    /**
     * Fingerprint is offered only when both the user setting and device support allow it;
     * otherwise the password dialog is shown.
     */
    private void checkVerification() {
        UserPrefs userPrefs = UserPrefs.getInstance(getApplicationContext());
        if (userPrefs.isFingerprintUse() && EvsaToUtils.hasFingerprintSupport(this)) {
            showFingerprintDialog();
        } else {
            showPasswordVerify();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {
        // Each finish call in this class passes through here, so the result follows exitReason:
        // DataChange carries the updated model, Logout and WithdrawUser carry only the action, and
        // NONE gives RESULT_CANCELED.
        switch (exitReason) {
            case DATA_CHANGE:
                Intent intent = new Intent();
                intent.setAction("DataChange");
                intent.putExtra("UserModel", user);
                setResult(RESULT_OK, intent);
                break;
            case LOGOUT:
                intent = new Intent();
                intent.setAction("Logout");
                setResult(RESULT_OK, intent);
                break;
            case WITHDRAW_USER:
                intent = new Intent();
                intent.setAction("WithdrawUser");
                setResult(RESULT_OK, intent);
                break;
            default:
                setResult(RESULT_CANCELED);
                break;
        }
        super.finish();
    }

    private void logout() {
        showLoading();
        ApiServer20 apiServer20 = ApiServer20.getInstance(this, AppTypeProvider.getAppType());
        // Only a successful token removal shows the logout message; on failure the loading closes
        // and the screen stays open.
        apiServer20.removeAccessToken(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                dismissLoading();
                onLogoutConfirmed();
            }

            @Override
            public void onFail(String errorMessage) {
                dismissLoading();
            }
        });
    }

    private void onLogoutConfirmed() {
        showLogoutSuccess(logoutSuccessListener);
    }

}
