/*
 * Static helpers for an Android app, grouped by shared data rather than by caller. The network
 * checks feed the two ActivationState methods, and isInternetReachable blocks its caller until a
 * short-lived ReachabilityChecker thread has finished an HTTP request. Phone and dial-code helpers
 * chain getNetworkCountryCode into CountryList and then into normalizePhoneNumber. Image helpers
 * share the app-private "imageDir" directory, so a name written by saveBitmapToCache or
 * saveBitmapFile is what imageFileExists, loadBitmapFromCache and deleteImageFile expect later.
 * The geo helpers cache a reverse-geocoded address per box id in PrefHelper under keys built from
 * that id.
 */
package com.quavolio.evsato.util;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ScaleXSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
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

import com.quavolio.evsato.door.CountryList;
import com.quavolio.unicor.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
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

/**
 * Nearly every member is static, but getActivationState, getOnlineState and openStorePage are
 * instance methods, and the first two plus ActivationState are protected, so they are reached
 * through an instance or subclass.
 */
public class EvsaToUtils {

    // The site probed for internet reachability; the system property "evsato.site.url" points a run at another.
    private static final String siteUrl = System.getProperty("evsato.site.url", "https://vendor.example");

    /**
     * A one-shot worker that makes a single HTTP request to the URL it was built with. The caller
     * starts it, joins it and only then reads isReachable, so the result is read after run has
     * finished.
     */
    private static class ReachabilityChecker extends Thread {
        private String url = null;
        /**
         * Written only inside run. Thread.join gives a happens-before edge, so a caller that reads
         * it after join sees the final value without volatile.
         */
        private boolean reachable = false;

        public ReachabilityChecker(String checkUrl) {
            url = checkUrl;
        }

        public boolean isReachable() {
            return reachable;
        }

        @Override
        public void run() {
            HttpURLConnection connection = null;

            try {
                // Any failure from here on, including a malformed URL, a timeout or an I/O error,
                // lands in the catch and yields false.
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestProperty("User-Agent", "Android");
                // The connect timeout is 1 s and the read timeout is 5 s, so the joining caller
                // can wait roughly six seconds in the worst case.
                connection.setConnectTimeout(1000);
                connection.setReadTimeout(5000);
                connection.connect();
                // Opening and closing the input stream forces the request to be sent. For a 4xx or
                // 5xx status, HttpURLConnection throws here, which also ends in false.
                connection.getInputStream().close();

                // Only an exact 200 counts as reachable. A 204, or a redirect that is not followed
                // across protocols, gives false.
                if (connection.getResponseCode() == 200) {
                    reachable = true;
                } else {
                    reachable = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                reachable = false;
            } finally {
                if (connection != null) {
                    // Runs on success and on failure, so the connection is released however run
                    // exits.
                    connection.disconnect();
                }
            }
        }
    }

    /**
     * States reported by the two methods below. Airplane mode is tested before connectivity in
     * both.
     */
    protected enum ActivationState {
        ACTIVATE,
        DEACTIVATE,
        AIRPLANE_MODE,
        ONLINE,
        WIFI_DEACTIVATE,
        MOBILE_DEACTIVATE
    }

    /**
     * Airplane mode takes priority, so a device with Wi-Fi turned back on while in airplane mode
     * still reports AIRPLANE_MODE. Otherwise an active connected network gives ACTIVATE, and
     * anything else gives DEACTIVATE.
     */
    protected ActivationState getActivationState(Context context) {
        if (isAirplaneModeOn(context)) {
            return ActivationState.AIRPLANE_MODE;
        } else if (isNetworkConnected(context)) {
            return ActivationState.ACTIVATE;
        }

        return ActivationState.DEACTIVATE;
    }

    /**
     * Same decision as getActivationState, except that a connected network is probed with
     * isInternetReachable: a 200 from the site gives ONLINE, any other outcome gives ACTIVATE. The
     * probe blocks the calling thread.
     */
    protected ActivationState getOnlineState(Context context) {
        if (isAirplaneModeOn(context)) {
            return ActivationState.AIRPLANE_MODE;
        } else if (isNetworkConnected(context)) {
            if (isInternetReachable()) {
                return ActivationState.ONLINE;
            } else {
                return ActivationState.ACTIVATE;
            }
        }

        return ActivationState.DEACTIVATE;
    }

    /**
     * Builds a store details link from this app's package name and hands it to ACTION_VIEW. If no
     * activity handles it, startActivity throws ActivityNotFoundException to the caller.
     */
    public void openStorePage(Context context) {
        String strMarketUrl = String.format("https://play.google.com/store/apps/details?id=%s", context.getPackageName());

        Intent intentMarket = new Intent(Intent.ACTION_VIEW);
        intentMarket.setData(Uri.parse(strMarketUrl));
        context.startActivity(intentMarket);
    }

    public static int getDefaultValue() {
        return 0;
    }

    /**
     * Each call starts a fresh thread and waits for it with join, so the caller blocks for the
     * whole request; an interrupt while waiting is caught and reported as false.
     */
    public static boolean isInternetReachable() {
        boolean reachable;

        // The system property "evsato.site.url", read on each check, points it at another site (a
        // run or a test on this machine); without it the vendor's site is asked.
        ReachabilityChecker checker = new ReachabilityChecker(System.getProperty("evsato.site.url", siteUrl));
        checker.start();

        try {
            checker.join();
            reachable = checker.isReachable();
        } catch (Exception e) {
            e.printStackTrace();
            reachable = false;
        }

        return reachable;
    }

