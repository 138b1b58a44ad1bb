/*
 * Static Android helpers for device and network state, phone-number cleanup, date and time
 * strings, bitmap decoding and storage, cached reverse geocoding and letter spacing of text in
 * view trees. The saveFileImage, saveFileImageFullPath, saveImageToFile, getFileImage,
 * isFileExists and deleteFileImage helpers all work in one app-private directory from
 * getDir("imageDir"). Geocoded addresses are cached in preferences under keys suffixed with a
 * caller-chosen id, and getGeoAddress and setGeoAddress read and write the same keys. Network
 * status checks the airplane-mode setting first, then the active connection, and optionally runs a
 * blocking HTTP probe on a helper thread that isOnline joins. Phone helpers read SIM numbers and
 * the network country, map the country to a dialling code through CountryListData and strip
 * dialling characters, so that numbers can be compared as plain digit strings.
 */
package com.quavolio.unicor.util;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ScaleXSpan;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.quavolio.unicor.R;
import com.quavolio.unicor.adapter.CountryListData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class AppUtils {

    // 세부 오류 체크용 코드
    protected enum NetworkStatus {
        /**
         * getNetworkStatusQuick returns ACTIVATE for any connected network. getNetworkStatus
         * returns ONLINE when its extra HTTP probe gets a 200 answer, and ACTIVATE when the probe
         * does not.
         */
        ACTIVATE, DEACTIVATE, AIRPLANE_MODE, ONLINE, WIFI_DEACTIVATE, MOBILE_DEACTIVATE
    }

    /**
     * Target of the reachability probe started by isOnline; only an HTTP 200 answer from it counts
     * as online.
     */
    private static final String serverUrl = "https://connectivity.example";

    /**
     * Walks the children of a DrawerLayout. Nested DrawerLayout, RelativeLayout, LinearLayout and
     * ScrollView children are descended into, and any other ViewGroup type, a FrameLayout for
     * instance, is skipped together with its subtree. The four overloads share this body and
     * differ only in the parameter type.
     */
    private static void setLetterSpacingRecursive(DrawerLayout parentView) {
        for (int i = 0; i < parentView.getChildCount(); i++) {
            View childView = parentView.getChildAt(i);
            // The container checks are separate ifs rather than else-ifs. No container class here
            // is also a TextView, so each child still takes only one path.
            if (childView instanceof DrawerLayout) {
                setLetterSpacingRecursive((DrawerLayout) childView);
            }
            if (childView instanceof RelativeLayout) {
                setLetterSpacingRecursive((RelativeLayout) childView);
            }
            if (childView instanceof LinearLayout) {
                setLetterSpacingRecursive((LinearLayout) childView);
            }
            if (childView instanceof ScrollView) {
                setLetterSpacingRecursive((ScrollView) childView);
            }
            // Button and EditText both extend TextView, so they are tested first. Reordering these
            // checks would give them the TextView spacing of -0.01 em instead of -0.001 em.
            if (childView instanceof Button) {
                Button buttonView = (Button) childView;
                // getText().toString() hands back plain text, so any spans or styling on the
                // current text are not carried into the text that is set again.
                setButtonLetterSpacing(buttonView, buttonView.getText().toString());
            } else if (childView instanceof EditText) {
                EditText editText = (EditText) childView;
                setEditTextLetterSpacing(editText, editText.getText().toString());
            } else if (childView instanceof TextView) {
                TextView textView = (TextView) childView;
                letterSpacingView(textView, textView.getText().toString());
            }
        }
    }


    /**
     * Same traversal as the DrawerLayout overload, for a LinearLayout parent.
     */
    private static void setLetterSpacingRecursive(LinearLayout parentView) {
        for (int i = 0; i < parentView.getChildCount(); i++) {
            View childView = parentView.getChildAt(i);
            if (childView instanceof DrawerLayout) {
                setLetterSpacingRecursive((DrawerLayout) childView);
            }
            if (childView instanceof RelativeLayout) {
                setLetterSpacingRecursive((RelativeLayout) childView);
            }
            if (childView instanceof LinearLayout) {
                setLetterSpacingRecursive((LinearLayout) childView);
            }
            if (childView instanceof ScrollView) {
                setLetterSpacingRecursive((ScrollView) childView);
            }
            if (childView instanceof Button) {
                Button buttonView = (Button) childView;
                setButtonLetterSpacing(buttonView, buttonView.getText().toString());
            } else if (childView instanceof EditText) {
                EditText editText = (EditText) childView;
                setEditTextLetterSpacing(editText, editText.getText().toString());
            } else if (childView instanceof TextView) {
                TextView textView = (TextView) childView;
                letterSpacingView(textView, textView.getText().toString());
            }
        }
    }


    /**
     * Same traversal, for a RelativeLayout parent.
     */
    private static void setLetterSpacingRecursive(RelativeLayout parentView) {
        for (int i = 0; i < parentView.getChildCount(); i++) {
            View childView = parentView.getChildAt(i);
            if (childView instanceof DrawerLayout) {
                setLetterSpacingRecursive((DrawerLayout) childView);
            }
            if (childView instanceof RelativeLayout) {
                setLetterSpacingRecursive((RelativeLayout) childView);
            }
            if (childView instanceof LinearLayout) {
                setLetterSpacingRecursive((LinearLayout) childView);
            }
            if (childView instanceof ScrollView) {
                setLetterSpacingRecursive((ScrollView) childView);
            }
            if (childView instanceof Button) {
                Button buttonView = (Button) childView;
                setButtonLetterSpacing(buttonView, buttonView.getText().toString());
            } else if (childView instanceof EditText) {
                EditText editText = (EditText) childView;
                setEditTextLetterSpacing(editText, editText.getText().toString());
            } else if (childView instanceof TextView) {
                TextView textView = (TextView) childView;
                letterSpacingView(textView, textView.getText().toString());
            }
        }
    }


    /**
     * A ScrollView accepts at most one direct child, so this loop normally runs once.
     */
    private static void setLetterSpacingRecursive(ScrollView parentView) {
        for (int i = 0; i < parentView.getChildCount(); i++) {
            View childView = parentView.getChildAt(i);
            if (childView instanceof DrawerLayout) {
                setLetterSpacingRecursive((DrawerLayout) childView);
            }
            if (childView instanceof RelativeLayout) {
                setLetterSpacingRecursive((RelativeLayout) childView);
            }
            if (childView instanceof LinearLayout) {
                setLetterSpacingRecursive((LinearLayout) childView);
            }
            if (childView instanceof ScrollView) {
                setLetterSpacingRecursive((ScrollView) childView);
            }
            if (childView instanceof Button) {
                Button buttonView = (Button) childView;
                setButtonLetterSpacing(buttonView, buttonView.getText().toString());
            } else if (childView instanceof EditText) {
                EditText editText = (EditText) childView;
                setEditTextLetterSpacing(editText, editText.getText().toString());
            } else if (childView instanceof TextView) {
                TextView textView = (TextView) childView;
                letterSpacingView(textView, textView.getText().toString());
            }
        }
    }

    /**
     * Decodes a Base64 payload whose first six bytes are year, month (1-based), day, hour, minute
     * and second, and returns that local time in epoch milliseconds. At least six bytes are
     * required, or indexing throws. Bytes are signed, so each field reads -128..127, and the year
     * byte is used as-is with no century added.
     */
    public static Long base64StrToMillisecond(String baseStr) {
        byte[] data = Base64.decode(baseStr, Base64.DEFAULT);

        Calendar calendar = Calendar.getInstance();
        // The month is converted to Calendar's 0-based index, so a month byte of 3 becomes 2.
        // set() leaves the millisecond field from getInstance() untouched, so the result carries
        // the current millisecond of the call.
        calendar.set(data[0], data[1] - 1, data[2], data[3], data[4], data[5]);

        return calendar.getTimeInMillis();
    }

    /**
     * Decodes the Base64 and builds a String with the platform default charset. Malformed Base64
     * makes Base64.decode throw IllegalArgumentException.
     */
    public static String base64StrToString(String baseStr) {
        byte[] data = Base64.decode(baseStr, Base64.DEFAULT);

        return new String(data);
    }

    /**
     * Produces two upper-case hex digits per byte, high nibble first. An empty array yields an
     * empty string.
     */
    public static String byteArrayToHexString(byte[] data) {
        int len = data.length;
        String dataTmp = new String();
        for (int i = 0; i < len; ++i) {
            // The shift sign-extends negative bytes, and the 0x0f mask keeps only the nibble. For
            // byte 0xA5 (-91), -91 >> 4 = -6 masks to 0xA, and -91 & 0x0f = 5, so the pair is "A5"
            // after upper-casing.
            dataTmp += Integer.toHexString((int) (data[i] >> 4) & 0x0f);
            dataTmp += Integer.toHexString((int) (data[i] & 0x0f));
        }
        return dataTmp.toUpperCase();
    }

    /**
     * Reads the system airplane-mode setting. A missing value counts as 0 (off), and only the
     * value 1 counts as on.
     */
    private static boolean isAirplaneModeOn(Context context) {
        boolean isAirplane;

        int airplaneFlag = Settings.System.getInt(
                context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON,
                0);
        isAirplane = (airplaneFlag == 1);

        return isAirplane;
    }

    /**
     * Empty input is rejected before matching. Null input is not handled and throws on length().
     */
    public static boolean checkEmail(String strEmail) {
        if (strEmail.length() == 0) return false;

        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        return emailPattern.matcher(strEmail).matches();
    }

    /**
     * Below API 23 the method reports no support. Otherwise it asks the package manager whether
     * the device declares fingerprint hardware, which says nothing about enrolled fingerprints.
     */
    public static boolean checkFingerprintSupport(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        } else {
            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
        }
    }

    /**
     * Formats with the default-locale date-and-time style and the device time zone, so the text
     * varies with device settings.
     */
    public static String convertTimeString(Date date) {
        final DateFormat formatter = SimpleDateFormat.getDateTimeInstance();

        return formatter.format(date);
    }

    /**
     * Same as the Date overload; the long is taken as epoch milliseconds.
     */
    public static String convertTimeString(long time) {
        final DateFormat formatter = SimpleDateFormat.getDateTimeInstance();

        return formatter.format(time);
    }

    /**
     * Builds local "yyyy-MM-dd HH:mm:ss" on a 24-hour clock. Calendar months are 0-based, hence
     * the +1.
     */
    public static String currentTimeString() {
        Calendar currentCal = Calendar.getInstance();
        return String.format(
                "%s %s",
                String.format(
                        Locale.getDefault(),
                        "%04d-%02d-%02d",
                        currentCal.get(Calendar.YEAR),
                        (currentCal.get(Calendar.MONTH) + 1),
                        currentCal.get(Calendar.DAY_OF_MONTH)
                ),
                String.format(
                        Locale.getDefault(),
                        "%02d:%02d:%02d",
                        currentCal.get(Calendar.HOUR_OF_DAY),
                        currentCal.get(Calendar.MINUTE),
                        currentCal.get(Calendar.SECOND)
                )
        );
    }

    /**
     * Deletes a file from imageDir. A missing file counts as success, so false means only that the
     * file exists and could not be deleted.
     */
    public static boolean deleteFileImage(Context context, String fileName) {

        ContextWrapper cw = new ContextWrapper(context);
        File fileDir = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File newImageFile = new File(fileDir.getAbsolutePath() + "/" + fileName);

        if (newImageFile.exists()) {
            if (newImageFile.delete()) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Divides by the display density: 300 px at density 3.0 gives 100 dp.
     */
    public static float dpFromPx(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * Maps the network country from getMobileCountryCode to its dialling code through
     * CountryListData.
     */
    public static String getCountryNumber(Context context) {
        String country = getMobileCountryCode(context);
        CountryListData mCountryListData = new CountryListData();

        return mCountryListData.getCountryNum(country);
    }

    /**
     * Same lookup, then strips '+', '-' and spaces and parses to int. A result that is empty or
     * not all digits throws NumberFormatException.
     */
    public static int getCountryNumberInt(Context context) {
        String country = getMobileCountryCode(context);
        CountryListData mCountryListData = new CountryListData();

        return getPhoneLocNumOnly(mCountryListData.getCountryNum(country));
    }

    /**
     * Today's local date as eight digits: year, then month, then day.
     */
    public static String getCurrentDate() {
        long date = System.currentTimeMillis();
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd");
        String strDate = sdfNow.format(date);

        return strDate;
    }

    /**
     * Local time as four digits on a 24-hour clock: hour, then minute.
     */
    public static String getCurrentTime() {
        long time = System.currentTimeMillis();
        SimpleDateFormat sdfNow = new SimpleDateFormat("HHmm");
        String strTime = sdfNow.format(time);

        return strTime;
    }


    /**
     * 월요일=2. 화요일=3 .. 일요일=1
     */
    public static int getDayOfWeek() {
        // Saturday is 7, so the range is 1 to 7, taken in the device time zone.
        Calendar currentCal = Calendar.getInstance();

        return currentCal.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Moves today by offset days (negative goes back), then formats that day. Digits are not
     * pattern letters, so 235959 is copied literally, which gives the last second of the local day
     * for formatUtcDateString to convert.
     */
    public static String getEndTime(int offset) {
        Calendar currentCal = Calendar.getInstance();
        currentCal.add(Calendar.DATE, offset);
        final SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd235959");
        String strTime = sdfNow.format(currentCal.getTime());
        return formatUtcDateString(strTime);
    }

    /**
     * Reads fileName from imageDir and decodes it. Any failure, including a missing or undecodable
     * file, is only printed, and null is returned.
     */
    public static Bitmap getFileImage(Context context, String fileName) {

        Bitmap bitmap = null;

        ContextWrapper cw = new ContextWrapper(context);
        File fileDir = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File newImageFile = new File(fileDir.getAbsolutePath() + "/" + fileName);

        FileInputStream is = null;
        try {
            is = new FileInputStream(newImageFile);
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }


    /**
     * Returns the cached address for preferenceId when the stored address is non-empty and the
     * stored latitude, longitude and language all equal the arguments. Otherwise it geocodes and
     * overwrites all four keys. Coordinates use exact double equality, which works because they
     * are written with String.valueOf and read back with Double.valueOf, a lossless round trip.
     */
    public static String getGeoAddress(Context context, long preferenceId, double lat, double lon, String language) {
        String resultAddress = PreferencesUtil.getPreferencesString(context, String.format("GeoAddress_%s", preferenceId));
        String storedLatitudeStr = PreferencesUtil.getPreferencesString(context, String.format("GeoAddress_lat_%s", preferenceId));
        // A coordinate stored as an empty string is read as 0.
        double storedLatitude = Double.valueOf(storedLatitudeStr.equals("") ? "0" : storedLatitudeStr);
        String storedLongitudeStr = PreferencesUtil.getPreferencesString(context, String.format("GeoAddress_lon_%s", preferenceId));
        double storedLongitude = Double.valueOf(storedLongitudeStr.equals("") ? "0" : storedLongitudeStr);
        String storedLanguage = PreferencesUtil.getPreferencesString(context, String.format("GeoAddress_language_%s", preferenceId));

        if(!resultAddress.isEmpty()
                && lat == storedLatitude
                && lon == storedLongitude
                && storedLanguage.equals(language)) {
            // 보관된 주소를 쓴다.
            return resultAddress;
        } else {
            // A failed lookup gives an empty address, and that empty address is still stored. The
            // next call with the same values geocodes again, because an empty address fails the
            // cache test.
            resultAddress = getGeoAddressData(context, lat, lon);
            setGeoAddress(context, preferenceId, lat, lon, resultAddress, language);
            return resultAddress;
        }
    }

    /**
     * Reverse-geocodes to "country area" text, using only the first of up to five results. A
     * latitude or longitude of exactly 0 returns an empty string without any lookup, and an
     * IOException from the geocoder also yields an empty string. The geocoder call blocks the
     * calling thread.
     */
    public static String getGeoAddressData(Context context, double lat, double lon) {
        Geocoder geocoder = new Geocoder(context);
        List<Address> list = null;
        String cityStr = "";

        if(lat == 0 || lon == 0) {
            return cityStr;
        }

        try {
            list = geocoder.getFromLocation(lat, lon, 5);
            if (list == null) {
                return cityStr;
            } else {
                if (list.size()>0) {
                    Address addr = list.get(0);
                    // Falls back from admin area to locality and then to an empty string, so the
                    // format below always gets a city part.
                    String city = addr.getAdminArea();
                    if (city == null) city = addr.getLocality();
                    if (city == null) city = "";

                    // 싱가포르는 도로명을 주소로 사용
                    if ("SG".equals(addr.getCountryCode())) {
                        // For country code SG the thoroughfare replaces the area; a null
                        // thoroughfare gives an empty part.
                        city = addr.getThoroughfare() != null ? addr.getThoroughfare() : "";
                    }

                    // Joins country name and area with one space, so an empty area leaves a
                    // trailing space.
                    cityStr = String.format("%s %s", addr.getCountryName(), city);
                }
            }
        } catch (IOException e) {
            // 주소정보 에러
        }

        return cityStr;
    }

    public static String getLanguageCode(Context context) {
        // Language of the resource configuration's primary locale, such as "en"; this follows the
        // app's resources, not the SIM or the network.
        String languageCode = context.getResources().getConfiguration().locale.getLanguage();
        return languageCode;
    }


    public static String getLanguageCountryCode(Context context) {
        // Country part of that same locale, which is empty when the locale has no region.
        String countryCode = context.getResources().getConfiguration().locale.getCountry();
        return countryCode;
    }

    /**
     * Always returns 0.
     */
    public static int getOs() {
        return 0;
    }

    /**
     * Upper-cases the ISO country of the registered network. "KR" is kept when the service is
     * unavailable or the call throws; otherwise the network value is used as returned.
     */
    public static String getMobileCountryCode(Context context) {
        String mobileCountryCode = "KR";
        try {
            TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                mobileCountryCode = tm.getNetworkCountryIso().toUpperCase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mobileCountryCode;
    }

    /**
     * Strips '+', '-' and spaces, then parses, so "+82" gives 82. Any other character, an empty
     * result or a value above Integer.MAX_VALUE throws NumberFormatException.
     */
    public static int getPhoneLocNumOnly(String number) {
        number = number.replace("+", "");
        number = number.replace("-", "");
        number = number.replace(" ", "");
        // trim still has work after the space removal: it drops tabs and other control characters
        // at either end.
        number = number.trim();

        return Integer.parseInt(number);
    }

    /**
     * String variant of the same cleanup, so leading zeros survive and no parse can fail.
     */
    public static String getPhoneLocNumOnlyStr(String number) {
        number = number.replace("+", "");
        number = number.replace("-", "");
        number = number.replace(" ", "");
        number = number.trim();

        return number;
    }

    /**
     * Removes dialling punctuation and the pause and wait letters N, P and W, in upper case only.
     * "(02) 123-4567" becomes "021234567".
     */
    public static String getPhoneNumOnly(String number) {
        number = number.replace("*", "");
        number = number.replace("+", "");
        number = number.replace("#", "");
        number = number.replace("(", "");
        number = number.replace("-", "");
        number = number.replace(")", "");
        number = number.replace(",", "");
        number = number.replace(".", "");
        number = number.replace("N", "");
        number = number.replace("P", "");
        number = number.replace("W", "");
        number = number.replace(";", "");
        number = number.replace(" ", "");

        return number;
    }

    /**
     * Decodes a resource subsampled by sampleSize. The decoder rounds down to a power of two and
     * treats values below 1 as 1, so 4 gives a quarter of the width and height.
     */
    public static Bitmap getResizeBitmap(
            Resources res,
            int resourceId,
            int sampleSize) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;

        return BitmapFactory.decodeResource(res, resourceId, options);
    }

    /**
     * Decodes the bytes subsampled and re-encodes them as JPEG at quality 100, so the output is
     * JPEG whatever the input format and any transparency is lost. The bytes must decode to an
     * image, because a null bitmap makes compress throw.
     */
    public static byte[] getResizeBitmap(byte[] imageBytes, int sampleSize, int dstWidth, int dstHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;

        Bitmap original = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        original.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        byte[] modifiedBytes = baos.toByteArray();
        return modifiedBytes;
    }

    /**
     * Same subsampled decode and JPEG re-encode as the overload above.
     */
    public static byte[] getResizeBitmap(byte[] imageBytes, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;

        Bitmap original = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        original.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        byte[] modifiedBytes = baos.toByteArray();
        return modifiedBytes;
    }

    /**
     * Decodes a file by full path, not from imageDir. The result is null when the file is missing
     * or cannot be decoded.
     */
    public static Bitmap getResizeFileImage(String fileName, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;

        return BitmapFactory.decodeFile(fileName, options);
    }

    /**
     * Decodes from a stream that the caller owns and must close. The bitmap is wrapped with res,
     * so the drawable takes the resources' display density.
     */
    public static Drawable getResizeFileStreamImage(Resources res, FileInputStream streamInput, int sampleSize) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;

        Bitmap bitmap = BitmapFactory.decodeStream(streamInput, null, options);
        Drawable drawable = new BitmapDrawable(res, bitmap);

        return drawable;
    }

    /**
     * restrictAllowedTime packs start and end as HHMMHHMM in one int. Zero-padding to eight digits
     * keeps a start hour below 10 in place: 9301800 becomes "09301800", so the start is "0930" and
     * the end is "1800". This method returns the last four digits.
     */
    public static String getRestrictAllowedTimeEnd(int restrictAllowedTime) {
        String strRestrictAllowedTimeInt = String.format(Locale.getDefault(), "%08d", restrictAllowedTime);
        return strRestrictAllowedTimeInt.substring(4, 8);
    }

    /**
     * End hour from padded digits 4-5, which is 18 for 9301800.
     */
    public static int getRestrictAllowedTimeEndHour(int restrictAllowedTime) {
        String strRestrictAllowedTimeInt = String.format(Locale.getDefault(), "%08d", restrictAllowedTime);
        return Integer.valueOf(strRestrictAllowedTimeInt.substring(4, 6));
    }

    /**
     * End minute from padded digits 6-7, which is 0 for 9301800; Integer.valueOf drops the leading
     * zero.
     */
    public static int getRestrictAllowedTimeEndMin(int restrictAllowedTime) {
        String strRestrictAllowedTimeInt = String.format(Locale.getDefault(), "%08d", restrictAllowedTime);
        return Integer.valueOf(strRestrictAllowedTimeInt.substring(6, 8));
    }

    /**
     * First four padded digits, which are "0930" for 9301800.
     */
    public static String getRestrictAllowedTimeStart(int restrictAllowedTime) {
        String strRestrictAllowedTimeInt = String.format(Locale.getDefault(), "%08d", restrictAllowedTime);
        return strRestrictAllowedTimeInt.substring(0, 4);
    }

    /**
     * Start hour from the first two digits, which is 9 for 9301800.
     */
    public static int getRestrictAllowedTimeStartHour(int restrictAllowedTime) {
        String strRestrictAllowedTimeInt = String.format(Locale.getDefault(), "%08d", restrictAllowedTime);
        return Integer.valueOf(strRestrictAllowedTimeInt.substring(0, 2));
    }

    /**
     * Start minute from digits 2-3, which is 30 for 9301800.
     */
    public static int getRestrictAllowedTimeStartMin(int restrictAllowedTime) {
        String strRestrictAllowedTimeInt = String.format(Locale.getDefault(), "%08d", restrictAllowedTime);
        return Integer.valueOf(strRestrictAllowedTimeInt.substring(2, 4));
    }

    /**
     * Formats epoch milliseconds with a caller-supplied pattern in the default locale and time
     * zone. An invalid pattern throws IllegalArgumentException.
     */
    public static String getRestrictDate(long time, String format) {
        SimpleDateFormat dateFormat = null;
        Date date = new Date(time);
        dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        return dateFormat.format(date);
    }

    /**
     * Same body as getRestrictDate; only the pattern decides whether a date or a time comes out.
     */
    public static String getRestrictTime(long time, String format) {
        SimpleDateFormat dateFormat = null;
        Date date = new Date(time);
        dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        return dateFormat.format(date);
    }

    /**
     * Like getEndTime but with a literal 000000 suffix, which gives the first second of the local
     * day offset days from today.
     */
    public static String getStartTime(int offset) {
        Calendar currentCal = Calendar.getInstance();
        currentCal.add(Calendar.DATE, offset);
        final SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd000000");
        String strTime = sdfNow.format(currentCal.getTime());
        return formatUtcDateString(strTime);
    }

    /**
     * Returns the device's own number in local form. It returns an empty string when
     * READ_PHONE_STATE is not granted on API 23+, when no subscription list is available, or when
     * the number read is null.
     */
    public static String getTelephoneNumber(Context context) {
        String telephoneNum = null;

        if (Build.VERSION.SDK_INT >= 23 && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        } else {
            // On API 22+ each active SIM is checked in order and the first non-empty number wins.
            // If none has one, the last SIM's value is kept.
            if (Build.VERSION.SDK_INT >= 22) {
                SubscriptionManager localSubscriptionManager = null;
                localSubscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                List<SubscriptionInfo> subscriptionInfoList = localSubscriptionManager.getActiveSubscriptionInfoList();

                if(subscriptionInfoList == null) {
                    return "";
                }

                for (SubscriptionInfo subscriptionInfo:subscriptionInfoList) {
                    telephoneNum = subscriptionInfo.getNumber();
                    DLog.v("getTelephoneNumber Slot Id : " + subscriptionInfo.getSubscriptionId() + " Slot Index : " + subscriptionInfo.getSimSlotIndex() + " Phone number : " + telephoneNum);

                    if(telephoneNum != null && !telephoneNum.isEmpty() ) {
                        break;
                    }
                }
            } else {
                TelephonyManager telephonyManager = null;
                telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                try {
                    telephoneNum = telephonyManager.getLine1Number();
                    DLog.v("getTelephoneNumber  Phone number : " + telephoneNum);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // A non-null number goes through toLocalPhoneNumber to remove the country code.
        if(telephoneNum != null) {
            telephoneNum = toLocalPhoneNumber(context, telephoneNum);
        } else {
            telephoneNum = "";
        }

        return telephoneNum;
    }

    /**
     * Current instant as "/Date(<millis>)/" with no offset suffix, the form that
     * stringToMilliscond can parse back. Locale.US keeps the digits ASCII in locales that use
     * other numerals.
     */
    public static String getUtcTime() {
        final Date currentLocalTime = new Date();
        final TimeZone timeZone = TimeZone.getTimeZone("Greenwich");
        final SimpleDateFormat sdf = new SimpleDateFormat("Z");

        sdf.setTimeZone(timeZone);

        String localTime = String.format(Locale.US, "/Date(%d)/", currentLocalTime.getTime());
        return localTime;
    }

    /**
     * Same "/Date(<millis>)/" output, for a given Date.
     */
    public static String getUtcTime(Date currentLocalTime) {
        final TimeZone timeZone = TimeZone.getTimeZone("Greenwich");
        final SimpleDateFormat sdf = new SimpleDateFormat("Z");

        sdf.setTimeZone(timeZone);

        String localTime = String.format(Locale.US, "/Date(%d)/", currentLocalTime.getTime());
        return localTime;
    }

    /**
     * No adapter counts as off, and so does every state other than STATE_ON, including turning on
     * and turning off.
     */
    public static boolean isBleOff() {
        BluetoothAdapter bluetoothAdapter = (BluetoothAdapter.getDefaultAdapter());

        if(bluetoothAdapter == null) {
            return true;
        } else {
            return (bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON);
        }
    }

    /**
     * Looks only in imageDir. A null or empty name returns false without touching the directory.
     */
    public static boolean isFileExists(Context context, String fileName) {
        boolean isExists = false;

        if(fileName == null || fileName.equals("")) {
            return isExists;
        }

        ContextWrapper cw = new ContextWrapper(context);
        File fileDir = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File newFile = new File(fileDir, fileName);

        isExists = newFile.exists();

        return isExists;
    }

    /**
     * Checks only the GPS provider, so network-based location being on does not change the result.
     */
    public static boolean isGpsOff(Context context) {
        boolean isOff = false;
        LocationManager lm = (LocationManager)context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if(!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            isOff = true;
        }

        return isOff;
    }

    /**
     * Reads the data-enabled flag through a reflective lookup of getDataEnabled declared on the
     * runtime TelephonyManager class. Any failure, including a missing method, falls back to the
     * global mobile_data setting, where a missing value means off. The result is negated, so true
     * means mobile data is off.
     */
    public static boolean isMobileOff(Context context) {
        boolean mobile = false;
        try {
            final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final Method getDataEnabled = telephonyManager.getClass().getDeclaredMethod("getDataEnabled");
            mobile = (Boolean) getDataEnabled.invoke(telephonyManager);
        } catch (Exception e) {
            final int mobileData = Settings.Global.getInt(context.getApplicationContext().getContentResolver(), "mobile_data", 0);
            mobile = mobileData != 0;
        }

        return !mobile;
    }


    // nfc 연결 확인
    public static boolean isNFCAdapter(Context context) {
        // True only when the device exposes an NFC adapter; this does not show whether NFC is
        // switched on.
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);

        if(nfcAdapter != null) {
            return true;
        } else {
            return false;
        }
    }


    // nfc 칩 체크
    public static boolean isNFCEnable(Context context) {
        // Reports whether NFC is switched on. It needs a device where isNFCAdapter is true,
        // because the adapter is not null-checked here.
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);

        return nfcAdapter.isEnabled();
    }


    // 네트워크 연결 유무 확인 시 사용하는 함수
    public static boolean isNetworkActivate(Context context) {
        // True only when an active network exists and reports connected. Any exception, such as a
        // missing network-state permission, yields false.
        boolean isNetworkActivate = false;

        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobile = manager.getActiveNetworkInfo();

            if (mobile != null && mobile.isConnected()) {
                isNetworkActivate = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNetworkActivate;

    }

    /**
     * Starts a ConnectionChecker thread and joins it, so the caller blocks until the probe ends,
     * bounded by a 1 s connect timeout and a 5 s read timeout. The request itself runs off the
     * calling thread, which keeps network access off the main thread even though join still waits.
     * An interrupt while waiting gives false.
     */
    public static boolean isOnline() {
        boolean isOnline = false;
        ConnectionChecker connect = new ConnectionChecker(serverUrl);
        connect.start();

        try {
            connect.join();
            // join makes the thread's write of the flag visible here before it is read.
            isOnline = connect.isReachable();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isOnline;
    }

    /**
     * Checks whether the country code followed by the number matches any active SIM number. It
     * returns false without READ_PHONE_STATE on API 23+, or when no subscription list is
     * available.
     */
    public static boolean isTelephoneNumber(Context context, String strCountryNumber, String strPhoneNum) {

        if(Build.VERSION.SDK_INT >= 23) {
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        // For country 82 the number makes a long round trip that drops leading zeros: "0101234"
        // becomes "101234", so the joined form is "82101234". Non-numeric input returns false.
        if ("82".equals(strCountryNumber)) {
            try {
                long lPhoneNum = Long.valueOf(strPhoneNum);
                strPhoneNum = String.valueOf(lPhoneNum);
            } catch (Exception e) {
                return false;
            }
        }

        StringBuilder phoneNumBuilder = new StringBuilder();
        phoneNumBuilder.append(strCountryNumber);
        phoneNumBuilder.append(strPhoneNum);

        String formatLocalPhoneNum = phoneNumBuilder.toString();


        if (Build.VERSION.SDK_INT >= 22) {
            SubscriptionManager localSubscriptionManager = null;
            localSubscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            List<SubscriptionInfo> subscriptionInfoList = localSubscriptionManager.getActiveSubscriptionInfoList();

            if(subscriptionInfoList == null) {
                return false;
            }

            for (SubscriptionInfo subscriptionInfo:subscriptionInfoList) {
                DLog.v("getTelephoneNumber Slot Id : " + subscriptionInfo.getSubscriptionId() + " Slot Index : " + subscriptionInfo.getSimSlotIndex() + " subscriptionInfo.getNumber() : " + subscriptionInfo.getNumber());

                // Each SIM number has its '+' removed before comparing, so "+82101234" matches.
                // SIMs with no number are skipped.
                if(subscriptionInfo.getNumber() != null) {
                    if(formatLocalPhoneNum.equals(subscriptionInfo.getNumber().replace("+",""))) {
                        return true;
                    } else {
                        continue;
                    }
                }
            }
        } else {
            TelephonyManager telephonyManager = null;
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            try {
                String getNumber = telephonyManager.getLine1Number().replace("+","");
                DLog.v("getTelephoneNumber  getNumber : " + getNumber);

                if(formatLocalPhoneNum.equals(getNumber)) {
                    return true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return false;
    }

    // helper method to extract the Date object from the string
    public static Date stringToDate(String dateStr){
        // Takes the same input and has the same format limits as stringToMilliscond.
        Long millisecond = stringToMilliscond(dateStr);
        Date date = new Date(millisecond);
        return date;
    }

    // helper method to extract milliseconds from the string
    public static long stringToMilliscond(String dateStr){
        // Takes the text between the first '(' and the first ')', so "/Date(1500)/" gives 1500.
        // formatUtcDateString's form, with "+0000" inside the brackets, makes Long.valueOf throw
        // NumberFormatException, and input without brackets makes substring throw.
        dateStr = dateStr.substring(dateStr.indexOf("(")+1, dateStr.indexOf(")"));
        Long millisecond = Long.valueOf(dateStr);
        return millisecond;
    }

    /**
     * Checks whether the Wi-Fi radio is enabled, not whether it is connected to a network.
     */
    public static boolean isWifiOff(Context context) {
        boolean bRet = false;
        WifiManager wifiMgr = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if(!wifiMgr.isWifiEnabled()) {
            bRet = true;
        }

        return bRet;
    }

    /**
     * SHOW_FORCED shows the keyboard for childView. Hiding uses childView's window token, so the
     * view has to be attached to a window.
     */
    public static void keyPadView(Activity activity, View childView, boolean bShow) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (bShow) {
            imm.showSoftInput(childView, InputMethodManager.SHOW_FORCED);
        } else {
            imm.hideSoftInputFromWindow(childView.getWindowToken(), 0);
        }
    }

    /**
     * Sets a tighter -0.01 em spacing on API 21+ and sets the text in both branches, so the text
     * is updated on every API level.
     */
    public static void letterSpacingView(TextView view, String text) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setLetterSpacing(-0.01f);
            view.setText(text);
        } else {
            view.setText(text);
        }
    }

    /**
     * Multiplies by density: 10 dp at density 2.75 gives 27.5 px.
     */
    public static float pxFromDp(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Uses scaledDensity, which includes the user's font scale, so the same sp gives more pixels
     * when larger text is chosen.
     */
    public static float pxFromSp(Context context, float sp) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Null-safe. After recycle the bitmap must not be drawn or read again.
     */
    public static void recycleBitmap(Bitmap bm) {
        if (bm == null) return;
        bm.recycle();
    }

    /**
     * Recycles the bitmap behind a BitmapDrawable but leaves the drawable set on the view, so
     * another image must be set before the view draws again. Clearing the callback detaches the
     * drawable from the view's invalidation.
     */
    public static void recycleBitmap(ImageView iv) {
        Drawable bg = iv.getDrawable();
        if (bg instanceof BitmapDrawable) {
            ((BitmapDrawable) bg).getBitmap().recycle();
        }
        if (bg != null) {
            bg.setCallback(null);
        }
    }

    /**
     * Writes the bitmap as PNG into imageDir under fileName plus ".png", replacing any file with
     * that name; the quality argument does not change lossless PNG output. The name is returned
     * even when the write failed, so the result does not show success.
     */
    public static String saveFileImage(Context context, Bitmap bitmap, String fileName) {
        String filePath = fileName + ".png";
        ContextWrapper cw = new ContextWrapper(context);
        File fileDir = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File newImageFile = new File(fileDir, filePath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(newImageFile);
            bitmap.compress(CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(fos != null) {
                try {
                    fos.close();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return fileName + ".png";
    }


    /**
     * Same write as saveFileImage, but returns the full path of the file inside imageDir instead
     * of the bare name.
     */
    public static String saveFileImageFullPath(Context context, Bitmap bitmap, String fileName) {
        String filePath = fileName + ".png";
        ContextWrapper cw = new ContextWrapper(context);
        File fileDir = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File newImageFile = new File(fileDir, filePath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(newImageFile);
            bitmap.compress(CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(fos != null) {
                try {
                    fos.close();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return newImageFile.getPath();
    }

    /**
     * Writes PNG bytes under fileName exactly as given, with no extension added, and returns that
     * name.
     */
    public static String saveImageToFile(Context context,Bitmap bitmap, String fileName) {
        ContextWrapper cw = new ContextWrapper(context);
        File fileDir = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File newImageFile = new File(fileDir, fileName);
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(newImageFile);
            bitmap.compress(CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(fos != null) {
                try {
                    fos.close();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return fileName;
    }

    /**
     * Accepts only 30-character serials. Characters 0-21 are summed by their UTF-16 code values,
     * and the sum formatted as upper-case hex must equal characters 22-25; characters 26-29 are
     * not checked. For 22 '1' characters the sum is 22 × 49 = 1078 = 0x436, so characters 22-25
     * must be "0436". A sum above 0xFFFF formats to five digits and can never match, and
     * lower-case hex in the serial fails the case-sensitive compare.
     */
    public static boolean serialNumberCheck(String serialNumber) {
        String sNumber = "";
        String sCheckNumber = "";
        int iVerify = 0;

        if(serialNumber.length() != 30) return false;

        sNumber = serialNumber.substring(0,22);
        sCheckNumber = serialNumber.substring(22,26);

        for(int i = 0; i < sNumber.length(); i++) {
            char nChar = sNumber.charAt(i);
            iVerify += nChar;
        }

        String sResultCheckNumber = String.format("%04X", iVerify);
        if(sResultCheckNumber.equals(sCheckNumber)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Picks the enabled or disabled text color from resources by the button's current state, so it
     * must be called again after the enabled state changes.
     */
    public static void setButtonStyle(Context context, Button button) {
        if (button.isEnabled()) {
            button.setTextColor(context.getResources().getColor(R.color.def_button_enable_font_color));
        } else {
            button.setTextColor(context.getResources().getColor(R.color.def_button_disable_font_color));
        }
    }

    /**
     * Geocodes and stores the address, latitude and longitude but leaves the language key as it
     * was. getGeoAddress therefore reuses this entry only while the previously stored language
     * still matches its argument.
     */
    public static void setGeoAddress(Context context, long preferenceId, double lat, double lon) {
        PreferencesUtil.setPreferencesString(context, String.format("GeoAddress_%s", preferenceId), getGeoAddressData(context, lat, lon));
        PreferencesUtil.setPreferencesString(context, String.format("GeoAddress_lat_%s", preferenceId), String.valueOf(lat));
        PreferencesUtil.setPreferencesString(context, String.format("GeoAddress_lon_%s", preferenceId), String.valueOf(lon));
    }

    /**
     * Stores all four keys that getGeoAddress compares against.
     */
    public static void setGeoAddress(Context context, long preferenceId, double lat, double lon, String address, String language) {
        PreferencesUtil.setPreferencesString(context, String.format("GeoAddress_%s", preferenceId), address);
        PreferencesUtil.setPreferencesString(context, String.format("GeoAddress_lat_%s", preferenceId), String.valueOf(lat));
        PreferencesUtil.setPreferencesString(context, String.format("GeoAddress_lon_%s", preferenceId), String.valueOf(lon));
        PreferencesUtil.setPreferencesString(context, String.format("GeoAddress_language_%s", preferenceId), language);
    }

    /**
     * Checked buttons get white text, unchecked ones opaque grey 0xFF999999 in ARGB.
     */
    public static void setRadioStyle(RadioButton radioButton) {
        if (radioButton.isChecked()) {
            radioButton.setTextColor(Color.WHITE);
        } else {
            radioButton.setTextColor(0XFF999999);
        }
    }

    // 값이 없으면 앱 기본이미지, 값이 있고 파일이 없으면 기본 이이미지, 값이 있고 파일이 있으면 해당 이미지로 세팅한다.
    public static void setTopMenuBackground(Context context, String strCustomMenuBackground, ImageView customMenuBackground) {
        // A null bitmap, which occurs when the file exists but cannot be decoded, leaves the
        // current image in place.
        Bitmap bitmapImage = loadTopMenuBitmap(context, strCustomMenuBackground);

        if(bitmapImage != null) {
            customMenuBackground.setImageBitmap(bitmapImage);
        }
    }

    /**
     * Only the last path segment of the given URI string is used: a file with that name is looked
     * up in imageDir, so the directory in the string does not matter. Null input, or a name not
     * found in imageDir, gives the bundled default background.
     */
    private static Bitmap loadTopMenuBitmap(Context context, String strCustomMenuBackground) {
        Bitmap bitmapImage = null;
        if(strCustomMenuBackground == null) {
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.main_def_background);
        } else {
            Uri imageUri = Uri.parse(strCustomMenuBackground);
            File imageFile = new File(imageUri.getPath());
            String fileName = imageFile.getName();

            if(isFileExists(context, fileName)) {
                bitmapImage = getFileImage(context, fileName);
            } else {
                return BitmapFactory.decodeResource(context.getResources(), R.drawable.main_def_background);
            }
        }

        return bitmapImage;
    }

    // Letter Spacing View Size 적용
    public static void setViewGroupChildLetterSpacing(View parentView) {
        // parentView must be a ViewGroup, because it is cast without a check. Below API 21 nothing
        // is changed.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        ViewGroup viewGroup = (ViewGroup) parentView;
        // Same per-child handling as the recursive overloads, applied to the top level.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childView = viewGroup.getChildAt(i);
            if (childView instanceof DrawerLayout) {
                setLetterSpacingRecursive((DrawerLayout) childView);
            }
            if (childView instanceof RelativeLayout) {
                setLetterSpacingRecursive((RelativeLayout) childView);
            }
            if (childView instanceof LinearLayout) {
                setLetterSpacingRecursive((LinearLayout) childView);
            }
            if (childView instanceof ScrollView) {
                setLetterSpacingRecursive((ScrollView) childView);
            }
            if (childView instanceof Button) {
                Button buttonView = (Button) childView;
                setButtonLetterSpacing(buttonView, buttonView.getText().toString());
            }
            else if (childView instanceof EditText) {
                EditText editText = (EditText) childView;
                setEditTextLetterSpacing(editText, editText.getText().toString());
            }
            else if (childView instanceof TextView) {
                TextView textView = (TextView) childView;
                letterSpacingView(textView, textView.getText().toString());
            }
        }
    }

    // 진동 함수
    public static void startVibrator(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 100 ms; the manifest must declare the VIBRATE permission.
        vibrator.vibrate(100);
    }

    /**
     * Imitates letter spacing by inserting a no-break space between each pair of characters and
     * scaling only that space horizontally. Text shorter than two characters is returned as a
     * Spannable unchanged, and null gives null. A SpannableStringBuilder argument is changed in
     * place and returned; other text is copied first.
     */
    private static Spannable applyScaleXSpacing(CharSequence text, float scale) {
        if (text == null) return null;
        if (text.length() < 2) {
            return (text instanceof Spannable) ? (Spannable) text : new SpannableString(text);
        }

        SpannableStringBuilder sp = (text instanceof SpannableStringBuilder)
                ? (SpannableStringBuilder) text
                : new SpannableStringBuilder(text);

        // Inserting from the end keeps lower indices valid. For "abc" (· marks an inserted space),
        // i=2 gives "ab·c" with the span on index 2. i=1 then gives "a·b·c", and the earlier span
        // shifts to index 3, so both spaces are scaled.
        for (int i = text.length() - 1; i >= 1; i--) {
            sp.insert(i, "\u00A0");
            sp.setSpan(new ScaleXSpan(scale), i, i + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sp;
    }

    /**
     * Buttons get a much smaller -0.001 em spacing than plain TextViews on API 21+.
     */
    private static void setButtonLetterSpacing(Button view, String text) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setLetterSpacing(-0.001f);
            view.setText(text);
        } else {
            view.setText(text);
        }
    }

    /**
     * Same -0.001 em spacing for EditText, with the content replaced by the plain string passed
     * in.
     */
    private static void setEditTextLetterSpacing(EditText view, String text) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setLetterSpacing(-0.001f);
            view.setText(text);
        } else {
            view.setText(text);
        }
    }

    /**
     * Converts an international number to local form using the dialling code of the network
     * country. For code 82 the first "82" is removed, leading zeros are dropped by a long round
     * trip and a single 0 is prefixed, so "+82101234" becomes "0101234"; non-digit input throws
     * NumberFormatException. For other codes only a leading country code is removed: with code 1,
     * "+15550100" becomes "5550100".
     */
    private static String toLocalPhoneNumber(Context context, String phoneNumber) {
        String formatPhoneNum = "";
        String strCountryNumber = getCountryNumber(context);
        strCountryNumber = getPhoneLocNumOnlyStr(strCountryNumber);
        formatPhoneNum = phoneNumber.replace("+","");

        if("82".equals(strCountryNumber)) {
            // 국내번호: 국가번호를 떼고 앞에 0을 붙인다
            long lPhoneNum = Long.valueOf(formatPhoneNum.replaceFirst(strCountryNumber, ""));
            formatPhoneNum = String.valueOf(lPhoneNum);
            return String.format(Locale.getDefault(), "0%s", formatPhoneNum);
        } else {
            // 해외 번호
            return formatPhoneNum.startsWith(strCountryNumber) ? formatPhoneNum.substring(strCountryNumber.length()) : formatPhoneNum;
        }
    }

    /**
     * Instance method, unlike the rest. Opens the app's store details page, built from the package
     * name, with ACTION_VIEW. From a non-Activity context startActivity needs
     * FLAG_ACTIVITY_NEW_TASK, and if no app handles the intent it throws
     * ActivityNotFoundException.
     */
    public void updateReDirection(Context context) {
        String strToBeOpen = String.format("https://play.google.com/store/apps/details?id=%s", context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(strToBeOpen));
        context.startActivity(intent);
    }


    /**
     * Parses a "yyyyMMddHHmmss" string in the device time zone and returns
     * "/Date(<millis>+0000)/". The offset is always +0000 because the Z formatter uses Greenwich.
     * If parsing fails, the current time is used instead.
     */
    private static String formatUtcDateString(String dateFormat) {
        Date localTime = new Date();
        try {
            localTime = (new SimpleDateFormat("yyyyMMddHHmmss")).parse(dateFormat);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        final TimeZone timeZone = TimeZone.getTimeZone("Greenwich");
        final SimpleDateFormat sdf = new SimpleDateFormat("Z");
        sdf.setTimeZone(timeZone);
        String localTimezone = sdf.format(localTime);
        String utcTime = String.format(Locale.US, "/Date(%d%s)/", localTime.getTime(), localTimezone);
        return utcTime;
    }

    /**
     * Runs one HTTP GET on its own thread and records whether the answer was 200. isReachable is
     * read after join; before the run finishes it is false.
     */
    private static class ConnectionChecker extends Thread {
        private String _url;
        private boolean _isReachable;

        public ConnectionChecker(String url) {
            _url = url;
        }

        public boolean isReachable() {
            return _isReachable;
        }

        @Override
        public void run() {
            HttpURLConnection http = null;

            try {
                URL url = new URL(_url);
                http = (HttpURLConnection) url.openConnection();
                http.setRequestProperty("User-Agent", "Android");
                http.setConnectTimeout(1000); // one second
                http.setReadTimeout(5000);
                // getInputStream throws for error statuses of 400 and up, and the catch below
                // turns that into unreachable.
                http.connect();
                InputStream inputStream = http.getInputStream();
                inputStream.close();

                if (http.getResponseCode() == 200) {
                    _isReachable = true;
                } else {
                    _isReachable = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                _isReachable = false;
            } finally {
                // Disconnect runs on every path, success or failure, to release the connection.
                if (http != null) http.disconnect();
            }
        }
    }

    /**
     * Airplane mode is checked first, so a device in airplane mode reports AIRPLANE_MODE even when
     * Wi-Fi is connected. No server probe runs, so this does not block.
     */
    protected NetworkStatus getNetworkStatusQuick(Context context) {
        if (isAirplaneModeOn(context)) {
            return NetworkStatus.AIRPLANE_MODE;
        } else if (isNetworkActivate(context)) {
            return NetworkStatus.ACTIVATE;
        } else {
            return NetworkStatus.DEACTIVATE;
        }
    }

    /**
     * Same order as getNetworkStatusQuick, plus a blocking isOnline probe when a network is
     * active: ONLINE for an HTTP 200, ACTIVATE otherwise. A caller on the main thread stalls for
     * up to the probe's timeouts.
     */
    protected NetworkStatus getNetworkStatus(Context context)
    {
        if (isAirplaneModeOn(context)) {
            return NetworkStatus.AIRPLANE_MODE;
        } else {
            if (isNetworkActivate(context)) {
                return isOnline() ? NetworkStatus.ONLINE : NetworkStatus.ACTIVATE;
            } else {
                return NetworkStatus.DEACTIVATE;
            }
        }
    }
}
