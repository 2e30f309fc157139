// Stand-in for the app's backend server (not the real one): message threads and system messages,
// points (costs, use, limits), purchases, banner and news.
package stub;

import stub.State.Chat;
import stub.State.Msg;
import stub.State.SysMsg;
import stub.State.User;
import stub.StubServer.Handler;
import stub.StubServer.Req;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Talk {
    static final int PAGE = 50;   // messages/getMessage rows per offset
    static final long DAY = 24L * 3600 * 1000;

    private final State st;

    Talk(State st) {
        this.st = st;
    }

    void register(Map<String, Handler> r) {
        r.put("messages/getAllMessages", this::getAllMessages);
        r.put("messages/getMessage", this::getMessage);
        r.put("messages/getMessageUserId", this::getMessageUserId);
        r.put("messages/getThreadCounts", this::getThreadCounts);
        r.put("messages/getUnreadCount", this::getUnreadCount);
        r.put("messages/deleteMessages", this::deleteMessages);
        r.put("messages/sendMessage", this::sendMessage);
        r.put("points/getActionPoint", this::getActionPoint);
        r.put("points/usePoint", this::usePoint);
        r.put("users/sendFreeUser", this::sendFreeUser);
        r.put("settlements/getProductIds", this::getProductIds);
        r.put("settlements/androidConsumable", this::androidConsumable);
        r.put("settlements/getInformalPaymentUrl", this::getInformalPaymentUrl);
        r.put("campaigns/getCampaignBanner", this::getCampaignBanner);
        r.put("articles/checkInformations", this::checkInformations);
        r.put("articles/getAndroidInformations", this::getAndroidInformations);
    }

    // ---- message threads ------------------------------------------------------------------------

    /** The viewer's threads with something visible, leaving out withdrawn partners and users the viewer blocked. */
    private List<Chat> threads(User u) {
        List<Chat> out = new ArrayList<>();
        for (Chat c : st.chats.values()) {
            if (c.a != u.id && c.b != u.id) continue;
            User p = st.users.get(c.partner(u.id));
            if (p == null || p.withdrawn || u.blocks.contains(p.id) || st.visible(c, u.id).isEmpty()) continue;
            out.add(c);
        }
        return out;
    }

    private static boolean unread(Msg m, User u) {
        return m.from != u.id && !m.read;
    }

    /** Rows: id, type (1 free / 2 normal / 3 system), partner id, nickname, region, age, time, text, thumbnail, new, read, pinned, sex. */
    private String getAllMessages(Req q) {
        User u = st.byKey(q.str("id"));
        if (u == null) return State.fail(Accounts.NO_USER);
        List<Object[]> entries = new ArrayList<>();   // {time, row}
        for (Chat c : threads(u)) {
            List<Msg> vis = st.visible(c, u.id);
            Msg last = vis.get(vis.size() - 1);
            boolean anyUnread = false;
            for (Msg m : vis) anyUnread |= unread(m, u);
            User p = st.users.get(c.partner(u.id));
            int type = st.chatType(c, u.id);
            String text = !last.text.isEmpty() ? last.text : !last.image.isEmpty() ? "画像が送信されました" : "動画が送信されました";
            entries.add(new Object[]{last.time, State.row(c.id, type, p.id, st.nick(u, p), st.region(u, p), st.ageYears(u, p),
                    State.time(last.time), text, st.image(u, p), q.now - c.createdAt < DAY ? "1" : "0",
                    anyUnread ? "0" : "1", type == 1 ? "1" : "0", p.sex)});
        }
        for (SysMsg s : st.sysMsgs.values()) {
            if (s.to != u.id) continue;
            entries.add(new Object[]{s.time, State.row(s.id, 3, "", State.SYSTEM_NAME, "", "", State.time(s.time), s.text,
                    "", q.now - s.time < DAY ? "1" : "0", s.read ? "1" : "0", "0", "0")});
        }
        entries.sort((x, y) -> Long.compare((Long) y[0], (Long) x[0]));
        List<String> rows = new ArrayList<>();
        for (Object[] e : entries) rows.add((String) e[1]);
        return String.join("\n", rows);
    }

    private Chat chatFor(User u, Req q) {
        Chat c = st.chats.get(q.l("message_id", 0));
        return c != null && (c.a == u.id || c.b == u.id) ? c : null;
    }

    private SysMsg sysFor(User u, Req q) {
        SysMsg s = st.sysMsgs.get(q.l("message_id", 0));
        return s != null && s.to == u.id ? s : null;
    }

    /**
     * One page (offset = page index, PAGE rows, newest first) of a thread, or the one system message.
     * Rows: id, sender id, received, text, time, image, video, hide input form, link, video thumbnail
     * (made for each uploaded video: the app reads it whenever a row has a video).
     * Opening (any page of) a thread marks all of the viewer's received messages in it read.
     */
    private String getMessage(Req q) {
        User u = st.byKey(q.str("id"));
        if (u == null) return State.fail(Accounts.NO_USER);
        SysMsg s = sysFor(u, q);
        if (s != null) {
            s.read = true;
            return State.row(s.id, 0, "1", s.text, State.time(s.time), "", "", "1", "0");
        }
        Chat c = chatFor(u, q);
        if (c == null) return State.fail("メッセージが見つかりません。");
        List<Msg> vis = st.visible(c, u.id);
        Collections.reverse(vis);
        int from = Math.max(0, q.i("offset", 0)) * PAGE;
        if (from >= vis.size()) return State.fail("メッセージはありません。");
        User p = st.users.get(c.partner(u.id));
        String hide = p == null || p.withdrawn || p.blocks.contains(u.id) ? "1" : "0";
        List<String> rows = new ArrayList<>();
        for (Msg m : vis) if (unread(m, u)) m.read = true;
        for (Msg m : vis.subList(from, Math.min(vis.size(), from + PAGE))) {
            rows.add(State.row(m.id, m.from, m.from == u.id ? "0" : "1", m.text, State.time(m.time), m.image, m.video, hide,
                    m.link ? "1" : "0", m.videoThumb));
        }
        return String.join("\n", rows);
    }

    private String getMessageUserId(Req q) {
        User u = st.byKey(q.str("id"));
        if (u == null) return State.fail(Accounts.NO_USER);
        Chat c = chatFor(u, q);
        if (c == null) return State.fail("メッセージが見つかりません。");
        return State.row("SUCCESS", c.partner(u.id));
    }

    private String getThreadCounts(Req q) {
        User u = st.byKey(q.str("id"));
        if (u == null) return State.fail(Accounts.NO_USER);
        if (sysFor(u, q) != null) return State.row("SUCCESS", 1);
        Chat c = chatFor(u, q);
        if (c == null) return State.fail("メッセージが見つかりません。");
        return State.row("SUCCESS", st.visible(c, u.id).size());
    }

    private String getUnreadCount(Req q) {
        User u = st.byKey(q.str("id"));
        if (u == null) return State.fail(Accounts.NO_USER);
        int n = 0;
        for (Chat c : threads(u)) for (Msg m : st.visible(c, u.id)) if (unread(m, u)) n++;
        for (SysMsg s : st.sysMsgs.values()) if (s.to == u.id && !s.read) n++;
        return State.row("SUCCESS", n);
    }

    /** Removes a system message, or hides a thread's messages so far from the viewer (new ones show again). */
    private String deleteMessages(Req q) {
        User u = st.byKey(q.str("id"));
        if (u == null) return State.fail(Accounts.NO_USER);
        SysMsg s = sysFor(u, q);
        if (s != null) {
            st.sysMsgs.remove(s.id);
            return "SUCCESS";
        }
        Chat c = chatFor(u, q);
        if (c == null) return State.fail("メッセージが見つかりません。");
        if (!c.msgs.isEmpty()) c.clearedUpTo.put(u.id, c.msgs.get(c.msgs.size() - 1).id);
        return "SUCCESS";
    }

    /**
     * Multipart: id, user_id, type (0 = free, allowed when the partner has made messages to them free;
     * otherwise charged the type 9 price), gold, message (URI-encoded), picture / movie files.
     */
    private String sendMessage(Req q) {
        User u = st.byKey(q.str("id"));
        if (u == null) return State.fail(Accounts.NO_USER);
        if (!u.registered) return State.fail("プロフィールを登録するとメッセージを送信できます。");
        User o = st.users.get(q.i("user_id", 0));
        if (o == null || o == u || !o.registered || o.withdrawn) return State.fail("このユーザーにはメッセージを送信できません。");
        if (o.blocks.contains(u.id)) return State.fail("このユーザーにはメッセージを送信できません。");
        if (u.blocks.contains(o.id)) return State.fail("ブロック中のユーザーにはメッセージを送信できません。");
        String text = StubServer.decode(q.str("message")).replace("\t", " ");
        StubServer.Upload picture = q.files.get("picture"), movie = q.files.get("movie");
        if (text.trim().isEmpty() && picture == null && movie == null) return State.fail("メッセージを入力してください。");
        if (q.i("type", 1) == 0) {
            if (!o.limits.contains(u.id)) return State.fail("このユーザーへは無料で送信できません。");
        } else if (!st.charge(u, st.cost(9, u, o))) {
            return State.fail("ポイントが不足しています。", "GERROR");
        }
        String image = picture == null ? "" : st.storeFile(picture);
        String video = movie == null ? "" : st.storeFile(movie);
        Msg m = st.post(u, o, text, image, video, q.now);
        if (!video.isEmpty()) m.videoThumb = st.videoThumbnail();
        return State.row("SUCCESS", st.chatOf(u.id, o.id, false, q.now).id);
    }

    // ---- points ---------------------------------------------------------------------------------

    /** The price of an action type, for a target when one is sent (paid views and free messaging cost 0). */
    private String getActionPoint(Req q) {
        User u = st.byKey(q.str("id"));
        if (u == null) return State.fail(Accounts.NO_USER);
        User o = st.users.get(q.i("target_user_id", 0));
        return State.row("SUCCESS", st.cost(q.i("type", 0), u, o));
    }

    /** Charges the price (not the sent gold); types 6 and 7 then stay open for that target. Replies the points left. */
    private String usePoint(Req q) {
        User u = st.byKey(q.str("id"));
        if (u == null) return State.fail(Accounts.NO_USER);
        int type = q.i("type", 0);
        User o = st.users.get(q.i("target_user_id", 0));
        if (!st.charge(u, st.cost(type, u, o))) return State.fail("ポイントが不足しています。", "GERROR");
        if (o != null && (type == 6 || type == 7)) u.unlocked.add(type + ":" + o.id);
        return State.row("SUCCESS", u.points);
    }

    /** "Limit": the user pays the type 14 price so that the target can message them for free. */
    private String sendFreeUser(Req q) {
        User u = st.byKey(q.str("id"));
        if (u == null) return State.fail(Accounts.NO_USER);
        User o = st.users.get(q.i("target_user_id", 0));
        if (o == null || o == u || !o.registered || o.withdrawn) return State.fail("このユーザーには設定できません。");
        if (u.limits.contains(o.id)) return State.fail("既に設定済みです。");
        if (!st.charge(u, st.cost(14, u, o))) return State.fail("ポイントが不足しています。", "GERROR");
        u.limits.add(o.id);
        return "SUCCESS";
    }

    // ---- purchases, banner, news ----------------------------------------------------------------

    /** Rows: product id, points. */
    private String getProductIds(Req q) {
        if (st.byKey(q.str("id")) == null) return State.fail(Accounts.NO_USER);
        List<String> rows = new ArrayList<>();
        for (String[] p : State.PRODUCTS) rows.add(State.row(p[0], p[1]));
        return String.join("\n", rows);
    }

    private static String jsonString(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json == null ? "" : json);
        return m.find() ? m.group(1) : null;
    }

    /**
     * Grants a product's points for a purchase token that a test marked paid, once.
     * SUCCESS reply: points granted, points now, product id, "1" on the user's first purchase.
     */
    private String androidConsumable(Req q) {
        User u = st.byKey(q.str("id"));
        if (u == null) return State.fail(Accounts.NO_USER);
        String json = q.str("original_json");
        String token = jsonString(json, "purchaseToken");
        String product = token == null ? null : st.paid.get(token);
        if (product == null) return State.fail("購入を確認できませんでした。");
        if (st.consumed.contains(token)) return State.fail("この購入は処理済みです。");
        String sent = jsonString(json, "productId");
        if (sent != null && !sent.equals(product)) return State.fail("購入を確認できませんでした。");
        int points = -1;
        for (String[] p : State.PRODUCTS) if (p[0].equals(product)) points = Integer.parseInt(p[1]);
        if (points < 0) return State.fail("商品が見つかりません。");
        st.consumed.add(token);
        u.points += points;
        boolean first = !u.purchased;
        u.purchased = true;
        return State.row("SUCCESS", points, u.points, product, first ? "1" : "0");
    }

    private String getInformalPaymentUrl(Req q) {
        if (st.byKey(q.str("id")) == null) return State.fail(Accounts.NO_USER);
        return State.row("SUCCESS", st.fileUrl("payment.html"));
    }

    private String getCampaignBanner(Req q) {
        User u = st.byKey(q.str("id"));
        if (u == null) return State.fail(Accounts.NO_USER);
        return u.banner.isEmpty() ? "SUCCESS" : State.row("SUCCESS", u.banner);
    }

    private String checkInformations(Req q) {
        User u = st.byKey(q.str("id"));
        if (u == null) return State.fail(Accounts.NO_USER);
        return State.row("SUCCESS", u.news.isEmpty() ? "0" : "1");
    }

    /** The page of the main screen's news popup (HTML): the news of the user of the key. */
    private String getAndroidInformations(Req q) {
        User u = st.byKey(q.str("id"));
        String text = u == null ? Accounts.NO_USER : u.news.isEmpty() ? "お知らせはありません。" : u.news;
        text = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
        return "<html><head><meta charset=\"utf-8\"><title>お知らせ</title></head><body><p>" + text + "</p></body></html>";
    }
}
