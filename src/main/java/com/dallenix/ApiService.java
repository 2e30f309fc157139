/*
 * Declares the server's HTTP endpoints as a Retrofit interface: each method builds an unsent Call
 * whose response body arrives as a String, and the caller must execute or enqueue it. Most methods
 * are GETs that put every argument in the query string under the name in its annotation, not the
 * Java parameter name, so userId usually goes out as "id". A few POSTs send form-encoded fields,
 * and the profile and message uploads send multipart bodies with up to two file parts. Paths are
 * relative, so they resolve against the base URL of the Retrofit instance that creates the
 * implementation.
 */
package com.dallenix;

import retrofit2.Call;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import okhttp3.RequestBody;
import okhttp3.MultipartBody;

interface ApiService {
    /**
     * Both values travel in the URL, so the reason code is written in decimal: reason 2 yields
     * reason=2 in the query string.
     */
    @GET("secessions/execute")
    Call<String> executeSecession(@Query("id") String id, @Query("reason") int reason);

    @GET("homes/isReject")
    Call<String> isHomeRejected();

    @GET("homes/checkFunction")
    Call<String> checkHomeFunction();

    @GET("crossingLogs/getCrossingLogs")
    Call<String> getCrossingLogs(@Query("id") String userId);

    @GET("users/checkVersion")
    Call<String> checkVersion();

    /**
     * alertEnabled and sendContentFlag are ints and always present, while each String filter that
     * is null is dropped from the URL; passing null for minAge and maxAge sends no age bounds at
     * all. Retrofit percent-encodes the free text in word and sendContent.
     */
    @GET("crossings/registSettings")
    Call<String> registCrossingSettings(@Query("id") String userId, @Query("crossing_alert_flag") int alertEnabled, @Query("range") int range, @Query("sex") String sex, @Query("min_age") String minAge,
                                           @Query("max_age") String maxAge, @Query("min_height") String minHeight, @Query("max_height") String maxHeight, @Query("prof1") String prof1,
                                           @Query("prof2") String prof2, @Query("prof3") String prof3, @Query("prof4") String prof4, @Query("prof5") String prof5,
                                           @Query("attachment") String attachment, @Query("word") String word, @Query("send_content_flag") int sendContentFlag, @Query("send_content") String sendContent);

    @GET("favorites/regist")
    Call<String> registFavorite(@Query("id") String userId, @Query("target_user_id") int targetUserId);

    /**
     * The inspectId argument fills identification_id here and also in activate,
     * inspectSelfTransition, inspectInit, initUser and registAllUser.
     */
    @GET("inspects/inspectStartUp")
    Call<String> inspectStartUp(@Query("identification_id") String inspectId, @Query("os_type") int osType, @Query("app_cd") String appCd, @Query("user_agent") String userAgent, @Query("android_advertising_id") String androidAdvertisingId);

    @POST("users/preLoginSucceed")
    @FormUrlEncoded
    Call<String> preLoginSucceed(@Field("mail_address") String mailAddress, @Field("password") String password);

    @GET("cities/getCities")
    Call<String> getCities(@Query("prefecture_cd") int prefectureCd);

    @GET("articles/getHelpContents")
    Call<String> getHelpContents(@Query("id") String userId);

    /**
     * Shares the users/registSettings path with registSettings, which sends coord, random, navi
     * and alert instead of location; the two requests differ only in which query parameters they
     * carry.
     */
    @GET("users/registSettings")
    Call<String> registLocationSettings(@Query("id") String userId, @Query("location") int location);

    @GET("users/getLoginUserData")
    Call<String> getLoginUserData(@Query("id") String userId, @Query("open_flag") int openFlag);

    @GET("favorites/getFavorites")
    Call<String> getFavorites(@Query("id") String userId);

    @GET("users/getChatUserData")
    Call<String> getChatInfo(@Query("id") String userId, @Query("target_user_id") int targetUserId, @Query("type") int type);