    /**
     * True only when a default network exists and reports connected. A missing network (null
     * NetworkInfo) or any exception, such as a missing service, gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean connected = false;

        try {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                connected = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return connected;
    }

    /**
     * Reads the airplane-mode setting; a value of 1 means on, and an absent setting falls back to
     * 0 and counts as off.
     */
    private static boolean isAirplaneModeOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
    }

    /**
     * Reflects only whether the Wi-Fi radio is switched on, not whether it is connected to a
     * network.
     */
    public static boolean isWifiDisabled(Context context) {
        WifiManager manager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return !manager.isWifiEnabled();
    }

    /**
     * Returns true when mobile data is off. It first asks TelephonyManager through reflection; if
     * that throws for any reason, it reads the global "mobile_data" setting, where nonzero means
     * enabled. For example, a failed reflection plus a setting of 1 gives state true, and the
     * method returns false.
     */
    public static boolean isMobileDataDisabled(Context context) {
        boolean state = false;

        try {
            TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            Method method = manager.getClass().getDeclaredMethod("getDataEnabled");
            state = (boolean)method.invoke(manager);
        } catch (Exception e) {
            int value = Settings.Global.getInt(context.getApplicationContext().getContentResolver(), "mobile_data", 0);
            if (value != 0) state = true;
        }

        return !state;
    }

    public static boolean isGpsDisabled(Context context) {
        LocationManager manager = (LocationManager)context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        return !manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * A device without a Bluetooth adapter counts as disabled. Only STATE_ON counts as enabled, so
     * the turning-on and turning-off states also return true.
     */
    public static boolean isBluetoothDisabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return true;
        return !(adapter.getState() == BluetoothAdapter.STATE_ON);
    }

