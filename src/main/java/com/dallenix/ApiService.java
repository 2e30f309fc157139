package com.dallenix;

import s6.d_2;

import u6.c_2;
import u6.e_2;
import u6.f_2;
import u6.l_2;
import u6.o_2;
import u6.q_2;
import u6.t_2;

import z5.c0_2;
import z5.y_2;

interface ApiService {
    @f_2("secessions/execute")
    d_2<String> executeSecession(@t_2("id") String id, @t_2("reason") int reason);

    @f_2("homes/isReject")
    d_2<String> isHomeRejected();

    @f_2("homes/checkFunction")
    d_2<String> checkHomeFunction();

    @f_2("crossingLogs/getCrossingLogs")
    d_2<String> getCrossingLogs(@t_2("id") String userId);

    @f_2("users/checkVersion")
    d_2<String> checkVersion();

    @f_2("crossings/registSettings")
    d_2<String> registCrossingSettings(@t_2("id") String userId, @t_2("crossing_alert_flag") int alertEnabled, @t_2("range") int range, @t_2("sex") String sex, @t_2("min_age") String minAge,
                                           @t_2("max_age") String maxAge, @t_2("min_height") String minHeight, @t_2("max_height") String maxHeight, @t_2("prof1") String prof1,
                                           @t_2("prof2") String prof2, @t_2("prof3") String prof3, @t_2("prof4") String prof4, @t_2("prof5") String prof5,
                                           @t_2("attachment") String attachment, @t_2("word") String word, @t_2("send_content_flag") int sendContentFlag, @t_2("send_content") String sendContent);

    @f_2("favorites/regist")
    d_2<String> registFavorite(@t_2("id") String userId, @t_2("target_user_id") int targetUserId);

    @f_2("inspects/inspectStartUp")
    d_2<String> inspectStartUp(@t_2("identification_id") String inspectId, @t_2("os_type") int osType, @t_2("app_cd") String appCd, @t_2("user_agent") String userAgent, @t_2("android_advertising_id") String androidAdvertisingId);

    @f_2("users/preLoginSucceed")
    d_2<String> preLoginSucceed(@t_2("mail_address") String mailAddress, @t_2("password") String password);

    @f_2("cities/getCities")
    d_2<String> getCities(@t_2("prefecture_cd") int prefectureCd);

    @f_2("articles/getHelpContents")
    d_2<String> getHelpContents(@t_2("id") String userId);

    @f_2("users/registSettings")
    d_2<String> registLocationSettings(@t_2("id") String userId, @t_2("location") int location);

    @f_2("users/getLoginUserData")
    d_2<String> getLoginUserData(@t_2("id") String userId, @t_2("open_flag") int openFlag);

    @f_2("favorites/getFavorites")
    d_2<String> getFavorites(@t_2("id") String userId);

    @f_2("users/getChatUserData")
    d_2<String> getChatUserData(@t_2("id") String userId, @t_2("target_user_id") int targetUserId, @t_2("type") int type);

    @f_2("favorites/remove")
    d_2<String> removeFavorite(@t_2("id") String userId, @t_2("target_user_id") int targetUserId);

    @f_2("users/getUserData")
    d_2<String> getUserData(@t_2("id") String userId, @t_2("target_user_id") int targetUserId, @t_2("type") int type, @t_2("board_id") String boardId);

    @f_2("secessions/getOptions")
    d_2<String> getSecessionOptions(@t_2("id") String userId);

    @f_2("inspects/inspectOtherTransition")
    d_2<String> inspectOtherTransition(@t_2("os_type") int osType);

    @f_2("articles/unAuthGetArticle")
    d_2<String> unAuthGetArticle(@t_2("language") String lang, @t_2("type") int type);

    @o_2("users/registProfile")
    @l_2
    d_2<String> registProfile(@q_2("id") c0_2 userId, @q_2("self_introduction") c0_2 selfIntroduction, @q_2("height") c0_2 height, @q_2("prof1") c0_2 prof1, @q_2("prof2") c0_2 prof2,
                                  @q_2("prof3") c0_2 prof3, @q_2("prof4") c0_2 prof4, @q_2("prof5") c0_2 prof5, @q_2("avatar") c0_2 avatar, @q_2 y_2.c_2 file1, @q_2 y_2.c_2 file2);

    @f_2("messages/getMessage")
    d_2<String> getMessage(@t_2("id") String userId, @t_2("message_id") long messageId, @t_2("type") int type, @t_2("offset") int offset);