    @GET("favorites/remove")
    Call<String> removeFavorite(@Query("id") String userId, @Query("target_user_id") int targetUserId);

    /**
     * boardId is a String, so passing null omits board_id, while targetUserId and type are always
     * sent.
     */
    @GET("users/getUserData")
    Call<String> getUserData(@Query("id") String userId, @Query("target_user_id") int targetUserId, @Query("type") int type, @Query("board_id") String boardId);

    @GET("secessions/getOptions")
    Call<String> getSecessionOptions(@Query("id") String userId);

    @GET("inspects/inspectOtherTransition")
    Call<String> inspectOtherTransition(@Query("os_type") int osType);

    @GET("articles/unAuthGetArticle")
    Call<String> getUnauthArticle(@Query("language") String lang, @Query("type") int type);

    /**
     * Each named RequestBody becomes one form part, and the caller must build them, for example
     * with RequestBody.create. The two MultipartBody.Part arguments carry their own names and
     * headers, and Retrofit skips a null part, so a profile can be sent with zero, one or two
     * files.
     */
    @POST("users/registProfile")
    @Multipart
    Call<String> registProfile(@Part("id") RequestBody userId, @Part("self_introduction") RequestBody selfIntroduction, @Part("height") RequestBody height, @Part("prof1") RequestBody prof1, @Part("prof2") RequestBody prof2,
                                  @Part("prof3") RequestBody prof3, @Part("prof4") RequestBody prof4, @Part("prof5") RequestBody prof5, @Part("avatar") RequestBody avatar, @Part MultipartBody.Part file1, @Part MultipartBody.Part file2);

    /**
     * messageId is a long, unlike the int user ids elsewhere, and offset is forwarded unchanged as
     * an int.
     */
    @GET("messages/getMessage")
    Call<String> getMessage(@Query("id") String userId, @Query("message_id") long messageId, @Query("type") int type, @Query("offset") int offset);

    @GET("messages/getMessageUserId")
    Call<String> getMessageUserId(@Query("id") String userId, @Query("message_id") long messageId, @Query("type") int type);

    @GET("visitLogs/getVisitLogs")
    Call<String> getVisitLogs(@Query("id") String userId);

    /**
     * Uses the same path as getActionPointWithTarget, but this version leaves target_user_id out
     * of the query.
     */
    @GET("points/getActionPoint")
    Call<String> getActionPoint(@Query("id") String userId, @Query("type") int serviceType);

    /**
     * gold and targetUserId are primitive ints, so both are always in the URL; a caller with no
     * target still has to pass some number.
     */
    @GET("points/usePoint")
    Call<String> usePoint(@Query("id") String userId, @Query("type") int serviceType, @Query("gold") int gold, @Query("target_user_id") int targetUserId);

    @GET("messages/deleteMessages")
    Call<String> deleteMessages(@Query("id") String userId, @Query("message_id") long messageId, @Query("type") int type);

    @GET("users/userBlock")
    Call<String> blockUser(@Query("id") String userId, @Query("target_user_id") int targetUserId);

    /**
     * Device and locale details go in the query string. osVersion, userAgent and
     * androidAdvertisingId are Strings, so a null value drops that parameter.
     */
    @GET("users/activate")
    Call<String> activate(@Query("language") String userLanguage, @Query("country") String userCountry, @Query("os_type") int osType, @Query("os_version") String osVersion,
                             @Query("app_cd") String appCd, @Query("identification_id") String inspectId, @Query("user_agent") String userAgent, @Query("android_advertising_id") String androidAdvertisingId);

