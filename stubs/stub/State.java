// Stand-in for the app's backend server (not the real one): the in-memory model (devices, users,
// messages, points, purchases), the data files it loads, and the few setup methods tests call.
package stub;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class State {

    /** Points a user gets once, on finishing sign-up (users/registAll or users/regist). */
    static final int SIGNUP_POINTS = 100;
    /** users/search and users/thumbnailSearch `round` (area index) -> max distance in km; a higher index = no limit. */
    static final double[] SEARCH_ROUND_KM = {5, 10, 30, 50, 100, 300};
    /** crossings/registSettings `range` (index) -> crossing distance in km; a higher index uses the last. */
    static final double[] CROSSING_RANGE_KM = {1, 3, 5, 10, 30};
    /** A crossing needs the other user's last sent location to be this recent. */
    static final long CROSSING_WINDOW_MS = 24L * 3600 * 1000;
    static final String[][] PRODUCTS = {{"gksan00750", "75"}, {"gksan01500", "150"}, {"gksan03400", "340"},
            {"gksan06600", "660"}, {"gksan11000", "1100"}, {"gksan20000", "2000"}};
    static final String[][] SECESSION_REASONS = {{"1", "良い相手が見つかった"}, {"2", "料金が高い"},
            {"3", "使い方がわからない"}, {"4", "その他"}};
    static final String SYSTEM_NAME = "運営事務局";

    /** One user. Tests read it through the getters; the stub changes it only under the State lock. */
    public static class User {
        final int id;
        final String uid;
        volatile String key = "";
        volatile int points;
        int sex;
        String nickname = "", birthDay = "", address = "", country = "", intro = "";
        double profLat, profLng;       // registered location (0,0 = none)
        double curLat, curLng;         // last location sent with users/init or users/registAll
        long locTime;
        int height;
        final int[] params = new int[4];
        String image = "", video = "", videoStill = "";   // videoStill: a still of the profile video
        String mail = "", password = "";
        boolean registered, withdrawn, bonusGiven, purchased;
        String news = "";   // the news that articles/getAndroidInformations shows, "" = none
        int secessionReason;
        boolean crossingFlag = true;
        int openLocation = 1, lockLocation, random, navi = 1, alert = 1;
        int crossAlert = 1, crossRange, sendContentFlag;
        String sendContent = "";
        Filter crossFilter = new Filter();
        int profileOpenCd;
        final Map<String, String> openCds = new HashMap<>();
        long createdAt, registeredAt, lastLogin;
        String notificationId = "", banner = "";
        final LinkedHashMap<Integer, Long> favorites = new LinkedHashMap<>();
        final LinkedHashMap<Integer, Long> visitors = new LinkedHashMap<>();
        final LinkedHashMap<Integer, Long> crossings = new LinkedHashMap<>();
        final Set<Integer> blocks = new HashSet<>();
        final Set<Integer> limits = new HashSet<>();      // users this user made free to message them
        final Set<String> unlocked = new HashSet<>();     // "type:target" paid views (6 image, 7 video, "profile")

        User(int id, String uid) {
            this.id = id;
            this.uid = uid;
        }

        public int getSex() { return sex; }
        /** Age from the stored birth day, -1 before sign-up. */
        public int getAge() { return birthDay.isEmpty() ? -1 : State.age(this); }
        public String getAddress() { return address; }
        public String getCountry() { return country; }
        /** The registered location (0 when none). */
        public double getLatitude() { return profLat; }
        public double getLongitude() { return profLng; }
        public boolean isRegistered() { return registered; }

        public int getId() { return id; }
        public String getUid() { return uid; }
        /** The newest one-time key handed out, "" before the first. */
        public String getKey() { return key; }
        public int getPoints() { return points; }
        public String getNickname() { return nickname; }
        public boolean isCrossingOn() { return crossingFlag; }
        public boolean isWithdrawn() { return withdrawn; }
        /** The push token last sent with users/registNotification, "" before. */
        public String getNotificationId() { return notificationId; }
        public boolean hasBlocked(int userId) { return blocks.contains(userId); }
    }

    static class Device {
        String uid;             // the user this device was given or last started as
        String lastInspectUid;  // the uid it last sent to inspects/inspectInit
        int inspectType;
    }

    /** Search / crossing conditions as the app sends them (null = no condition). */
    static class Filter {
        String sex, minAge, maxAge, minHeight, maxHeight, attachment, word;
        final String[] prof = new String[4];
    }

    static class Chat {
        final long id;
        final int a, b;
        final long createdAt;
        final List<Msg> msgs = new ArrayList<>();
        final Map<Integer, Long> clearedUpTo = new HashMap<>();   // per user: messages hidden by deleteMessages

        Chat(long id, int a, int b, long now) {
            this.id = id;
            this.a = a;
            this.b = b;
            this.createdAt = now;
        }

        int partner(int me) { return me == a ? b : a; }
    }

    static class Msg {
        long id;
        int from;
        String text = "", image = "", video = "", videoThumb = "";
        long time;
        boolean read, link;   // link: the app opens the point screen when the text is tapped
    }

    static class SysMsg {
        long id;
        int to;
        String text;
        long time;
        boolean read;
    }

    final SecureRandom random = new SecureRandom();
    final String base;
    final Map<String, Device> devices = new HashMap<>();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, User> byKey = new HashMap<>();
    final Map<Long, Chat> chats = new LinkedHashMap<>();
    final Map<Long, SysMsg> sysMsgs = new LinkedHashMap<>();
    final Map<Integer, Integer> costs = new HashMap<>(Map.of(1, 10, 6, 5, 7, 10, 9, 5, 14, 30));
    final Map<String, String> paid = new HashMap<>();      // purchase token -> product id
    final Set<String> consumed = new HashSet<>();
    final List<String[]> reports = new ArrayList<>();      // reporter id, target id, time
    final List<String[]> inquiries = new ArrayList<>();    // user id, content, time
    final Map<Integer, String[]> prefectures = new LinkedHashMap<>();  // code -> name, lat, lng, cities
    final Map<String, String> texts = new HashMap<>();
    /** Uploaded and generated files served by GET /files/name (read without the lock). */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    int nextUserId = 1001;
    long nextId = 5001, nextMsgId = 1, nextFile = 1;
    boolean homeReject;
    /** inspects/inspectOtherTransition (2) and inspectSelfTransition (3) rows: package, message[, url]. */
    final Map<Integer, List<String[]>> linkedApps = new HashMap<>(Map.of(
            2, List.<String[]>of(new String[]{"example.partner.app", "ご利用には提携アプリのインストールが必要です。"}),
            3, List.<String[]>of(new String[]{"example.partner.app", "最新のアプリをインストールしてください。"})));
    int profileViewCost;   // points for opening a profile not opened before (0 = free)
    String forcedMessage, forcedUrl;

    State(String base) {
        this.base = base;
        for (String line : lines("cities.txt")) {
            String[] f = line.split("\t");
            if (f.length >= 5) prefectures.put(Integer.parseInt(f[0]), new String[]{f[1], f[2], f[3], f[4]});
        }
        for (String name : new String[]{"terms", "privacy", "law", "help"}) {
            texts.put(name, String.join("\n", lines(name + ".txt")).trim());
        }
        byte[] page = resource("payment.html");
        if (page != null) files.put("payment.html", page);
        int[][] colors = {{0xd8e8f0, 0x5a8fb0}, {0xf0e0d0, 0xc07840}, {0xe0f0d8, 0x60a050}, {0xe8d8f0, 0x8060b0}};
        for (int i = 0; i < colors.length; i++) files.put("inspect" + (i + 1) + ".png", png(colors[i][0], colors[i][1]));
    }

    // ---- test-facing setup and lookups --------------------------------------------------------

    /** inspects/inspectStartUp and inspects/inspectInit answer this number for the device (default 0). */
    public synchronized void setInspectType(String identificationId, int type) {
        device(identificationId).inspectType = type;
    }

    /** The apps a device of inspect type 2 or 3 is pointed at, each row package, message[, url]. */
    public synchronized void setLinkedApps(int type, String[]... rows) {
        linkedApps.put(type, List.of(rows));
    }

    /** users/checkVersion asks for a forced update with this message (and url, may be null); null message = none. */
    public synchronized void setForcedUpdate(String message, String url) {
        forcedMessage = message;
        forcedUrl = url;
    }

    /** homes/isReject answers "1" when set (the app then uses the web payment page). */
    public synchronized void setHomeReject(boolean reject) {
        homeReject = reject;
    }

    public synchronized void setPoints(int userId, int points) {
        User u = users.get(userId);
        if (u != null) u.points = points;
    }

    /** Marks a purchase token as paid for a product; settlements/androidConsumable then grants it once. */
    public synchronized void markPaid(String purchaseToken, String productId) {
        paid.put(purchaseToken, productId);
    }

    public synchronized void setBanner(int userId, String url) {
        User u = users.get(userId);
        if (u != null) u.banner = url == null ? "" : url;
    }

    /** News for the user (articles/checkInformations then answers 1); null or "" = none. */
    public synchronized void setNews(int userId, String news) {
        User u = users.get(userId);
        if (u != null) u.news = news == null ? "" : news;
    }

    /**
     * Points that opening another user's profile costs the first time (users/getUserData, which
     * answers GERROR when they are short); 0, the default, makes profiles free.
     */
    public synchronized void setProfileViewCost(int points) {
        profileViewCost = points;
    }

    /** A notice from the operator to one user (a system message, type 3). */
    public synchronized void sendSystemMessage(int userId, String text) {
        User u = users.get(userId);
        if (u != null) sendSystem(u, text, System.currentTimeMillis());
    }

    /** A message in the thread of two users that the app shows as a link to the point screen. */
    public synchronized void postLink(int fromId, int toId, String text) {
        post(users.get(fromId), users.get(toId), text, "", "", System.currentTimeMillis()).link = true;
    }

    /** The texts of the thread between two users, oldest first (image / video messages as "[image]" / "[video]" after the text). */
    public synchronized List<String> thread(int a, int b) {
        List<String> out = new ArrayList<>();
        Chat c = chatOf(a, b, false, 0);
        if (c == null) return out;
        for (Msg m : c.msgs) {
            out.add(m.text + (m.image.isEmpty() ? "" : "[image]") + (m.video.isEmpty() ? "" : "[video]"));
        }
        return out;
    }

    /** The newest message of the thread between two users: {sender id, text, image url, video url, read}. */
    public synchronized String[] lastMessage(int a, int b) {
        Chat c = chatOf(a, b, false, 0);
        if (c == null || c.msgs.isEmpty()) return null;
        Msg m = c.msgs.get(c.msgs.size() - 1);
        return new String[]{String.valueOf(m.from), m.text, m.image, m.video, String.valueOf(m.read)};
    }

    /** The bytes served at a url of GET /files/..., or null. */
    public byte[] file(String url) {
        return url.startsWith(base + "files/") ? files.get(url.substring(base.length() + 6)) : null;
    }

    /** True when user a keeps b among favorites. */
    public synchronized boolean isFavorite(int a, int b) {
        return users.get(a).favorites.containsKey(b);
    }

    /** True when user a blocked b. */
    public synchronized boolean isBlocked(int a, int b) {
        return users.get(a).blocks.contains(b);
    }

    /** True when user a made messages from b free (users/sendFreeUser). */
    public synchronized boolean isFreeFor(int a, int b) {
        return users.get(a).limits.contains(b);
    }

    /** Who viewed the user's profile, newest first. */
    public synchronized List<Integer> visitors(int userId) {
        List<Integer> out = new ArrayList<>(users.get(userId).visitors.keySet());
        java.util.Collections.reverse(out);
        return out;
    }

    /** Reports made: {reporter id, target id, time}. */
    public synchronized List<String[]> reports() {
        return new ArrayList<>(reports);
    }

    /** The inquiries users sent, oldest first: user id and text. */
    public synchronized List<String[]> inquiries() {
        List<String[]> all = new ArrayList<>();
        for (String[] inquiry : inquiries) all.add(new String[]{inquiry[0], inquiry[1]});
        return all;
    }

    public synchronized User userById(int userId) {
        return users.get(userId);
    }

    public synchronized User userByUid(String uid) {
        for (User u : users.values()) if (u.uid.equals(uid)) return u;
        return null;
    }

    // ---- model helpers (called under the lock) ------------------------------------------------

    Device device(String identificationId) {
        return devices.computeIfAbsent(identificationId == null ? "" : identificationId, k -> new Device());
    }

    User newUser(long now) {
        User u = new User(nextUserId++, token(16, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"));
        u.createdAt = u.lastLogin = now;
        users.put(u.id, u);
        return u;
    }

    String newKey(User u) {
        String key = token(32, "0123456789abcdef");
        u.key = key;
        byKey.put(key, u);
        return key;
    }

    User byKey(String key) {
        return key == null ? null : byKey.get(key);
    }

    String token(int length, String chars) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    String fileUrl(String name) {
        return base + "files/" + name;
    }

    String storeFile(StubServer.Upload up) {
        String name = up.filename == null ? "" : up.filename.replaceAll("[^A-Za-z0-9._-]", "");
        if (name.isEmpty()) name = "file";
        name = "f" + (nextFile++) + "_" + name;
        files.put(name, up.data);
        return fileUrl(name);
    }

    /** A still for an uploaded video: the stub can't decode video, so it stores a plain picture beside it. */
    String videoThumbnail() {
        String name = "thumb" + (nextFile++) + ".png";
        files.put(name, png(0x202020, 0xe0e0e0));
        return fileUrl(name);
    }

    /** Visible in searches and lists: registered, not withdrawn, no block either way, not the viewer. */
    boolean listable(User viewer, User o) {
        return o != null && o != viewer && o.registered && !o.withdrawn
                && !viewer.blocks.contains(o.id) && !o.blocks.contains(viewer.id);
    }

    /**
     * Profile open settings, as the viewer sees the owner's fields: with profile_open_cd 2, a field
     * whose open code is "1" is hidden, and one of "2" is shown only to those who exchanged messages
     * with the owner (a message from each in their thread).
     */
    boolean open(User viewer, User o, String field) {
        String code = o.openCds.getOrDefault(field, "0");
        return o.profileOpenCd != 2 || "0".equals(code) || "2".equals(code) && exchanged(viewer, o);
    }

    private boolean exchanged(User viewer, User o) {
        Chat c = chatOf(viewer.id, o.id, false, 0);
        boolean sent = false, received = false;
        for (Msg m : c == null ? List.<Msg>of() : c.msgs) {
            sent |= m.from == viewer.id;
            received |= m.from == o.id;
        }
        return sent && received;
    }

    String nick(User v, User o) { return open(v, o, "nick_name") ? o.nickname : ""; }
    String location(User v, User o) { return open(v, o, "area") ? o.address.replace(", ", " ").trim() : ""; }
    String region(User v, User o) {
        if (!open(v, o, "area")) return "";
        String[] parts = o.address.split(",\\s*");
        return parts.length > 1 ? parts[1] : o.address;
    }
    String ageText(User v, User o) { return open(v, o, "age") && !o.birthDay.isEmpty() ? String.valueOf(age(o)) : ""; }
    String ageYears(User v, User o) { String a = ageText(v, o); return a.isEmpty() ? "" : a + "歳"; }
    String height(User v, User o) { return open(v, o, "height") && o.height > 0 ? String.valueOf(o.height) : ""; }
    String param(User v, User o, int i) { return open(v, o, "prof" + (i + 1)) ? String.valueOf(o.params[i]) : ""; }
    String image(User v, User o) { return open(v, o, "picture") ? o.image : ""; }
    String video(User v, User o) { return open(v, o, "movie") ? o.video : ""; }
    String videoStill(User v, User o) { return open(v, o, "movie") ? o.videoStill : ""; }
    String birthDay(User v, User o) { return open(v, o, "age") ? o.birthDay : ""; }

    boolean isNew(User o, long now) {
        return o.registeredAt > 0 && now - o.registeredAt < 3L * 24 * 3600 * 1000;
    }

    boolean matches(Filter f, User o) {
        if (f.sex != null && !f.sex.equals(String.valueOf(o.sex))) return false;
        int age = o.birthDay.isEmpty() ? -1 : age(o);
        if (f.minAge != null && (age < 0 || age < num(f.minAge))) return false;
        if (f.maxAge != null && (age < 0 || age > num(f.maxAge))) return false;
        if (f.minHeight != null && (o.height <= 0 || o.height < num(f.minHeight))) return false;
        if (f.maxHeight != null && (o.height <= 0 || o.height > num(f.maxHeight))) return false;
        for (int i = 0; i < 4; i++) {
            // The app sends the option's place in its list without the "not set" entry, code - 1.
            if (f.prof[i] != null && num(f.prof[i]) + 1 != o.params[i]) return false;
        }
        if ("0".equals(f.attachment) && o.image.isEmpty()) return false;
        if ("1".equals(f.attachment) && o.video.isEmpty()) return false;
        if (f.word != null && !o.nickname.contains(f.word) && !o.intro.contains(f.word)) return false;
        return true;
    }

    /** Where the user is: last sent location, else registered location, else the prefecture's. */
    double[] loc(User u) {
        if (u.curLat != 0 || u.curLng != 0) return new double[]{u.curLat, u.curLng};
        if (u.profLat != 0 || u.profLng != 0) return new double[]{u.profLat, u.profLng};
        return prefectureLoc(u.address);
    }

    double[] prefectureLoc(String address) {
        for (String[] p : prefectures.values()) {
            if (address != null && address.contains(p[0])) {
                return new double[]{Double.parseDouble(p[1]), Double.parseDouble(p[2])};
            }
        }
        return null;
    }

    static double km(double[] p, double[] q) {
        if (p == null || q == null) return -1;
        double la1 = Math.toRadians(p[0]), la2 = Math.toRadians(q[0]);
        double dla = la2 - la1, dlo = Math.toRadians(q[1] - p[1]);
        double h = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** A location sent with users/init or users/registAll; records crossings with users near it. */
    void sentLocation(User u, String lat, String lng, long now) {
        double la = dbl(lat), lo = dbl(lng);
        if (la == 0 && lo == 0) return;
        if (u.lockLocation == 1 && (u.curLat != 0 || u.curLng != 0)) return;
        u.curLat = la;
        u.curLng = lo;
        u.locTime = now;
        for (User o : new ArrayList<>(users.values())) {
            if (o == u || (o.curLat == 0 && o.curLng == 0) || now - o.locTime > CROSSING_WINDOW_MS) continue;
            if (!listable(u, o) || !u.registered || u.withdrawn) continue;
            double d = km(new double[]{u.curLat, u.curLng}, new double[]{o.curLat, o.curLng});
            cross(u, o, d, now);
            cross(o, u, d, now);
        }
    }

    private void cross(User viewer, User o, double d, long now) {
        if (!viewer.crossingFlag || !o.crossingFlag) return;
        double range = CROSSING_RANGE_KM[Math.max(0, Math.min(viewer.crossRange, CROSSING_RANGE_KM.length - 1))];
        if (d > range || !matches(viewer.crossFilter, o)) return;
        boolean first = viewer.crossings.remove(o.id) == null;
        viewer.crossings.put(o.id, now);
        if (first && viewer.sendContentFlag == 1 && !viewer.sendContent.isBlank()) {
            post(viewer, o, viewer.sendContent, "", "", now);
        }
    }

    Chat chatOf(int a, int b, boolean create, long now) {
        for (Chat c : chats.values()) {
            if ((c.a == a && c.b == b) || (c.a == b && c.b == a)) return c;
        }
        if (!create) return null;
        Chat c = new Chat(nextId++, a, b, now);
        chats.put(c.id, c);
        return c;
    }

    Msg post(User from, User to, String text, String image, String video, long now) {
        Chat c = chatOf(from.id, to.id, true, now);
        Msg m = new Msg();
        m.id = nextMsgId++;
        m.from = from.id;
        m.text = text;
        m.image = image;
        m.video = video;
        m.time = now;
        c.msgs.add(m);
        return m;
    }

    List<Msg> visible(Chat c, int viewer) {
        long cleared = c.clearedUpTo.getOrDefault(viewer, 0L);
        List<Msg> out = new ArrayList<>();
        for (Msg m : c.msgs) if (m.id > cleared) out.add(m);
        return out;
    }

    /** Thread type as the viewer sees it: 1 = the partner lets the viewer message for free, 2 = normal. */
    int chatType(Chat c, int viewer) {
        User p = users.get(c.partner(viewer));
        return p != null && p.limits.contains(viewer) ? 1 : 2;
    }

    void sendSystem(User to, String text, long now) {
        SysMsg s = new SysMsg();
        s.id = nextId++;
        s.to = to.id;
        s.text = text;
        s.time = now;
        sysMsgs.put(s.id, s);
    }

    int cost(int type, User viewer, User target) {
        if (target != null) {
            if ((type == 6 || type == 7) && viewer.unlocked.contains(type + ":" + target.id)) return 0;
            if (type == 9 && target.limits.contains(viewer.id)) return 0;
        }
        return costs.getOrDefault(type, 0);
    }

    boolean charge(User u, int amount) {
        if (amount <= 0) return true;
        if (u.points < amount) return false;
        u.points -= amount;
        return true;
    }

    void finishSignUp(User u, long now) {
        u.registered = true;
        u.withdrawn = false;
        if (u.registeredAt == 0) u.registeredAt = now;
        if (!u.bonusGiven) {
            u.bonusGiven = true;
            u.points += SIGNUP_POINTS;
            sendSystem(u, u.nickname + "さん、ご登録ありがとうございます。||登録特典として" + SIGNUP_POINTS
                    + "ポイントをプレゼントしました。||使い方はヘルプをご覧ください。", now);
        }
    }

    // ---- value helpers -----------------------------------------------------------------------

    static String yyyymmdd(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        return f.format(new Date(ms));
    }

    /** Server time as the app reads it: Japan time, "yyyy/MM/dd HH:mm:ss". */
    static String time(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        return f.format(new Date(ms));
    }

    static String birthDayForAge(int age) {
        String today = yyyymmdd(System.currentTimeMillis());
        return (Integer.parseInt(today.substring(0, 4)) - age) + today.substring(4);
    }

    /** "yyyy-MM-dd", "yyyy/MM/dd" or "yyyyMMdd" -> "yyyy-MM-dd", or null. */
    static String normalizeDay(String s) {
        if (s == null) return null;
        String d = s.trim().replace("/", "-");
        if (d.matches("\\d{8}")) d = d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6);
        if (!d.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) return null;
        String[] p = d.split("-");
        int m = Integer.parseInt(p[1]), day = Integer.parseInt(p[2]);
        if (m < 1 || m > 12 || day < 1 || day > 31) return null;
        return String.format(Locale.US, "%s-%02d-%02d", p[0], m, day);
    }

    /** Whole years, counted the way the app counts them. */
    static int age(User u) {
        long birth = Long.parseLong(u.birthDay.replace("-", ""));
        long today = Long.parseLong(yyyymmdd(System.currentTimeMillis()).replace("-", ""));
        return (int) Math.max(0, (today - birth) / 10000);
    }

    static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static double dbl(String s) {
        try {
            double d = Double.parseDouble(s.trim());
            return Double.isNaN(d) ? 0 : d;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** One reply line: fields joined by tabs; tabs in values become spaces and newlines become "||". */
    static String row(Object... fields) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) sb.append('\t');
            String v = fields[i] == null ? "" : String.valueOf(fields[i]);
            sb.append(v.replace("\t", " ").replace("\r\n", "||").replace("\n", "||").replace("\r", "||"));
        }
        return sb.toString();
    }

    static String fail(String message) {
        return row("FAILED", message, "ERROR");
    }

    static String fail(String message, String code) {
        return row("FAILED", message, code);
    }

    // ---- data files ----------------------------------------------------------------------------

    static byte[] resource(String name) {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubdata/" + name)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    /** A data file's lines, without blank lines and "#" comment lines. */
    static List<String> lines(String name) {
        List<String> out = new ArrayList<>();
        byte[] data = resource(name);
        if (data == null) return out;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new java.io.ByteArrayInputStream(data), StandardCharsets.UTF_8))) {
            String line;
            boolean text = !name.equals("cities.txt");
            while ((line = r.readLine()) != null) {
                if (line.startsWith("#")) continue;
                if (!text && line.isBlank()) continue;
                out.add(line);
            }
        } catch (IOException ignored) {
        }
        return out;
    }

    /** A small square PNG (background colour with a centred square), made without any image library. */
    static byte[] png(int background, int square) {
        int size = 160;
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < size; y++) {
                raw.write(0);
                for (int x = 0; x < size; x++) {
                    boolean in = x >= 48 && x < 112 && y >= 48 && y < 112;
                    int c = in ? square : background;
                    raw.write(c >> 16 & 255);
                    raw.write(c >> 8 & 255);
                    raw.write(c & 255);
                }
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                d.write(raw.toByteArray());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            ihdr.write(int4(size));
            ihdr.write(int4(size));
            ihdr.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(int4(data.length));
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(int4((int) crc.getValue()));
    }

    private static byte[] int4(int v) {
        return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }
}