    /**
     * Support means only that a default NFC adapter exists for this context.
     */
    public static boolean isNfcSupported(Context context) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        return (adapter != null);
    }

    /**
     * Requires isNfcSupported to be true first: the adapter is dereferenced without a null check,
     * so on a device without NFC this throws NullPointerException.
     */
    public static boolean isNfcEnabled(Context context) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        return adapter.isEnabled();
    }

    /**
     * Below API 23 this is always false, whatever the hardware.
     */
    public static boolean hasFingerprintSupport(Context context) {
        boolean supported = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PackageManager pm = context.getPackageManager();
            supported = pm.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
        }

        return supported;
    }

    /**
     * Writes each byte as two hex digits, high nibble first; the & 0x0f drops sign extension. For
     * example, byte -1 gives "FF" and byte 10 gives "0A". An empty array gives an empty string.
     */
    public static String bytesToHex(byte[] in) {
        final StringBuilder builder = new StringBuilder();

        for (byte b : in) {
            builder.append(Integer.toHexString((b >> 4) & 0x0f));
            builder.append(Integer.toHexString(b & 0x0f));
        }

        return builder.toString().toUpperCase();
    }

    /**
     * Showing uses SHOW_FORCED on the given view. Hiding uses the view's window token, so the view
     * must be attached to a window for the hide to act.
     */
    public static void toggleSoftKeyboard(Activity activity, View view, boolean showOrHidden) {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (showOrHidden) {
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * An empty string is rejected before the pattern is tried. A null argument throws
     * NullPointerException at length().
     */
    public static boolean isValidEmail(String email) {
        if (email.length() == 0) return false;

        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String decodeBase64String(String base64) {
        // Bytes are turned into text with the platform default charset.
        return new String(Base64.decode(base64, Base64.DEFAULT));
    }

    /**
     * Expects at least six decoded bytes, read as year, month (1-based, hence the minus one for
     * Calendar), day, hour, minute and second in the default time zone. The year byte is used as
     * the Calendar year exactly as it is. Fewer than six bytes throw
     * ArrayIndexOutOfBoundsException.
     */
    public static Long decodeBase64Timestamp(String base64) {
        byte[] datBytes = Base64.decode(base64, Base64.DEFAULT);
        Calendar calendar = Calendar.getInstance();
        // set leaves the millisecond field as getInstance filled it, so the result carries the
        // current millisecond-of-second.
        calendar.set(datBytes[0], datBytes[1] - 1, datBytes[2], datBytes[3], datBytes[4], datBytes[5]);

        return calendar.getTimeInMillis();
    }

    /**
     * Null or empty names answer false without touching the disk. getDir creates the private
     * directory if it does not exist yet.
     */
    public static boolean imageFileExists(Context context, String fileName) {
        if (fileName == null || fileName.equals("")) return false;

        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File file = new File(directory, fileName);
        return file.exists();
    }

    /**
     * A file that is already absent counts as success; only a delete that fails on an existing
     * file returns false.
     */
    public static boolean deleteImageFile(Context context, String fileName) {
        boolean success = false;
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);

        String imageFilePath = "/" + fileName;
        File file = new File(directory.getAbsolutePath() + imageFilePath);
        if (!file.exists()) {
            success = true;
        } else {
            if (file.delete()) success = true;
        }

        return success;
    }

    /**
     * Parses "yyyyMMddHHmmss" in the default time zone. On a parse error the exception is logged
     * and the current time is used instead. The output is "/Date(<millis><offset>)/", where the
     * offset comes from a "Z" pattern in the Greenwich zone and so reads "+0000".
     */
    private static String parseDateToDotNet(String inputDate) {
        Date date = new Date();
        try {
            date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(inputDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        TimeZone tz = TimeZone.getTimeZone("Greenwich");
        SimpleDateFormat tzf = new SimpleDateFormat("Z", Locale.US);
        tzf.setTimeZone(tz);

        return String.format(Locale.US, "/Date(%d%s)/", date.getTime(), tzf.format(date));
    }

    public static Date parseDotNetDate(String dotNetDate) {
        long value = 0;
        // Takes the text between the first "(" and the first ")". Only a plain "/Date(<millis>)/"
        // parses: an offset suffix inside the parentheses makes Long.valueOf throw
        // NumberFormatException, and missing parentheses throw StringIndexOutOfBoundsException.
        String timestamp = dotNetDate.substring(dotNetDate.indexOf("(") + 1, dotNetDate.indexOf(")"));
        value = Long.valueOf(timestamp);

        return new Date(value + 0);
    }

    /**
     * Same extraction as parseDotNetDate with the same input rules, returning the raw milliseconds
     * instead of a Date.
     */
    public static long parseDotNetDateMillis(String dotNetDate) {
        String timestamp = dotNetDate.substring(dotNetDate.indexOf("(") + 1, dotNetDate.indexOf(")"));
        return Long.valueOf(timestamp);
    }

    /**
     * calendarDay is an offset in days from now (0 is today, -1 yesterday). The pattern's literal
     * "000000" pins the time to local midnight before the conversion.
     */
    public static String getDayStartDotNetDate(int calendarDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, calendarDay);

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd000000", Locale.US);
        String startDateStr = format.format(calendar.getTime());

        return parseDateToDotNet(startDateStr);
    }

    /**
     * Same as the start variant, but the literal "235959" pins the time to 23:59:59 local time of
     * the chosen day.
     */
    public static String getDayEndDotNetDate(int calendarDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, calendarDay);

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd235959", Locale.US);
        String endDateStr = format.format(calendar.getTime());

        return parseDateToDotNet(endDateStr);
    }

    /**
     * These helpers zero-pad the int to eight digits and slice it. For example, 9071530 becomes
     * "09071530", so this method returns "1530", getMonthPart 15, getDayPart 30,
     * getStartPartDigits "0907", getCenturyPart 9 and getShortYearPart 7.
     */
    public static String getDayPartDigits(int calendarDay) {
        final String calendarDayStr = String.format(Locale.US, "%08d", calendarDay);
        return calendarDayStr.substring(4, 8);
    }

    public static int getMonthPart(int calendarDay) {
        final String calendarDayStr = String.format(Locale.US, "%08d", calendarDay);
        // Integer.valueOf drops leading zeros, so "05" becomes 5.
        return Integer.valueOf(calendarDayStr.substring(4, 6));
    }

    public static int getDayPart(int calendarDay) {
        final String calendarDayStr = String.format(Locale.US, "%08d", calendarDay);
        return Integer.valueOf(calendarDayStr.substring(6, 8));
    }

    public static String getStartPartDigits(int calendarDay) {
        final String calendarDayStr = String.format(Locale.US, "%08d", calendarDay);
        return calendarDayStr.substring(0, 4);
    }

    public static int getCenturyPart(int calendarDay) {
        final String calendarDayStr = String.format(Locale.US, "%08d", calendarDay);
        return Integer.valueOf(calendarDayStr.substring(0, 2));
    }

    public static int getShortYearPart(int calendarDay) {
        final String calendarDayStr = String.format(Locale.US, "%08d", calendarDay);
        return Integer.valueOf(calendarDayStr.substring(2, 4));
    }

    /**
     * Formats the current time in the default time zone as eight digits, year, month, day.
     */
    public static String getTodayDateString() {
        long nowMillis = System.currentTimeMillis();
        Date date = new Date(nowMillis);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);

        return format.format(date);
    }

    /**
     * Hours are 24-hour and zero-padded, so the result is always four digits.
     */
    public static String getCurrentHourMinute() {
        long nowMillis = System.currentTimeMillis();
        Date date = new Date(nowMillis);
        SimpleDateFormat format = new SimpleDateFormat("HHmm", Locale.US);

        return format.format(date);
    }

    /**
     * Returns an empty string when READ_PHONE_STATE is not granted on API 23+, when no
     * subscription list is available, or when no number is found. Otherwise the raw number goes
     * through normalizePhoneNumber, which depends on the network country's dial code.
     */
    public static String getDevicePhoneNumber(Context context) {
        String phoneNumber = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }

        int apiVersion = Build.VERSION.SDK_INT;
        if (apiVersion >= 22) {
            SubscriptionManager manager = (SubscriptionManager)context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            List<SubscriptionInfo> subscription = manager.getActiveSubscriptionInfoList();
            if (subscription == null) return "";

            // Takes the first non-empty number, otherwise whatever the last subscription reported
            for (SubscriptionInfo info : subscription) {
                phoneNumber = info.getNumber();
                if (phoneNumber != null && !phoneNumber.isEmpty()) {
                    break;
                }
            }
        } else {
            TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

            try {
                // The catch handles exceptions such as a SecurityException from getLine1Number;
                // the number then stays null and the method returns an empty string.
                phoneNumber = manager.getLine1Number();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (phoneNumber == null) return "";

        return normalizePhoneNumber(context, phoneNumber);
    }

    /**
     * Compares dial code plus number against the numbers reported for the SIM, with "+" removed.
     * For dial code "82", the number is first parsed as a long to drop leading zeros: "0123"
     * becomes "123", giving "82123". Non-numeric input then returns false.
     */
    public static boolean matchesLine1Number(Context context, String dialCode, String phoneNumber) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        if ("82".equals(dialCode)) {
            long number = 0;
            try {
                number = Long.valueOf(phoneNumber);
            } catch (Exception e) {
                return false;
            }

            phoneNumber = String.valueOf(number);
        }

        String combinedPhone = dialCode + phoneNumber;

        int apiVersion = Build.VERSION.SDK_INT;
        if (apiVersion >= 22) {
            SubscriptionManager manager = (SubscriptionManager)context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            List<SubscriptionInfo> subscription = manager.getActiveSubscriptionInfoList();
            if (subscription == null) return false;

            for (SubscriptionInfo info : subscription) {
                String getPhone = info.getNumber();
                if (getPhone == null) continue;
                // Subscriptions whose number is null are skipped. The first exact match wins.
                if (combinedPhone.equals(getPhone.replace("+", ""))) {
                    return true;
                }
            }

            return false;
        }

        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // A null line-1 number throws NullPointerException on replace; the catch turns that
            // into false.
            return combinedPhone.equals(manager.getLine1Number().replace("+", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Uses the default locale for month and day names. formatMillisWithPattern below does the same
     * thing.
     */
    public static String formatMillis(long millis, String pattern) {
        Date date = new Date(millis);
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());

        return format.format(date);
    }

    public static String formatMillisWithPattern(long millis, String pattern) {
        Date date = new Date(millis);
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());

        return format.format(date);
    }

    /**
     * Removes "+", "-" and spaces. For example, "+1 234-5" becomes "12345".
     */
    public static String stripPhoneFormatting(String value) {
        return value.replace("+", "").replace("-", "").replace(" ", "").trim();
    }

    /**
     * Removes every listed character. The letters are matched case-sensitively, so lowercase
     * letters stay. For example, "+1 (23) 4-5" becomes "12345".
     */
    public static String stripAllPhoneSymbols(String value) {
        return value.replace("*", "").replace("+", "").replace("#", "").replace("(", "").replace("-", "").replace(")", "")
                .replace(",", "").replace(".", "").replace("N", "").replace("P", "").replace("W", "").replace(";", "")
                .replace(" ", "");
    }

    /**
     * Uses the network country's dial code. For "82", the first occurrence of "82" is removed, the
     * rest is parsed as a long, and a single "0" is put in front: "+82123" becomes "82123", then
     * "123", then "0123". A remainder that is not numeric throws NumberFormatException.
     */
    private static String normalizePhoneNumber(Context context, String phoneNumber) {
        String dialCode = stripPhoneFormatting(getDialCode(context));
        String normalPhone = phoneNumber.replace("+", "");
        String correctNumber = null;

        if (dialCode.equals("82")) {
            correctNumber = String.valueOf(Long.valueOf(normalPhone.replaceFirst(dialCode, "")));
            correctNumber = String.format(Locale.US, "0%s", correctNumber);
        } else {
            // For other dial codes, a leading dial code is removed and no 0 is prepended.
            correctNumber = normalPhone.startsWith(dialCode) ? normalPhone.substring(dialCode.length()) : normalPhone;
        }

        return correctNumber;
    }

    /**
     * Produces "/Date(<millis>)/" for the current instant, with no offset suffix, so
     * parseDotNetDate can read it back.
     */
    public static String getNowDotNetDate() {
        Date date = new Date();
        TimeZone tz = TimeZone.getTimeZone("Greenwich");
        SimpleDateFormat tzf = new SimpleDateFormat("Z", Locale.US);
        tzf.setTimeZone(tz);

        return String.format(Locale.US, "/Date(%d)/", date.getTime());
    }

    /**
     * Same format as getNowDotNetDate, for a given Date. The result round-trips through
     * parseDotNetDateMillis.
     */
    public static String toDotNetDate(Date date) {
        TimeZone tz = TimeZone.getTimeZone("Greenwich");
        SimpleDateFormat tzf = new SimpleDateFormat("Z", Locale.US);
        tzf.setTimeZone(tz);

        return String.format(Locale.US, "/Date(%d)/", date.getTime());
    }

    /**
     * Strips "+", "-" and spaces, then parses. For example, "+1-684" gives 1684. An empty or
     * non-numeric remainder throws NumberFormatException.
     */
    public static int parseDialCode(String dialCode) {
        return Integer.parseInt(dialCode.replace("+", "").replace("-", "").replace(" ", "").trim());
    }

    /**
     * inSampleSize shrinks each dimension by the factor, and the decoder rounds it down to a power
     * of two. For example, 4 gives a quarter of the width and height, one sixteenth of the pixels.
     * The result is re-encoded as JPEG at quality 100; bytes that cannot be decoded give a null
     * bitmap and a NullPointerException at compress.
     */
    public static byte[] downscaleImageBytes(byte[] imageBytes, int multiple) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = multiple;

        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

        return bos.toByteArray();
    }

    /**
     * After sampling, the bitmap is stretched with filtering to exactly width by height, so a
     * different aspect ratio distorts the image.
     */
    public static byte[] downscaleImageBytesFixed(byte[] imageBytes, int multiple, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = multiple;

        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

        return bos.toByteArray();
    }

    /**
     * Returns null when the file cannot be decoded; the sampling rules are the same as in
     * downscaleImageBytes.
     */
    public static Bitmap decodeSampledFile(String imagePath, int multiple) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = multiple;

        return BitmapFactory.decodeFile(imagePath, options);
    }

    /**
     * The stream is read but not closed here; the caller owns it.
     */
    public static Drawable decodeSampledStream(Resources res, FileInputStream stream, int multiple) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = multiple;

        Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);

        return new BitmapDrawable(res, bitmap);
    }

    public static Bitmap decodeSampledResource(Resources res, int resId, int multiple) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = multiple;

        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Only bitmaps behind a BitmapDrawable are recycled. The view still holds the drawable, so it
     * must be given a new image before it draws again. Clearing the callback unhooks the drawable
     * from the view.
     */
    public static void recycleImageView(ImageView view) {
        Drawable drawable = view.getDrawable();

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
            bitmapDrawable.getBitmap().recycle();
        }

        if (drawable != null) drawable.setCallback(null);
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap == null) return;

        bitmap.recycle();
    }

    /**
     * Multiplies by the screen density factor. For example, at density 2.0, 10 dp gives 20 px;
     * pxToDp below divides by the same factor.
     */
    public static float dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float px = dp * (displayMetrics.density);
        return px;
    }

    public static float pxToDp(Context context, float px) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float dp = px / (displayMetrics.density);
        return dp;
    }

	public static float spToPx(Context context, float sp) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    	// scaledDensity includes the user's font-size setting, so the same sp value gives more
    	// pixels when the user picks larger text.
    	float px = sp * displayMetrics.scaledDensity;
    	return px;
	}

    public static int getDayOfWeek() {
        Calendar calendar = Calendar.getInstance();
        // Uses Calendar numbering, SUNDAY (1) through SATURDAY (7), in the default time zone.
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * A null bitmap, for example when a cached file exists but cannot be decoded, leaves the
     * view's current image untouched.
     */
    public static void setImageFromFile(Context context, String imagePath, ImageView view) {
        Bitmap bitmap = loadImageBitmap(context, imagePath);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }

    /**
     * Only the last path segment of the URI is used, looked up in "imageDir". For example, a path
     * ending in "/a/b.png" looks for "b.png". A null path or a missing file falls back to the
     * default background resource.
     */
    private static Bitmap loadImageBitmap(Context context, String imagePath) {
        // Default background image
        if (imagePath == null) {
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.main_def_background);
        }

        Uri imageUri = Uri.parse(imagePath);
        String fileName = new File(imageUri.getPath()).getName();

        if (EvsaToUtils.imageFileExists(context, fileName)) {
            return EvsaToUtils.loadBitmapFromCache(context, fileName);
        } else {
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.main_def_background);
        }
    }

    public static void vibrateDevice(Context context) {
        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates once for 100 ms; this requires the VIBRATE permission.
        vibrator.vibrate(100);
    }

    /**
     * Uses the default locale's medium date and time style.
     */
    public static String formatDateTimeMillis(long millis) {
        DateFormat formatter = DateFormat.getDateTimeInstance();
        return formatter.format(millis);
    }

    public static String formatDateTime(Date date) {
        DateFormat formatter = DateFormat.getDateTimeInstance();
        return formatter.format(date);
    }

    public static String getCurrentDateTimeString() {
        Calendar calendar = Calendar.getInstance();
        // Builds "yyyy-MM-dd HH:mm:ss" by hand. Calendar.MONTH is 0-based, hence the +1.
        String time = String.format("%s %s", String.format(Locale.getDefault(), "%04d-%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)), String.format(Locale.getDefault(), "%02d:%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)));

        return time;
    }

    /**
     * Runs the geocoder synchronously on the caller's thread. A latitude or longitude of exactly 0
     * skips the lookup and returns "", as does an IOException or a null list.
     */
    public static String reverseGeocode(Context context, double latitude, double longitude) {
        Geocoder geocoder = new Geocoder(context);

        String location = "";
        if (latitude == 0 || longitude == 0) return location;

        List<Address> addressList;
        try {
            // Up to five candidates are requested, but only the first is used.
            addressList = geocoder.getFromLocation(latitude, longitude, 5);
            if (addressList == null) return "";
        } catch (IOException e) {
            return location;
        }

        if (addressList.size() > 0) {
            Address address = addressList.get(0);
            // The name falls back from admin area to locality to "". For country code "SG", the
            // thoroughfare, or "", replaces it. The result is the country name, a space, then that
            // name.
            String name = address.getAdminArea();
            if (name == null) name = address.getLocality();
            if (name == null) name = "";

            // Singapore?
            if (address.getCountryCode() != null && address.getCountryCode().equals("SG")) {
                if (address.getThoroughfare() != null) {
                    name = address.getThoroughfare();
                } else {
                    name = "";
                }
            }

            location = String.format("%s %s", address.getCountryName(), name);
        }

        return location;
    }

    /**
     * Expects exactly 30 characters. The first 22 are summed as char codes and compared with
     * characters 22 to 25 as four uppercase hex digits; the last four characters are not examined.
     * For example, 22 'A's (65 each) sum to 1430, which is 0x596, so the checksum must read
     * "0596".
     */
    public static boolean isValidKeyFormat(String code) {
        if (code.length() != 30) return false;

        String body = code.substring(0, 22);
        String checksum = code.substring(22, 26);

        // Checksum is the 4-digit uppercase hex sum of the first 22 characters
        int sum = 0;
        for (int i = 0; i < body.length(); i++) {
            sum += body.charAt(i);
        }

        // %04X pads to at least four digits but never truncates, so a body whose sum is above
        // 0xFFFF can never match a four-character checksum.
        return String.format("%04X", sum).equals(checksum);
    }

    /**
     * Geocodes and stores address, latitude and longitude under keys suffixed with boxId, but not
     * the language key. A later getGeoAddressCached therefore compares against whatever language
     * was stored before.
     */
    public static void saveGeoAddressCache(Context context, long boxId, double latitude, double longitude) {
        String address = reverseGeocode(context, latitude, longitude);
        PrefHelper.put(context, String.format("GeoAddress_%s", boxId), address);
        PrefHelper.put(context, String.format("GeoAddress_lat_%s", boxId), String.valueOf(latitude));
        PrefHelper.put(context, String.format("GeoAddress_lon_%s", boxId), String.valueOf(longitude));
    }

    /**
     * Serves the cached address only when it is non-empty, both coordinates equal the stored ones
     * exactly, and the stored language equals languageCode. Any mismatch geocodes again,
     * synchronously, and rewrites all four keys.
     */
    public static String getGeoAddressCached(Context context, long boxId, double latitude, double longitude, String languageCode) {
        String address = PrefHelper.get(context, String.format("GeoAddress_%s", boxId));

        // Latitude
        String tempLat = PrefHelper.get(context, String.format("GeoAddress_lat_%s", boxId));
        // An empty stored value is read as 0. A value that is not a number throws
        // NumberFormatException.
        double lat = 0; lat = Double.valueOf(tempLat.equals("") ? "0" : tempLat);

        // Longitude
        String tempLong = PrefHelper.get(context, String.format("GeoAddress_lon_%s", boxId));
        double lon = 0; lon = Double.valueOf(tempLong.equals("") ? "0" : tempLong);

        // Language
        String language = PrefHelper.get(context, String.format("GeoAddress_language_%s", boxId));

        // Check equal
        if (address.isEmpty() || latitude != lat || longitude != lon || !language.equals(languageCode)) {
            String reverse = reverseGeocode(context, latitude, longitude);
            saveGeoAddressWithLanguage(context, boxId, latitude, longitude, reverse, languageCode);

            return reverse;
        }

        // OK
        return address;
    }

    public static void saveGeoAddressWithLanguage(Context context, long boxId, double latitude, double longitude, String address, String languageCode) {
        PrefHelper.put(context, String.format("GeoAddress_%s", boxId), address);
        PrefHelper.put(context, String.format("GeoAddress_lat_%s", boxId), String.valueOf(latitude));
        PrefHelper.put(context, String.format("GeoAddress_lon_%s", boxId), String.valueOf(longitude));
        PrefHelper.put(context, String.format("GeoAddress_language_%s", boxId), languageCode);
    }

    public static String getNetworkCountryCode(Context context) {
        // "KR" is returned when there is no telephony manager or an exception occurs. Otherwise
        // the network's ISO code is uppercased.
        String countryCode = "KR";

        try {
            Context appContext = context.getApplicationContext();
            TelephonyManager manager = (TelephonyManager)appContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager == null) return countryCode;

            countryCode = manager.getNetworkCountryIso().toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return countryCode;
    }

    public static String getLocaleLanguage(Context context) {
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();

        // Reads the configuration's primary locale for this context, which can differ from
        // Locale.getDefault().
        return conf.locale.getLanguage();
    }

    public static String getLocaleCountry(Context context) {
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();

        return conf.locale.getCountry();
    }

    public static boolean isDefaultLocaleRtl() {
        return isRtlLocale(Locale.getDefault());
    }

    /**
     * Judges direction from the first character of the locale's display name, written in the
     * default locale's language. For example, an Arabic default locale names itself in Arabic
     * script, which is RIGHT_TO_LEFT_ARABIC, so it returns true. An empty display name would throw
     * at charAt(0).
     */
    public static boolean isRtlLocale(Locale userLoc) {
        byte direction = Character.getDirectionality(userLoc.getDisplayName().charAt(0));
        if (direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT || direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The dial code comes from the network country, falling back to "KR" as in
     * getNetworkCountryCode. The CountryList lookup decides the format of the returned string.
     */
    public static String getDialCode(Context context) {
        String countryCode = getNetworkCountryCode(context);
        CountryList countries = new CountryList();

        return countries.getDialCode(countryCode);
    }

    public static int getDialCodeNumber(Context context) {
        String countryCode = getNetworkCountryCode(context);
        CountryList countries = new CountryList();

        // Adds parsing to getDialCode's result, so a dial code string like "+1-684" becomes 1684.
        return parseDialCode(countries.getDialCode(countryCode));
    }

    /**
     * Reads the button's current enabled state, so it must be called again after setEnabled
     * changes it.
     */
    public static void applyButtonTextColor(Context context, Button button) {
        if (button.isEnabled()) {
            button.setTextColor(context.getResources().getColor(R.color.def_button_enable_font_color));
        } else {
            button.setTextColor(context.getResources().getColor(R.color.def_button_disable_font_color));
        }
    }

    public static void applyRadioButtonTextColor(RadioButton button) {
        if (button.isChecked()) {
            // Opaque white when checked and opaque mid-gray otherwise, written as ARGB ints rather
            // than resources.
            button.setTextColor(0xffffffff);
        } else {
            button.setTextColor(0xff999999);
        }
    }

    /**
     * The argument must be a ViewGroup, or the cast throws ClassCastException. Only DrawerLayout,
     * RelativeLayout, LinearLayout and ScrollView children are descended into, including
     * subclasses such as RadioGroup, which is a LinearLayout. Other containers, such as a plain
     * FrameLayout, are not visited.
     */
    public static void applyTextSpacing(View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

        ViewGroup viewGroup = (ViewGroup)view;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);

            if (child instanceof DrawerLayout) applySpacingDrawer((DrawerLayout)child);
            if (child instanceof RelativeLayout) applySpacingRelative((RelativeLayout)child);
            if (child instanceof LinearLayout) applySpacingLinear((LinearLayout)child);
            if (child instanceof ScrollView) applySpacingScroll((ScrollView)child);

            // Button and EditText both extend TextView, so they must be tested first to get their
            // own spacing. Resetting the text from toString() drops any spans the text carried.
            if (child instanceof Button) {
                Button button = (Button)child;
                EvsaToUtils.setButtonTextSpaced(button, button.getText().toString());
            } else if (child instanceof EditText) {
                EditText editText = (EditText)child;
                EvsaToUtils.setEditTextSpaced(editText, editText.getText().toString());
            } else if (child instanceof TextView) {
                TextView textView = (TextView)child;
                EvsaToUtils.setTextViewSpaced(textView, textView.getText().toString());
            }
        }
    }

    /**
     * Applies the same per-child rules as applyTextSpacing, so adding a new container type means
     * editing all five walkers.
     */
    private static void applySpacingDrawer(DrawerLayout drawerLayout) {
        for (int i = 0; i < drawerLayout.getChildCount(); i++) {
            View child = drawerLayout.getChildAt(i);

            if (child instanceof DrawerLayout) applySpacingDrawer((DrawerLayout)child);

            if (child instanceof RelativeLayout) applySpacingRelative((RelativeLayout)child);
            if (child instanceof LinearLayout) applySpacingLinear((LinearLayout)child);
            if (child instanceof ScrollView) applySpacingScroll((ScrollView)child);

            if (child instanceof Button) {
                Button button = (Button)child;
                EvsaToUtils.setButtonTextSpaced(button, button.getText().toString());
            } else if (child instanceof EditText) {
                EditText editText = (EditText)child;
                EvsaToUtils.setEditTextSpaced(editText, editText.getText().toString());
            } else if (child instanceof TextView) {
                TextView textView = (TextView)child;
                EvsaToUtils.setTextViewSpaced(textView, textView.getText().toString());
            }
        }
    }

    /**
     * The same child handling as applySpacingDrawer, applied to a RelativeLayout's children.
     */
    private static void applySpacingRelative(RelativeLayout relativeLayout) {
        for (int i = 0; i < relativeLayout.getChildCount(); i++) {
            View child = relativeLayout.getChildAt(i);

            if (child instanceof DrawerLayout) applySpacingDrawer((DrawerLayout)child);
            if (child instanceof RelativeLayout) applySpacingRelative((RelativeLayout)child);
            if (child instanceof LinearLayout) applySpacingLinear((LinearLayout)child);
            if (child instanceof ScrollView) applySpacingScroll((ScrollView)child);

            if (child instanceof Button) {
                Button button = (Button)child;
                EvsaToUtils.setButtonTextSpaced(button, button.getText().toString());
            } else if (child instanceof EditText) {
                EditText editText = (EditText)child;
                EvsaToUtils.setEditTextSpaced(editText, editText.getText().toString());
            } else if (child instanceof TextView) {
                TextView textView = (TextView)child;
                EvsaToUtils.setTextViewSpaced(textView, textView.getText().toString());
            }
        }
    }

    /**
     * The same child handling as applySpacingDrawer, applied to a LinearLayout's children.
     */
    private static void applySpacingLinear(LinearLayout linearLayout) {
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            View child = linearLayout.getChildAt(i);

            if (child instanceof DrawerLayout) applySpacingDrawer((DrawerLayout)child);
            if (child instanceof RelativeLayout) applySpacingRelative((RelativeLayout)child);
            if (child instanceof LinearLayout) applySpacingLinear((LinearLayout)child);
            if (child instanceof ScrollView) applySpacingScroll((ScrollView)child);

            if (child instanceof Button) {
                Button button = (Button)child;
                EvsaToUtils.setButtonTextSpaced(button, button.getText().toString());
            } else if (child instanceof EditText) {
                EditText editText = (EditText)child;
                EvsaToUtils.setEditTextSpaced(editText, editText.getText().toString());
            } else if (child instanceof TextView) {
                TextView textView = (TextView)child;
                EvsaToUtils.setTextViewSpaced(textView, textView.getText().toString());
            }
        }
    }

    /**
     * A ScrollView normally holds a single child, which is usually one of the containers above, so
     * most of the work happens in the recursive calls.
     */
    private static void applySpacingScroll(ScrollView scrollView) {
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            View child = scrollView.getChildAt(i);

            if (child instanceof DrawerLayout) applySpacingDrawer((DrawerLayout)child);
            if (child instanceof RelativeLayout) applySpacingRelative((RelativeLayout)child);
            if (child instanceof LinearLayout) applySpacingLinear((LinearLayout)child);
            if (child instanceof ScrollView) applySpacingScroll((ScrollView)child);

            if (child instanceof Button) {
                Button button = (Button)child;
                EvsaToUtils.setButtonTextSpaced(button, button.getText().toString());
            } else if (child instanceof EditText) {
                EditText editText = (EditText)child;
                EvsaToUtils.setEditTextSpaced(editText, editText.getText().toString());
            } else if (child instanceof TextView) {
                TextView textView = (TextView)child;
                EvsaToUtils.setTextViewSpaced(textView, textView.getText().toString());
            }
        }
    }

    /**
     * Letter spacing is in ems. Buttons and edit texts get -0.001, while setTextViewSpaced uses
     * -0.01. Below API 21 only the text is set.
     */
    private static void setButtonTextSpaced(Button button, String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            button.setLetterSpacing(-0.001F);
            button.setText(text);
        } else {
            button.setText(text);
        }
    }

    private static void setEditTextSpaced(EditText editText, String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            editText.setLetterSpacing(-0.001F);
            editText.setText(text);
        } else {
            editText.setText(text);
        }
    }

    public static void setTextViewSpaced(TextView textView, String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textView.setLetterSpacing(-0.01F);
            textView.setText(text);
        } else {
            textView.setText(text);
        }
    }

    /**
     * Inserts a no-break space between every pair of characters and scales each one horizontally
     * by fraction. The loop runs from the end so that each insertion does not shift positions
     * still to be visited, and earlier spans move right with the text. For example, "abc" becomes
     * "a", space, "b", space, "c", five characters with two spans. A SpannableStringBuilder
     * argument is modified in place.
     */
    private static Spannable applyLetterScaleSpans(CharSequence text, float fraction) {
        if (text == null) return null;

        if (text.length() < 2) {
            return (text instanceof Spannable) ? (Spannable)text : new SpannableString(text);
        }

        SpannableStringBuilder builder;

        if (text instanceof SpannableStringBuilder) {
            builder = (SpannableStringBuilder)text;
        } else {
            builder = new SpannableStringBuilder(text);
        }

        for (int i = text.length() - 1; i >= 1; --i) {
            builder.insert(i, "\u00A0");
            builder.setSpan(new ScaleXSpan(fraction), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }

    /**
     * Returns null when the file is missing or cannot be decoded. In that case fis can still be
     * null, and the resulting exception from close is caught and logged.
     */
    public static Bitmap loadBitmapFromCache(Context context, String fileName) {
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);

        FileInputStream fis = null;

        Bitmap bitmap = null;
        try {
            String imageFilePath = "/" + fileName;
            File file = new File(directory.getAbsolutePath() + imageFilePath);

            fis = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    /**
     * Appends ".png", overwrites any existing file, and returns that file name even if writing
     * failed. The quality value 100 does not affect lossless PNG output.
     */
    public static String saveBitmapToCache(Context context, Bitmap bitmap, String name) {
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);

        File file = new File(directory, name + ".png");
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(file);

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return name + ".png";
    }

    /**
     * Same write as saveBitmapToCache, but returns the full path instead of the bare file name.
     */
    public static String saveBitmapPath(Context context, Bitmap bitmap, String name) {
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);

        File file = new File(directory, name + ".png");
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(file);

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return file.getPath();
    }

    /**
     * Uses fileName exactly as given, with no extension added, while the content is always PNG.
     * The name is returned whether or not the write succeeded.
     */
    public static String saveBitmapFile(Context context, Bitmap bitmap, String fileName) {
        ContextWrapper cw = new ContextWrapper(context);
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);

        File file = new File(directory, fileName);
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(file);

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return fileName;
    }

    /**
     * Resolves a media URI to a file path through the MediaStore DATA column. A null cursor, no
     * DATA column or no row gives null; the cursor is closed even when reading fails.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            int columnIndex = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // A non-negative index implies the cursor is not null, so moveToFirst is reached only
            // on a real cursor.
            return columnIndex >= 0 && cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * One-line entry points that forward to the methods above and return exactly their results, so
     * behavior changes belong in the targets. For example, getAllowedStartTime(9071530) gives
     * "0907" and getAllowedEndTime gives "1530".
     */
    public static String bytesToString(byte[] in) { return bytesToHex(in); }
    public static boolean canOperate(Context context) { return isNetworkConnected(context); }
    public static Bitmap decodeScaledBitmap(String imagePath, int multiple) { return decodeSampledFile(imagePath, multiple); }
    public static String formatDate(long millis, String pattern) { return formatMillis(millis, pattern); }
    public static String formatTime(long millis, String pattern) { return formatMillis(millis, pattern); }
    public static String getAllowedStartTime(int allowedTime) { return getStartPartDigits(allowedTime); }
    public static String getAllowedEndTime(int allowedTime) { return getDayPartDigits(allowedTime); }
    public static String getDayStartDigits(int allowedTime) { return getStartPartDigits(allowedTime); }
    public static String getAppUid(Context context) { return getLocaleLanguage(context); }
    public static String getLanguage(Context context) { return getLocaleLanguage(context); }
    public static String getDefaultCountryCallingCode(Context context) { return getDialCode(context); }
    public static int getDialCodeNumber(String dialCode) { return parseDialCode(dialCode); }
    public static int parseCountryCallingCode(String dialCode) { return parseDialCode(dialCode); }
    public static String formatPhoneNumber(String value) { return stripPhoneFormatting(value); }
    /**
     * This public overload only strips symbols through stripAllPhoneSymbols. It does not apply the
     * dial-code handling of the private normalizePhoneNumber(Context, String).
     */
    public static String normalizePhoneNumber(String value) { return stripAllPhoneSymbols(value); }
    public static boolean isFingerprintAvailable(Context context) { return hasFingerprintSupport(context); }
    public static boolean hasSavedImage(Context context, String fileName) { return imageFileExists(context, fileName); }
    public static Bitmap loadSavedImage(Context context, String fileName) { return loadBitmapFromCache(context, fileName); }
    public static void setText(TextView textView, String text) { setTextViewSpaced(textView, text); }
    public static void updateButtonState(Context context, Button button) { applyButtonTextColor(context, button); }
}
