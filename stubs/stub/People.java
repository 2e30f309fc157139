// Stand-in for the app's backend server (not the real one): searches, other users' profiles,
// favorites, visits, crossings, blocks and reports.
package stub;

import stub.State.User;
import stub.StubServer.Handler;
import stub.StubServer.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class People {
    static final int SEARCH_LIMIT = 100;   // users/search has no paging: at most this many rows
    static final int PAGE = 20;            // users/thumbnailSearch and users/provisionalSearch rows per offset

    private final State st;

    People(State st) {
        this.st = st;
    }

    void register(Map<String, Handler> r) {
        r.put("users/search", q -> search(q, false));
        r.put("users/thumbnailSearch", q -> search(q, true));
        r.put("users/provisionalSearch", this::provisionalSearch);
        r.put("users/getUserData", this::getUserData);
        r.put("users/getChatUserData", this::getChatUserData);
        r.put("favorites/regist", this::registFavorite);
        r.put("favorites/remove", this::removeFavorite);
        r.put("favorites/getFavorites", this::getFavorites);
        r.put("visitLogs/getVisitLogs", this::getVisitLogs);
        r.put("crossingLogs/getCrossingLogs", this::getCrossingLogs);
        r.put("users/userBlock", this::userBlock);
        r.put("users/sendWarning", this::sendWarning);
    }

    // ---- searches -------------------------------------------------------------------------------

    /** The searcher's position: the sent coordinates, else where the stub knows the searcher is. */
    private double[] from(User u, Req q) {
        double la = State.dbl(q.str("latitude")), lo = State.dbl(q.str("longitude"));
        return la != 0 || lo != 0 ? new double[]{la, lo} : st.loc(u);
    }

    private static String km(double d) {
        return String.format(Locale.US, "%.3f", Math.max(0, d));
    }

    /**
     * users/search (list rows, no paging) and users/thumbnailSearch (tile rows, PAGE per offset).
     * gold > 0 marks a search with new conditions: it costs the type 1 price.
     * order: 0 newest sign-up first, 1 nearest first, 2 latest log-in first.
     */
    private String search(Req q, boolean tiles) {
        User u = st.byKey(q.str("id"));
        if (u == null) return State.fail(Accounts.NO_USER);
        if (!u.registered) return State.fail("プロフィールを登録するとご利用いただけます。");
        if (q.i("gold", 0) > 0 && !st.charge(u, st.cost(1, u, null))) {
            return State.fail("ポイントが不足しています。", "GERROR");
        }
        State.Filter f = Accounts.filter(q);
        double[] me = from(u, q);
        String round = q.s("round");
        double maxKm = round == null ? -1 : State.num(round) < State.SEARCH_ROUND_KM.length
                ? State.SEARCH_ROUND_KM[Math.max(0, State.num(round))] : -1;
        Map<User, Double> dist = new HashMap<>();
        List<User> hits = new ArrayList<>();
        for (User o : st.users.values()) {
            if (!st.listable(u, o) || !st.matches(f, o)) continue;
            double d = State.km(me, st.loc(o));
            if (maxKm >= 0 && (d < 0 || d > maxKm)) continue;
            dist.put(o, d);
            hits.add(o);
        }
        int order = q.i("order", 1);
        if (order == 1) {
            hits.sort(Comparator.comparingDouble(o -> dist.get(o) < 0 ? Double.MAX_VALUE : dist.get(o)));
        } else if (order == 2) {
            hits.sort(Comparator.comparingLong((User o) -> o.lastLogin).reversed());
        } else {
            hits.sort(Comparator.comparingLong((User o) -> o.registeredAt).reversed().thenComparing(o -> -o.id));
        }
        int from = tiles ? Math.max(0, q.i("offset", 0)) * PAGE : 0;
        int to = Math.min(hits.size(), tiles ? from + PAGE : SEARCH_LIMIT);
        List<String> rows = new ArrayList<>();
        for (int i = from; i < to; i++) {
            User o = hits.get(i);
            String marked = st.isNew(o, q.now) ? "1" : "0";
            if (tiles) {
                rows.add(State.row(o.id, o.sex, st.image(u, o), marked, st.ageText(u, o), st.nick(u, o)));
            } else {
                double[] at = o.openLocation == 0 ? null : st.loc(o);
                rows.add(State.row(o.id, st.nick(u, o), o.sex, st.image(u, o), o.intro, st.ageText(u, o),
                        at == null ? "0" : at[0], at == null ? "0" : at[1], km(dist.get(o)), marked,
                        st.location(u, o), st.height(u, o), State.time(o.lastLogin), st.nick(u, o)));
            }
        }
        return String.join("\n", rows);
    }

    /** For users without a profile: tiles of registered users, nearest first, PAGE per offset. */
    private String provisionalSearch(Req q) {
        User u = st.byKey(q.str("id"));
        if (u == null) return State.fail(Accounts.NO_USER);
        double[] me = from(u, q);
        List<User> hits = new ArrayList<>();
        Map<User, Double> dist = new HashMap<>();
        for (User o : st.users.values()) {
            if (!st.listable(u, o)) continue;
            double d = State.km(me, st.loc(o));
            dist.put(o, d < 0 ? Double.MAX_VALUE : d);
            hits.add(o);
        }
        hits.sort(Comparator.comparingDouble(dist::get));
        int from = Math.max(0, q.i("offset", 0)) * PAGE;
        List<String> rows = new ArrayList<>();
        for (int i = from; i < Math.min(hits.size(), from + PAGE); i++) {
            User o = hits.get(i);
            rows.add(State.row(st.image(u, o), st.isNew(o, q.now) ? "1" : "0", o.id));
        }
        return String.join("\n", rows);
    }

    // ---- another user's profile -----------------------------------------------------------------

    /**
     * Also records a visit on the target's visit log. Errors carry "DUMMY" so the app shows the
     * message; a first view that costs more points than the viewer has answers "GERROR".
     */
    private String getUserData(Req q) {
        User u = st.byKey(q.str("id"));
        if (u == null) return State.fail(Accounts.NO_USER, "DUMMY");
        User o = st.users.get(q.i("target_user_id", 0));
        if (o == null || !o.registered || o.withdrawn) return State.fail("このユーザーは退会したか、存在しません。", "DUMMY");
        if (o.blocks.contains(u.id)) return State.fail("このユーザーのプロフィールは表示できません。", "DUMMY");
        if (o != u && !u.unlocked.contains("profile:" + o.id)) {
            if (!st.charge(u, st.profileViewCost)) return State.fail("ポイントが不足しています。", "GERROR");
            u.unlocked.add("profile:" + o.id);
        }
        if (o != u) {
            o.visitors.remove(u.id);
            o.visitors.put(u.id, q.now);
        }
        double d = State.km(st.loc(u), st.loc(o));
        String distance = o.openLocation == 0 || d < 0 ? "" : String.format(Locale.US, "%.1f", d);
        String nick = st.nick(u, o);
        return State.row("SUCCESS", o.id, o.sex, st.location(u, o), st.birthDay(u, o), o.intro, st.height(u, o),
                st.param(u, o, 0), st.param(u, o, 1), st.param(u, o, 2), st.param(u, o, 3), o.country,
                st.image(u, o), st.image(u, o), st.video(u, o),
                u.favorites.containsKey(o.id) ? "1" : "0", u.limits.contains(o.id) ? "1" : "0",
                u.blocks.contains(o.id) ? "1" : "0", distance,
                State.time(o.lastLogin), st.ageText(u, o), st.region(u, o), "0", "0", st.videoStill(u, o),
                nick.isEmpty() ? " " : nick);
    }

    private String getChatUserData(Req q) {
        User u = st.byKey(q.str("id"));
        if (u == null) return State.fail(Accounts.NO_USER);
        User o = st.users.get(q.i("target_user_id", 0));
        if (o == null) return State.fail("このユーザーは存在しません。");
        return State.row("SUCCESS", st.nick(u, o), o.sex, st.image(u, o),
                u.favorites.containsKey(o.id) ? "1" : "0", u.limits.contains(o.id) ? "1" : "0",
                u.blocks.contains(o.id) ? "1" : "0");
    }

    // ---- favorites, visits, crossings -----------------------------------------------------------

    private String registFavorite(Req q) {
        User u = st.byKey(q.str("id"));
        if (u == null) return State.fail(Accounts.NO_USER);
        User o = st.users.get(q.i("target_user_id", 0));
        if (o == null || o == u || !o.registered || o.withdrawn) return State.fail("お気に入りに登録できません。");
        u.favorites.remove(o.id);
        u.favorites.put(o.id, q.now);
        return "SUCCESS";
    }

    private String removeFavorite(Req q) {
        User u = st.byKey(q.str("id"));
        if (u == null) return State.fail(Accounts.NO_USER);
        u.favorites.remove(q.i("target_user_id", 0));
        return "SUCCESS";
    }

    /** Users of a log, newest first, left out when withdrawn or blocked either way. */
    private List<User> newestFirst(User u, LinkedHashMap<Integer, Long> log, List<Long> times) {
        List<Integer> ids = new ArrayList<>(log.keySet());
        List<User> out = new ArrayList<>();
        for (int i = ids.size() - 1; i >= 0; i--) {
            User o = st.users.get(ids.get(i));
            if (st.listable(u, o)) {
                out.add(o);
                times.add(log.get(ids.get(i)));
            }
        }
        return out;
    }

    private String getFavorites(Req q) {
        User u = st.byKey(q.str("id"));
        if (u == null) return State.fail(Accounts.NO_USER);
        List<Long> times = new ArrayList<>();
        List<String> rows = new ArrayList<>();
        for (User o : newestFirst(u, u.favorites, times)) {
            rows.add(State.row(o.id, o.sex, st.ageText(u, o), st.location(u, o), o.intro, st.image(u, o), o.sex,
                    st.nick(u, o), State.time(o.lastLogin), st.ageYears(u, o)));
        }
        return String.join("\n", rows);
    }

    private String getVisitLogs(Req q) {
        User u = st.byKey(q.str("id"));
        if (u == null) return State.fail(Accounts.NO_USER);
        List<Long> times = new ArrayList<>();
        List<User> list = newestFirst(u, u.visitors, times);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            User o = list.get(i);
            rows.add(State.row(o.id, o.sex, st.ageText(u, o), st.location(u, o), o.intro, State.time(times.get(i)),
                    st.image(u, o), o.sex, st.nick(u, o), State.time(o.lastLogin), st.ageYears(u, o)));
        }
        return String.join("\n", rows);
    }

    private String getCrossingLogs(Req q) {
        User u = st.byKey(q.str("id"));
        if (u == null) return State.fail(Accounts.NO_USER);
        List<Long> times = new ArrayList<>();
        List<User> list = newestFirst(u, u.crossings, times);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            User o = list.get(i);
            String data = (st.location(u, o) + " " + st.ageYears(u, o)).trim();
            rows.add(State.row(o.id, o.sex, st.ageText(u, o), data, o.intro, State.time(times.get(i)),
                    st.image(u, o), o.sex, st.nick(u, o)));
        }
        return String.join("\n", rows);
    }

    // ---- blocks and reports ---------------------------------------------------------------------

    private String userBlock(Req q) {
        User u = st.byKey(q.str("id"));
        if (u == null) return State.fail(Accounts.NO_USER);
        User o = st.users.get(q.i("target_user_id", 0));
        if (o == null || o == u) return State.fail("このユーザーはブロックできません。");
        u.blocks.add(o.id);
        u.favorites.remove(o.id);
        return "SUCCESS";
    }

    private String sendWarning(Req q) {
        User u = st.byKey(q.str("id"));
        if (u == null) return State.fail(Accounts.NO_USER);
        User o = st.users.get(q.i("target_user_id", 0));
        if (o == null || o == u) return State.fail("このユーザーは通報できません。");
        st.reports.add(new String[]{String.valueOf(u.id), String.valueOf(o.id), State.time(q.now)});
        return "SUCCESS";
    }
}