    /**
     * Takes the same filter set as searchUsers plus an offset. Round, age, height and coordinate
     * bounds are Strings, so null removes that filter from the URL, while gold, order and offset
     * are always sent.
     */
    @GET("users/thumbnailSearch")
    Call<String> searchThumbnails(@Query("id") String userId, @Query("gold") int gold, @Query("order") int order, @Query("sex") String sex, @Query("min_age") String minAge, @Query("max_age") String maxAge,
                                    @Query("round") String round, @Query("min_height") String minHeight, @Query("max_height") String maxHeight, @Query("prof1") String prof1, @Query("prof2") String prof2,
                                    @Query("prof3") String prof3, @Query("prof4") String prof4, @Query("prof5") String prof5, @Query("attachment") String attachment, @Query("word") String word,
                                    @Query("latitude") String latitude, @Query("longitude") String longitude, @Query("offset") int offset);

    @GET("inspects/inspectSelfTransition")
    Call<String> inspectSelfTransition(@Query("os_type") int osType, @Query("identification_id") String inspectId, @Query("app_cd") String appCd);

    @POST("users/succeed")
    @FormUrlEncoded
    Call<String> succeed(@Field("id") String userId, @Field("mail_address") String eMail, @Field("password") String password);

    @GET("messages/getUnreadCount")
    Call<String> getUnreadCount(@Query("id") String userId);

    @GET("inspects/inspectNothing")
    Call<String> inspectNothing(@Query("type") int type);

    @GET("homes/android")
    Call<String> getAndroidHomeInfo(@Query("version") String version, @Query("app_cd") String appCd);

    /**
     * Unlike searchThumbnails this has no offset. It adds search_latitude and search_longitude
     * next to the latitude and longitude pair.
     */
    @GET("users/search")
    Call<String> searchUsers(@Query("id") String userId, @Query("gold") int gold, @Query("order") int order, @Query("sex") String sex, @Query("min_age") String minAge, @Query("max_age") String maxAge,
                           @Query("round") String round, @Query("min_height") String minHeight, @Query("max_height") String maxHeight, @Query("prof1") String prof1, @Query("prof2") String prof2,
                           @Query("prof3") String prof3, @Query("prof4") String prof4, @Query("prof5") String prof5, @Query("attachment") String attachment, @Query("word") String word, @Query("latitude") String latitude,
                           @Query("longitude") String longitude, @Query("search_latitude") String searchLatitude, @Query("search_longitude") String searchLongitude);

    @GET("settlements/getProductIds")
    Call<String> getProductIds(@Query("id") String userId);

    /**
     * Posts ten form fields. Any null one is left out of the body instead of being sent empty.
     */
    @POST("users/init")
    @FormUrlEncoded
    Call<String> initUser(@Field("onetime_password") String onetimePassword, @Field("latitude") String latitude, @Field("longitude") String longitude, @Field("language") String lang, @Field("identification_id") String inspectId,
                             @Field("version") String version, @Field("user_agent") String userAgent, @Field("app_cd") String appCd, @Field("android_advertising_id") String adId, @Field("os_version") String osVersion);

    @GET("users/sendFreeUser")
    Call<String> sendFreeUser(@Query("id") String userId, @Query("gold") int gold, @Query("target_user_id") int targetUserId);

    @GET("campaigns/getCampaignBanner")
    Call<String> getFooterBanner(@Query("id") String userId);

    @Multipart
    @POST("messages/sendMessage")
    Call<String> sendMessage(@Part("id") RequestBody userId, @Part("user_id") RequestBody userId2, @Part("type") RequestBody type, @Part("gold") RequestBody gold, @Part("board_id") RequestBody boardId, @Part("message") RequestBody messageBody, @Part MultipartBody.Part file1, @Part MultipartBody.Part file2);

    @GET("crossings/changeFlag")
    Call<String> changeCrossingFlag(@Query("id") String userId, @Query("crossing_flag") int crossingFlag);

    @GET("inspects/inspectInit")
    Call<String> inspectInit(@Query("uid") String userId, @Query("identification_id") String inspectId, @Query("os_type") int osType, @Query("app_cd") String appCd, @Query("user_agent") String userAgent, @Query("android_advertising_id") String androidAdvertisingId);

