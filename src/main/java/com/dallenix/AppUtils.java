/*
 * Static helpers for view sizing, parsing tab-separated text, app and device details, building a
 * time-stamped token, MD5 hex hashing, date arithmetic, SharedPreferences access and dialogs.
 * Server timestamps flow through formatRelativeTime, which calls normalizeDateTime to move a UTC+9
 * wall-clock time into the device zone and then parseTimestamp to read the fixed-position fields
 * into a Calendar. The one piece of shared state is the static progress dialog: showProgressDialog
 * creates it and dismissProgressDialog releases it, so the two calls are meant to be paired.
 * Tokens and saved preference values are logged through AppLogger, so they appear only while
 * SettingKeys.isDebug() is true.
 */
package com.dallenix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.ListView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.RandomStringUtils;

/**
 * 共通関数
 */
public abstract class AppUtils {

    /**
     * The progress dialog currently held, or null; it keeps a reference to the Context it was
     * built with until dismissProgressDialog clears it.
     */
    private static ProgressDialog progressDialog;

    /**
     * Scales by densityDpi/160, the baseline density where 1dp equals 1px; for example 10dp at 480
     * dpi gives 30px.
     */
    static float dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return dp * (displayMetrics.densityDpi / 160f);
    }

    /**
     * Reads the per-device ANDROID_ID value from secure settings.
     */
    static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Sets the list's height to every row's measured height plus top and bottom padding plus one
     * divider between each pair of rows, so the list is tall enough to show all rows itself.
     * Example: three 40px rows, 8px padding on each side and 2px dividers give 16 + 120 + 4 =
     * 140px. A null list or adapter leaves the layout untouched.
     */
    static void setListViewHeightByChildren(ListView listView) {
        if (listView == null) return;

        Adapter listAdapter = listView.getAdapter();
        if (listAdapter == null) return;

        int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // No convert view is passed, so each row is a freshly created view that can be
            // measured on its own.
            View item = listAdapter.getView(i, null, listView);
            if (item instanceof ViewGroup) {
                item.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ));
            }

            // measure(0, 0) passes UNSPECIFIED for width and height, so each row reports its
            // natural, unconstrained size.
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // With no rows there is no divider; -1 would mean MATCH_PARENT.
        if (listAdapter.getCount() == 0) params.height = totalHeight;
        listView.setLayoutParams(params);
    }

    /**
     * 表データのパース
     */
    public static ArrayList parseTable(String str) {

        // Rows are split on newline and columns on tab; inside a cell "||" stands for a line break
        // and is turned back into "\n". Example: "a\tb||c\nd" gives [["a", "b\nc"], ["d"]]. Null
        // or empty input gives an empty list, and String.split drops trailing empty rows and
        // columns, so "a\t\t" yields just ["a"].
        ArrayList tableDataList = new ArrayList();

        if (str != null && !str.isEmpty()) {
            String[] rowList = str.split("\n");

            for (String row : rowList) {
                ArrayList<String> tabList = new ArrayList();
                String[] tabCols = row.split("\t");
                for (String tabCol : tabCols) {
                    tabList.add(tabCol.replace("||", "\n"));
                }

                tableDataList.add(tabList);
            }
        }

        return tableDataList;
    }

    /**
     * タブ区切りのデータをパース
     */
    public static ArrayList parseTabList(String str) {

        // The same cell decoding as parseTable for a single row: "x\ty||z" gives ["x", "y\nz"],
        // and trailing empty columns are dropped.
        ArrayList<String> tabList = new ArrayList();

        if (str != null && !str.isEmpty()) {
            String[] tabCols = str.split("\t");
            for (String tabCol : tabCols) {
                tabList.add(tabCol.replace("||", "\n"));
            }

        }

        return tabList;
    }

    static String getAppVersion(Context context) {

        PackageManager packageManager = context.getPackageManager();
        // Returned when the package lookup throws NameNotFoundException.
        String appVersion = "1.0.0.0";

        try {
            appVersion = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return appVersion;
    }

    static String getUserAgent(Context context) {
        String userAgent = "Client3/" + getAppVersion(context) + " Android";
        return userAgent;
    }

    static boolean isLocationEnabled(Context context){
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        // True when either the GPS or the network provider is on; only both off gives false.
        return (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    static String getLanguageTag() {

        // Chinese becomes "zh-Hans" in CN, "zh-Hant" in TW and stays plain "zh" in any other
        // country; Japanese stays "ja".
        String lang = Locale.getDefault().getLanguage();

        switch (lang) {
            case "zh":
                String country = Locale.getDefault().getCountry();
                if (country.equals("CN")) {
                    lang = lang + "-Hans";
                } else if (country.equals("TW")) {
                    lang = lang + "-Hant";
                }
                break;

            case "ja":
                break;

            /*
             * 日本語/中国語以外は英語とする
             */
            default:
                lang = "en";
        }

        return lang;
    }

    /**
     * Joins a random alphanumeric first character, secondStr, the current time formatted with the
     * pattern from shiftCharsBack and a random alphanumeric last character, Base64-encodes them
     * without padding or line wraps, then prefixes a random digit d and inserts the last character
     * again after the first d encoded characters.
     */
    static String buildSessionToken(String secondStr, int delta) {

        final String SHIFTED_FORMAT = "/}}}}QQhhLLqqww";

        // The pattern is SHIFTED_FORMAT with each character moved down by delta, so the result
        // depends on the delta passed; a pattern letter SimpleDateFormat does not know makes it
        // throw IllegalArgumentException.
        DateFormat dateFormat = new SimpleDateFormat(shiftCharsBack(SHIFTED_FORMAT, delta), Locale.getDefault());
        Date date = new Date(System.currentTimeMillis());

        //最後の文字
        String lastStr = RandomStringUtils.randomAlphanumeric(1);
        // Only 1 to 9, so the prefix is always one character and at least one encoded character
        // comes before the inserted one.
        String thirdUnitStr = RandomStringUtils.random(1, "123456789");
        //一文字目
        String firstStr = RandomStringUtils.randomAlphanumeric(1);

            //最終文字列作成
        String encodeStr = Base64.encodeToString((firstStr + secondStr + dateFormat.format(date) + lastStr).getBytes(), Base64.NO_PADDING | Base64.NO_WRAP);

        // Example: d = 3, encoded "ABCDEFG" and last character "x" give "3ABCxDEFG".
        String updateDate = thirdUnitStr + encodeStr.substring(0, Integer.valueOf(thirdUnitStr)) + lastStr + encodeStr.substring(Integer.valueOf(thirdUnitStr));

        AppLogger.debugWithTag("op", updateDate);

        return updateDate;
    }

    /**
     * 一文字ずつデクリメント
     */
    private static String shiftCharsBack(String input, int numberOfShifts) {

        // Subtracts numberOfShifts from each char code, so a shift of 1 turns "b" into "a"; a
        // negative shift moves characters up instead.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = (char) (input.charAt(i) - numberOfShifts);
            builder.append(c);
        }

        return builder.toString();
    }

    /**
     * md5ハッシュ文字列を作成
     */
    public static String md5(String str) {
        try {
            // Hashes the string's bytes in the platform default charset and returns the 16-byte
            // digest as 32 lowercase hex digits, or an empty string if MD5 is unavailable.
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(str.getBytes());
            StringBuilder builder = new StringBuilder();
            for (byte b : md5.digest()) {
                // Masking with 0xff turns a negative byte into 0 to 255, so each byte prints as
                // exactly two digits, for example -1 as "ff".
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * プログレス表示
     */
    public static void showProgressDialog(Context context, String message) {

        // Creates and shows a dialog only when none is held; a second call while one is open is
        // ignored, new message included. Touch outside and back cannot close it, so
        // dismissProgressDialog has to be called.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(message);
            progressDialog.setIndeterminate(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
    }

    /**
     * プログレス非表示
     */
    public static void dismissProgressDialog() {

        // Only a dialog that is still showing is dismissed here.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // A dialog already closed elsewhere is let go too.
        progressDialog = null;
    }

    /**
     * キーボードを非表示にする
     */
    public static void hideKeyboard(Activity activity, View view) {

        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED; the view only
        // supplies the window token.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 指定日からの経過年数を返す
     */
    static String daysSince(String formatDate) throws ParseException {

        // Removing dashes lets "yyyy-MM-dd" and "yyyyMMdd" parse with one pattern; a string that
        // still cannot be parsed throws ParseException to the caller.
        formatDate = formatDate.replace("-", "");

        DateFormat dateFormat_org = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN);
        Calendar cal_after = Calendar.getInstance();
        cal_after.setTime(dateFormat_org.parse(formatDate));
        Date date_now = new Date();
        // A start later than now gives "0".
        if(cal_after.getTime().after(date_now)){
            return "0";
        }


        Calendar cal_before = Calendar.getInstance();
        cal_before.setTime(date_now);

        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN);
        String today = dateFormat.format(date_now);
        // Whole years come from subtracting the two dates as yyyyMMdd numbers and dropping the
        // last four digits; when today's month and day come before the start's, the subtraction
        // borrows and the year drops by one, so a difference of 339999 gives 33 while 340000 gives
        // 34.
        long beforeSixMonday = Long.parseLong(formatDate);
        long nowDay = Long.parseLong(today);
        long between = (nowDay - beforeSixMonday) / 10000;
        return String.valueOf(between);
    }

    /**
     * 相対時間に変換する
     */
    static String formatRelativeTime(String originalDatetime, Context context) {

        if (originalDatetime == null || originalDatetime.isEmpty()) {
            return "";
        }

        // A string shorter than ten characters becomes "" here, and parseTimestamp then returns
        // null, so the method returns "".
        String datetime = normalizeDateTime(originalDatetime);

        Calendar nowCalendar = Calendar.getInstance();
        Calendar targetCalendar = parseTimestamp(datetime);
        if (targetCalendar == null) {
            return datetime;
        }

        // Past times become now, minutes, hours or days by the thresholds below; a future time,
        // with a negative difference, and anything beyond the day range fall through to the plain
        // date.
        long timeDiff = nowCalendar.getTimeInMillis() - targetCalendar.getTimeInMillis();
        if (timeDiff >= 0) {

            /*
             * 1時間未満の場合は経過分を表示する。
             */
            final long FIRST_CRITERIA = 60;
            double diffMinutes = ((double) timeDiff / 1000) / 60;
            // Minutes are floored: 59.9 minutes shows as 59, and under one minute shows the now
            // text.
            if ((long)diffMinutes < FIRST_CRITERIA) {
                if ((long)diffMinutes <= 0) {
                    return context.getString(R.string.textNow);
                } else {
                    return (long)diffMinutes + context.getString(R.string.textMinute);
                }
            }

            /*
             * 1日未満の場合は経過時間を表示する。
             */
            final long SECOND_CRITERIA = 24;
            // Hours are floored, so 90 minutes is 1.5 hours and shows as 1 plus the hour text.
            double diffHours = diffMinutes / 60;
            if ((long)diffHours < SECOND_CRITERIA) {
                if ((long)diffHours <= 0) {
                    diffHours = 1;
                }
                return (long)diffHours + context.getString(R.string.textHour);
            }

            /*
             * 30日以内の場合は経過日数を表示する。
             */
            final long THIRD_CRITERIA = 30;
            // Days are floored and counted from one: 25 hours gives 1.04 + 1, shown as 2, and a
            // count above 30 falls through to the date.
            double diffDays = diffHours / 24;
            diffDays = diffDays + 1;
            if ((long)diffDays <= THIRD_CRITERIA) {
                if ((long)diffDays <= 0) {
                    diffDays = 1;
                }
                return (long)diffDays + context.getString(R.string.textDay);
            }
        }

        String dateTime = datetime;
        // For a "date time" string only the part before the space is kept; any other shape is
        // returned whole.
        String[] dateTimeList = datetime.split(" ");
        if (dateTimeList.length == 2) {
            dateTime = dateTimeList[0];
        }

        return dateTime;
    }

    /**
     * 日時文字列をCalendarに変換する
     */
    private static Calendar parseTimestamp(String stamp){

        // Fields are read at fixed positions, year 0 to 3, month 5 to 6, day 8 to 9, and with at
        // least 19 characters hour, minute and second at 11, 14 and 17, so any one-character
        // separators work. Null or under ten characters gives null, non-digits there throw
        // NumberFormatException, and the Calendar uses the device's default zone.
        Calendar timestamp = null;

        if (stamp != null && stamp.length() >= 10) {
            timestamp = Calendar.getInstance();

            int year = Integer.parseInt(stamp.substring(0, 4));
            // Calendar months start at 0, so "05" becomes 4.
            int month = Integer.parseInt(stamp.substring(5, 7)) - 1;
            int day = Integer.parseInt(stamp.substring(8, 10));

            timestamp.set(year, month, day);

            if (stamp.length() >= 19) {
                int hour = Integer.parseInt(stamp.substring(11, 13));
                int minute = Integer.parseInt(stamp.substring(14, 16));
                int second = Integer.parseInt(stamp.substring(17, 19));

                timestamp.set(Calendar.HOUR_OF_DAY, hour);
                timestamp.set(Calendar.MINUTE, minute);
                timestamp.set(Calendar.SECOND, second);
            } else {
                // Date-only input is set to midnight.
                timestamp.set(Calendar.HOUR_OF_DAY, 0);
                timestamp.set(Calendar.MINUTE, 0);
                timestamp.set(Calendar.SECOND, 0);
            }
        }

        return timestamp;
    }

    /**
     * UTC+9の日時をローカルタイムに変換する
     */
    private static String normalizeDateTime(String dateTimeString) {

        // Treats the string as a UTC+9 wall-clock time and rewrites it as the device's wall-clock
        // time in "yyyy/MM/dd HH:mm:ss" form; null, empty or too-short input gives "".
        if (dateTimeString == null || dateTimeString.isEmpty()) {
            return "";
        }

        Calendar calendar = parseTimestamp(dateTimeString);
        if (calendar == null) {
            return "";
        }

        Date parsed = calendar.getTime();

        /*
         * サーバーのタイムゾーン(UTC+9)
         */
        final long SERVER_OFFSET = 32400000L;

        // SERVER_OFFSET is 9 × 3600 × 1000 ms. The device offset is taken at the parsed instant,
        // so daylight saving counts; at UTC+0 the gap is -9 hours and 12:00:00 becomes 03:00:00.
        long diff = TimeZone.getDefault().getOffset(parsed.getTime()) - SERVER_OFFSET;

        if (diff == 0) {
           // With no gap the input comes back exactly as given, keeping its own separators rather
           // than the slash format.
           return dateTimeString;
        }

        parsed.setTime(parsed.getTime() + diff);

        int year;
        int month;
        int day;
        int hour;
        int minute;
        int second;

        Calendar localCalendar = Calendar.getInstance();
        localCalendar.setTime(parsed);

        year = localCalendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so one is added back for display.
        month = localCalendar.get(Calendar.MONTH) + 1;
        day = localCalendar.get(Calendar.DATE);

        hour = localCalendar.get(Calendar.HOUR_OF_DAY);
        minute = localCalendar.get(Calendar.MINUTE);
        second = localCalendar.get(Calendar.SECOND);

        return String.format(Locale.getDefault(), "%04d/%02d/%02d %02d:%02d:%02d", year, month, day, hour, minute, second);
    }

    /**
     * SharedPreferencesを取得
     */
    public static boolean getBooleanPreference(Context context, String name, String key) {

        // Reads a private preferences file by name; a missing key gives false.
        SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, false);
    }

    public static void putBooleanPreference(Context context, String name, String key, boolean value) {

        SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // apply() saves in the background and returns at once; the key and value are logged only
        // while debug logging is on.
        prefs.edit().putBoolean(key, value).apply();
        AppLogger.debugWithTag("SharedPreferences.apply", key + ": " + value);
    }

    public static String getStringPreference(Context context, String name, String key) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // A missing key gives an empty string.
        return sharedPreferences.getString(key, "");
    }

    public static void putStringPreference(Context context, String name, String key, String value) {

        SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        prefs.edit().putString(key, value).apply();
        AppLogger.debugWithTag("SharedPreferences.apply", key + ": " + value);
    }

    public static int getIntPreference(Context context, String name, String key) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // A missing key gives 0.
        return sharedPreferences.getInt(key, 0);
    }

    public static void putIntPreference(Context context, String name, String key, int value) {

        SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        prefs.edit().putInt(key, value).apply();
        AppLogger.debugWithTag("SharedPreferences.apply", key + ": " + value);
    }

    /**
     * アラートダイアログ
     */
    public static void showAlertDialog(Context context, int title, int message, int okButton) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        // Title, message and button are string resource ids; a title of 0 leaves the dialog
        // untitled. The button has no listener, so it only closes the dialog, and back cannot
        // dismiss it.
        if (title != 0) {
            alertDialogBuilder.setTitle(context.getString(title));
        }
        alertDialogBuilder.setMessage(context.getString(message));
        alertDialogBuilder.setPositiveButton(context.getString(okButton), null);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    /**
     * メッセージダイアログ
     */
    public static void showMessageDialog(Context context, int title, String message, int okButton) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        if (title != 0) {
            alertDialogBuilder.setTitle(context.getString(title));
        }
        // Same as showAlertDialog, but the message is passed as text rather than as a resource id.
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(context.getString(okButton), null);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    /**
     * Whether a runtime permission request can be shown: the platform asks at run time and the
     * activity is still on screen.
     */
    static boolean canRequestPermission(Activity activity) {
        // Build.VERSION_CODES.M is API level 23.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !activity.isFinishing();
    }
}
