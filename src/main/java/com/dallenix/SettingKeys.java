package com.dallenix;

import android.net.Uri;

/**
 * アプリ共有定数
 */
public abstract class SettingKeys {

    /*
     * デバッグ用
     */
    static boolean isDebug() {
        // As written, this always returns false, so AppLogger writes nothing.
        return false;
    }

	/**
	 * Every one of these constants equals 1L, since each is copied from the previous one.
	 */
	static final Long baseLong = 1L;
    static final Long secondLong = baseLong;
    static final Long thirdLong = secondLong;
    static final Long fourthLong = thirdLong;
    static final Long fifthLong = fourthLong;

	static String getProtocol() {
        Uri server = serverSetting();
        if (server != null) return server.getScheme();
        return "https";
    }

    /**
     * "WEB" gives the bare host, and any other target gets the "app." prefix.
     * Where the server setting is given, any other target gets its host and port instead.
     */
    static String getHost(String target) {

        String host;
        switch (target) {
            case "WEB":
                host = "service.example";
                break;

            default:
                host = "app." + "service.example";
                Uri server = serverSetting();
                if (server != null) host = server.getEncodedAuthority();
        }

        return host;
    }

    /**
     * The server that the system property AppController.BASE_URL_PROPERTY names (for example a
     * server on this machine), or null. It replaces the protocol and the "app." host.
     */
    private static Uri serverSetting() {
        String url = System.getProperty(AppController.BASE_URL_PROPERTY);
        return url == null ? null : Uri.parse(url);
    }

    static String getBaseUrl() {
        // The base URL always uses the "app." host.
        return getProtocol() + "://" + getHost("") + "/";
    }

    /*
     * プロフィール編集
     */
    static final String[] bodyFieldArray = {"height", "param1", "param2", "param3", "param4", "attachment"};
    static final String[] profileEditFields = {"nickName", "area", "age", "height", "param1", "param2", "param3", "param4", "image", "movie"};

    /*
     * 注文
     */
    static final String[] orderFields = {"order", "blank", "sex", "age", "area", "param1", "param2", "param3", "param4", "attachment"};

    /*
     * 絞り込み
     */
    static final String[] searchFieldArr = {"sex", "age", "area", "param1", "param2", "param3", "param4", "attachment"};

    /*
     * 告知
     */
    static final String[] noticeFields = {"notice", "area", "blank", "sex", "age", "height", "param1", "param2", "param3", "param4", "attachment", "messageFlag", "message"};

    /*
     * param field
     */
    static final int[] maleParamResourceKeys = {R.array.profileParamsMale1, R.array.profileParamsMale2, R.array.profileParamsMale3, R.array.profileParamsMale4};
    /**
     * These arrays are matched to the male arrays by index, so all four must keep the same length
     * and order.
     */
    static final int[] femaleParamResourceKeys = {R.array.profileParamsFemale1, R.array.profileParamsFemale2, R.array.profileParamsFemale3, R.array.profileParamsFemale4};
    /**
     * Each position pairs with the resource key at the same index.
     */
    static final int[] maleParamPositions = {11, 12, 13, 14};
    static final int[] femaleParamPositions = {7, 8, 9, 10};

    /*
     * MIME types
     */
    static final String[] imageMimeTypes = {"image/jpeg", "image/png", "image/gif"};
    static final String[] videoMimeTypes = {"video/mp4", "video/3gpp", "video/x-ms-wmv", "video/x-msvideo", "video/quicktime"};

}