    @GET("settlements/getInformalPaymentUrl")
    Call<String> getInformalPaymentUrl(@Query("id") String userId);

    @GET("inquiries/sendInquiry")
    Call<String> sendInquiry(@Query("id") String userId, @Query("content") String content);

    /**
     * originalJson and signature are posted as form fields, so the JSON text is URL-encoded into
     * the body and not sent as a JSON document.
     */
    @POST("settlements/androidConsumable")
    @FormUrlEncoded
    Call<String> verifyAndroidPurchase(@Field("id") String id, @Field("original_json") String originalJson, @Field("signature") String signature);

    /**
     * Same path as registLocationSettings, but here all four setting flags are ints and every one
     * is sent on each call.
     */
    @GET("users/registSettings")
    Call<String> registSettings(@Query("id") String userId, @Query("coord") int coord, @Query("random") int random, @Query("navi") int navi, @Query("alert") int alert);

    @POST("users/registMailAddress")
    @FormUrlEncoded
    Call<String> registMailAddress(@Field("id") String userId, @Field("mail_address") String eMail, @Field("password") String password);

    @GET("articles/checkInformations")
    Call<String> checkInformations(@Query("id") String userId);

    /**
     * user and offset are ints and always present, and a null latitude or longitude is omitted.
     */
    @GET("users/provisionalSearch")
    Call<String> provisionalSearch(@Query("id") String userId, @Query("user") int user, @Query("latitude") String latitude, @Query("longitude") String longitude, @Query("offset") int offset);

    @GET("users/registProfileOpenCds")
    Call<String> registProfileOpenSettings(@Query("id") String userId, @Query("profile_open_cd") int profileOpenCd, @Query("nick_name") String nickName, @Query("area") String area, @Query("age") String age,
                                     @Query("height") String height, @Query("prof1") String prof1, @Query("prof2") String prof2, @Query("prof3") String prof3, @Query("prof4") String prof4,
                                     @Query("prof5") String prof5, @Query("picture") String picture, @Query("movie") String movie);

    @GET("users/checkCity")
    Call<String> checkCity(@Query("address") String address);

    @GET("messages/getAllMessages")
    Call<String> getAllMessages(@Query("id") String userId, @Query("reload") int reload);

    @GET("inspects/inspectImageList")
    Call<String> inspectImageList();

    @GET("messages/getThreadCounts")
    Call<String> getMessageCount(@Query("id") String userId, @Query("message_id") long messageId, @Query("type") int type);

    @GET("users/registNotification")
    Call<String> registNotification(@Query("id") String userId, @Query("notification_id") String notificationId);

    @GET("users/regist")
    Call<String> regist(@Query("id") String userId, @Query("nick_name") String nickName, @Query("address") String address, @Query("country") String country, @Query("birth_day") String birthDay, @Query("latitude") String latitude, @Query("longitude") String longitude);

    /**
     * Same endpoint as getActionPoint, with target_user_id added as an always-present int.
     */
    @GET("points/getActionPoint")
    Call<String> getActionPointWithTarget(@Query("id") String userId, @Query("type") int serviceType, @Query("target_user_id") int targetUserId);


    /**
     * Posts eleven form fields; sex is an int and always present, while each null String, such as
     * an absent invitationCode, is left out.
     */
    @POST("users/registAll")
    @FormUrlEncoded
    Call<String> registAllUser(@Field("id") String userId, @Field("sex") int sex, @Field("identification_id") String inspectId, @Field("nick_name") String nickName, @Field("age") String age,
                                  @Field("address") String address, @Field("country") String country, @Field("latitude") String latitude, @Field("longitude") String longitude, @Field("invitation_code") String invitationCode, @Field("os_version") String osVersion);

    @GET("users/sendWarning")
    Call<String> sendWarning(@Query("id") String userId, @Query("target_user_id") int targetUserId);
}
