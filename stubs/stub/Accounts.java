// Stand-in for the app's backend server (not the real one): start-up checks, sign-up, log-in,
// take-over, profile and settings, withdrawal, articles and cities.
package stub;

import stub.State.Device;
import stub.State.User;
import stub.StubServer.Handler;
import stub.StubServer.Req;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Accounts {
    static final String NO_USER = "ログイン情報を確認できません。アプリを再起動してください。";

    private final State st;

    Accounts(State st) {
        this.st = st;
    }

    void register(Map<String, Handler> r) {
        r.put("inspects/inspectStartUp", this::inspectStartUp);
        r.put("inspects/inspectInit", this::inspectInit);
        r.put("inspects/inspectImageList", this::inspectImageList);
        r.put("inspects/inspectNothing", this::inspectNothing);
        r.put("inspects/inspectOtherTransition", q -> linkedApps(2));
        r.put("inspects/inspectSelfTransition", q -> linkedApps(3));
        r.put("homes/android", q -> State.row("SUCCESS", "0"));
        r.put("homes/checkFunction", q -> State.row("SUCCESS", "0", "0"));
        r.put("homes/isReject", q -> State.row("SUCCESS", st.homeReject ? "1" : "0"));
        r.put("users/checkVersion", this::checkVersion);
        r.put("users/activate", this::activate);
        r.put("users/init", this::init);
        r.put("users/registAll", this::registAll);
        r.put("users/regist", this::regist);
        r.put("users/checkCity", this::checkCity);
        r.put("cities/getCities", this::getCities);
        r.put("articles/unAuthGetArticle", this::unAuthGetArticle);
        r.put("articles/getHelpContents", this::getHelpContents);
        r.put("tutorials", q -> new String(State.resource("tutorial.html"), StandardCharsets.UTF_8));
        r.put("users/preLoginSucceed", this::preLoginSucceed);
        r.put("users/succeed", this::succeed);
        r.put("users/registMailAddress", this::registMailAddress);
        r.put("users/getLoginUserData", this::getLoginUserData);
        r.put("users/registProfile", this::registProfile);
        r.put("users/registProfileOpenCds", this::registProfileOpenCds);
        r.put("users/registSettings", this::registSettings);
        r.put("users/registNotification", this::registNotification);
        r.put("crossings/registSettings", this::registCrossingSettings);
        r.put("crossings/changeFlag", this::changeFlag);
        r.put("secessions/getOptions", this::getSecessionOptions);
        r.put("secessions/execute", this::executeSecession);
        r.put("inquiries/sendInquiry", this::sendInquiry);
    }

    // ---- start-up -------------------------------------------------------------------------------

    private String inspectStartUp(Req q) {
        return State.row("SUCCESS", st.device(q.str("identification_id")).inspectType);
    }

    private String inspectInit(Req q) {
        Device d = st.device(q.str("identification_id"));
        String uid = q.str("uid");
        d.lastInspectUid = uid;
        if (st.userByUid(uid) != null) d.uid = uid;
        return State.row("SUCCESS", d.inspectType);
    }

    private String inspectImageList(Req q) {
        List<String> rows = new ArrayList<>();
        for (int i = 1; st.files.containsKey("inspect" + i + ".png"); i++) rows.add(State.row(st.fileUrl("inspect" + i + ".png")));
        return String.join("\n", rows);
    }

    private String inspectNothing(Req q) {
        return q.i("type", 0) == 1
                ? State.row("SUCCESS", "提携アプリを確認しました。アプリを終了します。")
                : State.row("SUCCESS", "現在この端末ではご利用いただけません。");
    }

    private String linkedApps(int type) {
        List<String> rows = new ArrayList<>();
        for (String[] app : st.linkedApps.getOrDefault(type, List.of())) rows.add(State.row((Object[]) app));
        return String.join("\n", rows);
    }

    private String checkVersion(Req q) {
        if (st.forcedMessage == null) return "SUCCESS";
        return st.forcedUrl == null || st.forcedUrl.isEmpty()
                ? State.row("SUCCESS", st.forcedMessage)
                : State.row("SUCCESS", st.forcedMessage, st.forcedUrl);
    }

    // ---- sign-up and log-in ---------------------------------------------------------------------

    private String activate(Req q) {
        Device d = st.device(q.str("identification_id"));
        User known = d.uid == null ? null : st.userByUid(d.uid);
        if (known != null) {
            return State.row("SUCCESS", "PREVIOUS_ID", known.uid, known.registered ? "1" : "0");
        }
        User u = st.newUser(q.now);
        u.country = q.s("country") == null ? "JP" : q.s("country");
        d.uid = u.uid;
        return State.row("SUCCESS", u.uid);
    }

    /** Finds the user by the uid this device last sent to inspects/inspectInit (onetime_password is not decoded). */
    private String init(Req q) {
        Device d = st.device(q.str("identification_id"));
        User u = d.lastInspectUid == null ? null : st.userByUid(d.lastInspectUid);
        if (u == null) return "MISSING";
        d.uid = u.uid;
        String key = st.newKey(u);
        u.lastLogin = q.now;
        st.sentLocation(u, q.str("latitude"), q.str("longitude"), q.now);
        return State.row("SUCCESS", key, u.id);
    }

    /** Sign-up from UserRegistActivity: `id` is the raw uid (a one-time key is accepted too). */
    private String registAll(Req q) {
        User u = st.userByUid(q.str("id"));
        if (u == null) u = st.byKey(q.str("id"));
        if (u == null) return State.fail(NO_USER);
        if (u.registered) return State.fail("既に登録済みです。");
        String nick = q.str("nick_name").trim();
        String ageText = q.str("age").trim();
        String address = q.str("address").trim();
        String error = checkNick(nick);
        if (error != null) return State.fail(error);
        if (!ageText.matches("\\d{1,3}")) return State.fail("年齢を正しく入力してください。");
        int age = Integer.parseInt(ageText);
        if (age < 18) return State.fail("18歳未満の方はご登録いただけません。");
        if (age > 120) return State.fail("年齢を正しく入力してください。");
        if (address.isEmpty()) return State.fail("住所を選択してください。");
        u.sex = q.i("sex", 0) == 1 ? 1 : 0;
        u.nickname = nick;
        u.birthDay = State.birthDayForAge(age);
        setAddress(u, address, q);
        u.crossingFlag = true;
        st.device(q.str("identification_id")).uid = u.uid;
        boolean bonus = !u.bonusGiven;
        st.finishSignUp(u, q.now);
        st.sentLocation(u, q.str("latitude"), q.str("longitude"), q.now);
        // The app shows a second field as its sign-up notice.
        return bonus ? State.row("SUCCESS", "登録特典として" + State.SIGNUP_POINTS + "ポイントをプレゼントしました。") : "SUCCESS";
    }

    /** Basic profile (also how a provisional or withdrawn user signs up again). */
    private String regist(Req q) {
        User u = st.byKey(q.str("id"));
        if (u == null) return State.fail(NO_USER);
        String nick = q.str("nick_name").trim();
        String address = q.str("address").trim();
        String day = State.normalizeDay(q.str("birth_day"));
        String error = checkNick(nick);
        if (error != null) return State.fail(error);
        if (day == null) return State.fail("生年月日を正しく入力してください。");
        if (address.isEmpty()) return State.fail("住所を選択してください。");
        String old = u.birthDay;
        u.birthDay = day;
        int age = State.age(u);
        if (age < 18 || age > 120) {
            u.birthDay = old;
            return State.fail(age < 18 ? "18歳未満の方はご登録いただけません。" : "生年月日を正しく入力してください。");
        }
        u.nickname = nick;
        setAddress(u, address, q);
        st.finishSignUp(u, q.now);
        st.sentLocation(u, q.str("latitude"), q.str("longitude"), q.now);
        return "SUCCESS";
    }

    private static String checkNick(String nick) {
        if (nick.isEmpty()) return "ニックネームを入力してください。";
        if (nick.length() > 20) return "ニックネームは20文字以内で入力してください。";
        return null;
    }

    private void setAddress(User u, String address, Req q) {
        u.address = address;
        if (q.s("country") != null) u.country = q.s("country");
        if (u.country.isEmpty()) u.country = "JP";
        double lat = State.dbl(q.str("latitude")), lng = State.dbl(q.str("longitude"));
        u.profLat = lat;
        u.profLng = lng;
    }

    private String checkCity(Req q) {
        String[] parts = q.str("address").split(",\\s*");
        if (parts.length >= 3 && !parts[2].trim().isEmpty()) {
            for (String[] p : st.prefectures.values()) {
                if (parts[1].trim().equals(p[0])) return "SUCCESS";
            }
        }
        return State.fail("住所を確認できませんでした。");
    }

    private String getCities(Req q) {
        String[] p = st.prefectures.get(q.i("prefecture_cd", 0));
        if (p == null) return State.fail("都道府県が正しくありません。");
        List<String> rows = new ArrayList<>();
        for (String city : p[3].split(",")) rows.add(State.row(city.trim()));
        return String.join("\n", rows);
    }

    private String unAuthGetArticle(Req q) {
        String[] names = {"terms", "privacy", "law"};
        int type = q.i("type", -1);
        if (type < 0 || type >= names.length) return State.fail("記事が見つかりません。");
        return State.row("SUCCESS", st.texts.getOrDefault(names[type], ""));
    }

    private String getHelpContents(Req q) {
        if (st.byKey(q.str("id")) == null) return State.fail(NO_USER);
        return State.row("SUCCESS", st.texts.getOrDefault("help", ""));
    }

    // ---- take-over ------------------------------------------------------------------------------

    private String takeOver(String mail, String password) {
        if (mail.isEmpty() || password.isEmpty()) return State.fail("メールアドレスとパスワードを入力してください。");
        for (User u : st.users.values()) {
            if (!u.mail.isEmpty() && u.mail.equalsIgnoreCase(mail) && u.password.equals(password)) {
                String key = st.newKey(u);
                return State.row("SUCCESS", u.uid, key, u.registered ? "1" : "0");
            }
        }
        return State.fail("メールアドレスまたはパスワードが違います。");
    }

    private String preLoginSucceed(Req q) {
        return takeOver(q.str("mail_address").trim(), q.str("password"));
    }

    private String succeed(Req q) {
        if (st.byKey(q.str("id")) == null) return State.fail(NO_USER);
        return takeOver(q.str("mail_address").trim(), q.str("password"));
    }

    private String registMailAddress(Req q) {
        User u = st.byKey(q.str("id"));
        if (u == null) return State.fail(NO_USER);
        String mail = q.str("mail_address").trim();
        String password = q.str("password");
        if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return State.fail("メールアドレスを正しく入力してください。");
        if (password.length() < 4 || password.length() > 32 || password.matches(".*\\s.*")) {
            return State.fail("パスワードは空白なしの4〜32文字で入力してください。");
        }
        for (User o : st.users.values()) {
            if (o != u && o.mail.equalsIgnoreCase(mail)) return State.fail("このメールアドレスは既に使われています。");
        }
        u.mail = mail;
        u.password = password;
        return "SUCCESS";
    }

    // ---- own profile and settings ---------------------------------------------------------------

    private String getLoginUserData(Req q) {
        User u = st.byKey(q.str("id"));
        if (u == null) return State.fail(NO_USER);
        return State.row("SUCCESS", u.nickname, u.sex, u.address, u.country,
                u.birthDay.isEmpty() ? "" : String.valueOf(State.age(u)),
                u.birthDay.isEmpty() ? "0000-00-00" : u.birthDay,
                u.mail, u.password, u.intro.isEmpty() ? " " : u.intro, u.height,
                u.params[0], u.params[1], u.params[2], u.params[3],
                u.image, u.video, u.points, u.id, u.openLocation);
    }

    private String registProfile(Req q) {
        User u = st.byKey(q.str("id"));
        if (u == null) return State.fail(NO_USER);
        String intro = StubServer.decode(q.str("self_introduction"));
        if (intro.length() > 1000) return State.fail("自己紹介は1000文字以内で入力してください。");
        int height = q.i("height", u.height);
        if (height < 0 || height > 250) return State.fail("身長を正しく入力してください。");
        u.intro = intro.replace("\t", " ");
        u.height = height;
        for (int i = 0; i < 4; i++) u.params[i] = Math.max(0, q.i("prof" + (i + 1), u.params[i]));
        StubServer.Upload picture = q.files.get("picture"), movie = q.files.get("movie");
        if (picture != null) u.image = st.storeFile(picture);
        if (movie != null) {
            u.video = st.storeFile(movie);
            u.videoStill = st.videoThumbnail();
        }
        return "SUCCESS";
    }

    private String registProfileOpenCds(Req q) {
        User u = st.byKey(q.str("id"));
        if (u == null) return State.fail(NO_USER);
        u.profileOpenCd = q.i("profile_open_cd", 0);
        for (String f : new String[]{"nick_name", "area", "age", "height", "prof1", "prof2", "prof3", "prof4", "prof5", "picture", "movie"}) {
            u.openCds.put(f, q.s(f) == null ? "0" : q.s(f).trim());
        }
        return "SUCCESS";
    }

    /** users/registSettings carries either `location` (open location) or coord/random/navi/alert. */
    private String registSettings(Req q) {
        User u = st.byKey(q.str("id"));
        if (u == null) return State.fail(NO_USER);
        if (q.p.containsKey("location")) {
            u.openLocation = q.i("location", u.openLocation) == 0 ? 0 : 1;
        } else {
            u.lockLocation = q.i("coord", u.lockLocation) == 0 ? 0 : 1;
            u.random = q.i("random", u.random);
            u.navi = q.i("navi", u.navi);
            u.alert = q.i("alert", u.alert);
        }
        return "SUCCESS";
    }

    private String registNotification(Req q) {
        User u = st.byKey(q.str("id"));
        if (u == null) return State.fail(NO_USER);
        u.notificationId = q.str("notification_id");
        return "SUCCESS";
    }

    private String registCrossingSettings(Req q) {
        User u = st.byKey(q.str("id"));
        if (u == null) return State.fail(NO_USER);
        u.crossAlert = q.i("crossing_alert_flag", u.crossAlert);
        u.crossRange = Math.max(0, q.i("range", 0));
        u.crossFilter = filter(q);
        u.sendContentFlag = q.i("send_content_flag", 0);
        u.sendContent = q.str("send_content").replace("\t", " ");
        return "SUCCESS";
    }

    private String changeFlag(Req q) {
        User u = st.byKey(q.str("id"));
        if (u == null) return State.fail(NO_USER);
        u.crossingFlag = q.i("crossing_flag", 0) != 0;
        return "SUCCESS";
    }

    /** Search or crossing conditions from a request (absent or empty = no condition). */
    static State.Filter filter(Req q) {
        State.Filter f = new State.Filter();
        f.sex = q.s("sex");
        f.minAge = q.s("min_age");
        f.maxAge = q.s("max_age");
        f.minHeight = q.s("min_height");
        f.maxHeight = q.s("max_height");
        for (int i = 0; i < 4; i++) f.prof[i] = q.s("prof" + (i + 1));
        f.attachment = q.s("attachment");
        f.word = q.s("word") == null ? null : q.s("word").trim();
        if (f.word != null && f.word.isEmpty()) f.word = null;
        return f;
    }

    // ---- withdrawal and inquiries ---------------------------------------------------------------

    private String getSecessionOptions(Req q) {
        if (st.byKey(q.str("id")) == null) return State.fail(NO_USER);
        List<String> rows = new ArrayList<>();
        for (String[] r : State.SECESSION_REASONS) rows.add(State.row(r[0], r[1]));
        return String.join("\n", rows);
    }

    private String executeSecession(Req q) {
        User u = st.byKey(q.str("id"));
        if (u == null) return State.fail(NO_USER);
        if (u.withdrawn) return State.fail("既に退会済みです。");
        int reason = q.i("reason", 0);
        boolean known = false;
        for (String[] r : State.SECESSION_REASONS) known |= r[0].equals(String.valueOf(reason));
        if (!known) return State.fail("退会理由を選択してください。");
        u.withdrawn = true;
        u.registered = false;
        u.secessionReason = reason;
        return "SUCCESS";
    }

    private String sendInquiry(Req q) {
        User u = st.byKey(q.str("id"));
        if (u == null) return State.fail(NO_USER);
        String content = q.str("content").trim();
        if (content.isEmpty()) return State.fail("お問い合わせ内容を入力してください。");
        st.inquiries.add(new String[]{String.valueOf(u.id), content, State.time(q.now)});
        st.sendSystem(u, "お問い合わせを受け付けました。担当者より順次ご連絡いたします。", q.now);
        return "SUCCESS";
    }
}