    @f_2("messages/getMessageUserId")
    d_2<String> getMessageUserId(@t_2("id") String userId, @t_2("message_id") long messageId, @t_2("type") int type);

    @f_2("visitLogs/getVisitLogs")
    d_2<String> getVisitLogs(@t_2("id") String userId);

    @f_2("points/getActionPoint")
    d_2<String> getActionPoint(@t_2("id") String userId, @t_2("type") int serviceType);

    @f_2("points/usePoint")
    d_2<String> usePoint(@t_2("id") String userId, @t_2("type") int serviceType, @t_2("gold") int gold, @t_2("target_user_id") int targetUserId);

    @f_2("messages/deleteMessages")
    d_2<String> deleteMessages(@t_2("id") String userId, @t_2("message_id") long messageId, @t_2("type") int type);

    @f_2("users/userBlock")
    d_2<String> userBlock(@t_2("id") String userId, @t_2("target_user_id") int targetUserId);

    @f_2("users/activate")
    d_2<String> activate(@t_2("language") String userLanguage, @t_2("country") String userCountry, @t_2("os_type") int osType, @t_2("os_version") String osVersion,
                             @t_2("app_cd") String appCd, @t_2("identification_id") String inspectId, @t_2("user_agent") String userAgent, @t_2("android_advertising_id") String androidAdvertisingId);

    @f_2("users/thumbnailSearch")
    d_2<String> thumbnailSearch(@t_2("id") String userId, @t_2("gold") int gold, @t_2("order") int order, @t_2("sex") String sex, @t_2("min_age") String minAge, @t_2("max_age") String maxAge,
                                    @t_2("round") String round, @t_2("min_height") String minHeight, @t_2("max_height") String maxHeight, @t_2("prof1") String prof1, @t_2("prof2") String prof2,
                                    @t_2("prof3") String prof3, @t_2("prof4") String prof4, @t_2("prof5") String prof5, @t_2("attachment") String attachment, @t_2("word") String word,
                                    @t_2("latitude") String latitude, @t_2("longitude") String longitude, @t_2("offset") int offset);

    @f_2("inspects/inspectSelfTransition")
    d_2<String> inspectSelfTransition(@t_2("os_type") int osType, @t_2("identification_id") String inspectId, @t_2("app_cd") String appCd);

    @f_2("users/succeed")
    d_2<String> succeed(@t_2("id") String userId, @t_2("mail_address") String eMail, @t_2("password") String password);

    @f_2("messages/getUnreadCount")
    d_2<String> getUnreadCount(@t_2("id") String userId);

    @f_2("inspects/inspectNothing")
    d_2<String> inspectNothing(@t_2("type") int type);

    @f_2("homes/android")
    d_2<String> android(@t_2("version") String version, @t_2("app_cd") String appCd);

    @f_2("users/search")
    d_2<String> search(@t_2("id") String userId, @t_2("gold") int gold, @t_2("order") int order, @t_2("sex") String sex, @t_2("min_age") String minAge, @t_2("max_age") String maxAge,
                           @t_2("round") String round, @t_2("min_height") String minHeight, @t_2("max_height") String maxHeight, @t_2("prof1") String prof1, @t_2("prof2") String prof2,
                           @t_2("prof3") String prof3, @t_2("prof4") String prof4, @t_2("prof5") String prof5, @t_2("attachment") String attachment, @t_2("word") String word, @t_2("latitude") String latitude,
                           @t_2("longitude") String longitude, @t_2("search_latitude") String searchLatitude, @t_2("search_longitude") String searchLongitude);

    @f_2("settlements/getProductIds")
    d_2<String> getProductIds(@t_2("id") String userId);

    @o_2("users/init")
    @e_2
    d_2<String> initUser(@c_2("onetime_password") String onetimePassword, @c_2("latitude") String latitude, @c_2("longitude") String longitude, @c_2("language") String lang, @c_2("identification_id") String inspectId,
                             @c_2("version") String version, @c_2("user_agent") String userAgent, @c_2("app_cd") String appCd, @c_2("android_advertising_id") String adId, @c_2("os_version") String osVersion);

    @f_2("users/sendFreeUser")
    d_2<String> sendFreeUser(@t_2("id") String userId, @t_2("gold") int gold, @t_2("target_user_id") int targetUserId);

    @f_2("campaigns/getCampaignBanner")
    d_2<String> getCampaignBanner(@t_2("id") String userId);

    @l_2
    @o_2("messages/sendMessage")
    d_2<String> sendMessage(@q_2("id") c0_2 userId, @q_2("user_id") c0_2 userId2, @q_2("type") c0_2 type, @q_2("gold") c0_2 gold, @q_2("board_id") c0_2 boardId, @q_2("message") c0_2 messageBody, @q_2 y_2.c_2 file1, @q_2 y_2.c_2 file2);

    @f_2("crossings/changeFlag")
    d_2<String> changeFlag(@t_2("id") String userId, @t_2("crossing_flag") int crossingFlag);

    @f_2("inspects/inspectInit")
    d_2<String> inspectInit(@t_2("uid") String userId, @t_2("identification_id") String inspectId, @t_2("os_type") int osType, @t_2("app_cd") String appCd, @t_2("user_agent") String userAgent, @t_2("android_advertising_id") String androidAdvertisingId);

    @f_2("settlements/getInformalPaymentUrl")
    d_2<String> getInformalPaymentUrl(@t_2("id") String userId);

    @f_2("inquiries/sendInquiry")
    d_2<String> sendInquiry(@t_2("id") String userId, @t_2("content") String content);

    @o_2("settlements/androidConsumable")
    @e_2
    d_2<String> verifyAndroidPurchase(@c_2("id") String id, @c_2("original_json") String originalJson, @c_2("signature") String signature);

    @f_2("users/registSettings")
    d_2<String> registSettings(@t_2("id") String userId, @t_2("coord") int coord, @t_2("random") int random, @t_2("navi") int navi, @t_2("alert") int alert);

    @f_2("users/registMailAddress")
    d_2<String> registMailAddress(@t_2("id") String userId, @t_2("mail_address") String eMail, @t_2("password") String password);

    @f_2("articles/checkInformations")
    d_2<String> checkInformations(@t_2("id") String userId);

    @f_2("users/provisionalSearch")
    d_2<String> provisionalSearch(@t_2("id") String userId, @t_2("user") int user, @t_2("latitude") String latitude, @t_2("longitude") String longitude, @t_2("offset") int offset);

    @f_2("users/registProfileOpenCds")
    d_2<String> registProfileOpenCds(@t_2("id") String userId, @t_2("profile_open_cd") int profileOpenCd, @t_2("nick_name") String nickName, @t_2("area") String area, @t_2("age") String age,
                                     @t_2("height") String height, @t_2("prof1") String prof1, @t_2("prof2") String prof2, @t_2("prof3") String prof3, @t_2("prof4") String prof4,
                                     @t_2("prof5") String prof5, @t_2("picture") String picture, @t_2("movie") String movie);

    @f_2("users/checkCity")
    d_2<String> checkCity(@t_2("address") String address);

    @f_2("messages/getAllMessages")
    d_2<String> getAllMessages(@t_2("id") String userId, @t_2("reload") int reload);

    @f_2("inspects/inspectImageList")
    d_2<String> inspectImageList();

    @f_2("messages/getThreadCounts")
    d_2<String> getThreadCounts(@t_2("id") String userId, @t_2("message_id") long messageId, @t_2("type") int type);

    @f_2("users/registNotification")
    d_2<String> registNotification(@t_2("id") String userId, @t_2("notification_id") String notificationId);

    @f_2("users/regist")
    d_2<String> regist(@t_2("id") String userId, @t_2("nick_name") String nickName, @t_2("address") String address, @t_2("country") String country, @t_2("birth_day") String birthDay, @t_2("latitude") String latitude, @t_2("longitude") String longitude);

    @f_2("points/getActionPoint")
    d_2<String> getActionPointWithTarget(@t_2("id") String userId, @t_2("type") int serviceType, @t_2("target_user_id") int targetUserId);


    @o_2("users/registAll")
    @e_2
    d_2<String> registAllInfo(@c_2("id") String userId, @c_2("sex") int sex, @c_2("identification_id") String inspectId, @c_2("nick_name") String nickName, @c_2("age") String age,
                                  @c_2("address") String address, @c_2("country") String country, @c_2("latitude") String latitude, @c_2("longitude") String longitude, @c_2("invitation_code") String invitationCode, @c_2("os_version") String osVersion);

    @f_2("users/sendWarning")
    d_2<String> sendWarning(@t_2("id") String userId, @t_2("target_user_id") int targetUserId);
}
