// Stands in for the app's server API (.../v2/index.php/...): an in-memory store loaded from seed.json and every endpoint the app calls.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 内存数据库与接口实现。应答都是 JSON：code（0 成功）、msg，分页列表带 list/now_page/sum_page/count，
 * 详情放在 info 下。所有调用在类锁下依次执行。
 */
class StubStore {
    static final String HOST = "http://static.newsportal.example";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static JsonObject db;
    static final Map<String, String> smsCodes = new HashMap<String, String>();
    static final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private static int seq;

    private final Map<String, String> q;
    private final Map<String, byte[]> files;

    private StubStore(Map<String, String> q, Map<String, byte[]> files) {
        this.q = q;
        this.files = files;
    }

    /** 重新载入种子数据，清空验证码和上传文件 */
    static synchronized void reset() {
        try (Reader r = new InputStreamReader(StubStore.class.getResourceAsStream("seed.json"),
                StandardCharsets.UTF_8)) {
            db = JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        smsCodes.clear();
        uploads.clear();
        seq = 1000;
    }

    /** 处理一次接口调用，path 为 index.php/ 之后的部分；未知接口返回 null */
    static synchronized String handle(String path, Map<String, String> q, Map<String, byte[]> files) {
        JsonElement r = new StubStore(q, files).call(path);
        return r == null ? null : GSON.toJson(r);
    }

    static synchronized byte[] upload(String path) {
        return uploads.get(path);
    }

    private JsonElement call(String path) {
        switch (path) {
            case "menus": return table("menus");
            case "advert/start_screen": return info(table("splash").get(0));
            case "upgrade": return info(table("upgrade").get(0));
            case "access/open": add("opens", "device", param("device"), "version", param("version"), "imei", param("imei")); return ok();
            case "news/get_list": return newsList();
            case "news/get_content": return content(1);
            case "subject/get_content": return content(2);
            case "subject/get_list": return subjectList();
            case "relevant/get_news_relevants": return relevants();
            case "review/get_reviews": return reviews();
            case "review/comment": return comment();
            case "like": return like();
            case "favorite": return favorite(true);
            case "favorite/remove": return favorite(false);
            case "vote": return vote("votes", false);
            case "vote/comment": return vote("votes", true);
            case "vote2": return vote("votes2", false);
            case "vote2/comment": return vote("votes2", true);
            case "signup": return signup(false);
            case "signup/comment": return signup(true);
            case "signup/user_signup": return userSignup();
            case "signup_img/upload": case "user/upload_head": return uploadFile(path);
            case "integral/sign_status": return sign(false);
            case "integral/sign": return sign(true);
            case "integral/share": return share();
            case "choujiang/get_info": return packet(false);
            case "choujiang/luckdraw_handle": return packet(true);
            case "user/get_sms_code": return smsCode();
            case "user/login": return login();
            case "user/register": return register();
            case "user/reset_password": return resetPassword();
            case "user/change_password": return changePassword();
            case "user/get_info": case "user/get_member_info": return userInfo(path);
            case "user/change_data": return changeData();
            case "user/favorite": return userList("favorites");
            case "user/history": return userList("history");
            case "user/report": return userList("reports");
            case "user/award_list": return userList("awards");
            case "user/news_review": return userReviews();
            case "user/get_member_score_record": return scoreRecord();
            case "report/submit": return report();
            case "search/index": return search();
            case "activity/get_list": return activities();
            case "activity/get_content": return activity();
            case "convenience": return with(ok(), "list", table("convenience"));
            case "game": return page(rows("games"));
            default: return null;
        }
    }

    // ---------------- 新闻 ----------------

    private JsonObject newsList() {
        String menu = param("menu_id");
        List<JsonObject> list = new ArrayList<JsonObject>();
        JsonArray slides = new JsonArray(), advs = new JsonArray();
        for (JsonObject n : rows("news")) {
            if (!text(n, "menu_id").equals(menu)) continue;
            if (number(n, "slide") == 1) slides.add(row(n));
            else list.add(row(n));
        }
        for (JsonObject a : rows("adverts")) {
            if (text(a, "menu_id").equals(menu)) advs.add(with(a.deepCopy(), "is_adv", true));
        }
        JsonObject o = page(list);
        JsonArray l = o.getAsJsonArray("list");
        o.addProperty("last_id", l.size() == 0 ? paramInt("last_id", 0) : number(l.get(l.size() - 1).getAsJsonObject(), "id"));
        if (number(o, "now_page") == 1) {
            o.add("slide_list", with(new JsonObject(), "list", slides));
            o.add("adv_list", with(new JsonObject(), "list", advs));
        }
        return o;
    }

    /** 列表行：种子数据加默认值，去掉正文 */
    private static JsonObject row(JsonObject n) {
        JsonObject r = n.deepCopy();
        r.remove("content");
        def(r, "type", 1);
        def(r, "atlas", "0");
        def(r, "cover_img", HOST + "/img/n" + text(n, "id") + ".png");
        def(r, "source", "辽旺新闻");
        def(r, "release", "2024-01-01");
        def(r, "list_type", 1);
        def(r, "comment_status", 1);
        return r;
    }

    private static JsonObject news(int type, String id) {
        for (JsonObject n : rows("news")) {
            if (text(n, "id").equals(id) && (n.has("type") ? number(n, "type") : 1) == type) return n;
        }
        return null;
    }

    private JsonObject content(int type) {
        JsonObject n = news(type, param("id"));
        if (n == null) return res(1004, "新闻不存在");
        n.addProperty("visit_num", number(n, "visit_num") + 1);
        JsonObject i = row(n);
        i.addProperty("content", n.has("content") ? text(n, "content") : "<p>" + text(n, "summary") + "</p>");
        JsonObject u = user();
        int id = number(n, "id");
        i.addProperty("is_favorite", u != null && findRef("favorites", u, type, id) != null ? 1 : 0);
        JsonObject like = new JsonObject();
        like.addProperty("like_status", liked(type + ":" + id) ? 1 : 0);
        like.addProperty("like_count", likes(type + ":" + id));
        i.add("like", like);
        if (u != null) {
            // 阅读记录：重复阅读移到最前；第一次阅读加分
            JsonObject h = findRef("history", u, type, id);
            if (h != null) table("history").remove(h);
            ref("history", n, u);
            if (h == null) i.addProperty("score", addScore(u, 2, "阅读文章"));
        }
        return info(i);
    }

    private JsonObject subjectList() {
        JsonObject sub = find("subjects", "id", param("menu_id"));
        if (sub == null) return res(1004, "专题不存在");
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject n : rows("news")) {
            if (text(n, "subject_id").equals(param("menu_id"))) list.add(row(n));
        }
        JsonObject m = new JsonObject();
        for (String k : new String[]{"title", "summary", "cover_img"}) m.addProperty(k, text(sub, k));
        return with(page(list), "m_info", m);
    }

    private JsonObject relevants() {
        JsonObject self = news(1, param("id"));
        JsonArray list = new JsonArray();
        int max = paramInt("num", 5);
        for (JsonObject n : rows("news")) {
            if (self != null && n != self && text(n, "menu_id").equals(text(self, "menu_id")) && list.size() < max) {
                JsonObject r = row(n), o = new JsonObject();
                for (String k : new String[]{"id", "title", "cover_img", "release", "type"}) o.add(k, r.get(k));
                list.add(o);
            }
        }
        return with(ok(), "list", list);
    }

    // ---------------- 评论、点赞、收藏 ----------------

    private JsonObject reviews() {
        int type = paramInt("type", 1);
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject c : rows("comments")) {
            if (text(c, "news_id").equals(param("id")) && number(c, "type") == type) {
                JsonObject like = new JsonObject();
                String key = (type + 2) + ":" + text(c, "id"); // 点赞类型：3 新闻评论，4 专题评论
                like.addProperty("status", liked(key) ? 1 : 0);
                like.addProperty("count", likes(key));
                list.add(with(c.deepCopy(), "like", like));
            }
        }
        Collections.reverse(list);
        return page(list);
    }

    private JsonObject comment() {
        String text = param("content");
        if (text.isEmpty()) return res(1031, "评论内容不能为空");
        int type = paramInt("type", 1);
        JsonObject n = news(type, param("id"));
        if (n == null) return res(1004, "新闻不存在");
        if (n.has("comment_status") && number(n, "comment_status") == 0) return res(1032, "该文章已关闭评论");
        JsonObject u = user();
        add("comments", "news_id", number(n, "id"), "type", type, "user_id", u == null ? "" : text(u, "user_id"),
                "nick_name", u == null ? "辽旺网友" : text(u, "nick_name"), "user_img", u == null ? "" : text(u, "head_img"),
                "review_content", text, "create_date", now("yyyy-MM-dd HH:mm"));
        return u == null ? res(0, "评论成功") : with(res(0, "评论成功"), "score", addScore(u, 2, "发表评论"));
    }

    /** 点赞：type 1 新闻 2 专题文章 3 新闻评论 4 专题评论；登录按用户，否则按 imei */
    private JsonObject like() {
        String key = paramInt("type", 1) + ":" + param("id");
        JsonObject mine = null;
        for (JsonObject l : rows("likes")) {
            if (text(l, "key").equals(key) && text(l, "who").equals(who())) mine = l;
        }
        if ("rm".equals(param("action"))) {
            if (mine == null) return res(2009, "尚未点赞");
            table("likes").remove(mine);
            return res(0, "已取消点赞");
        }
        if (mine != null) return res(2008, "您已经点过赞了");
        add("likes", "key", key, "who", who());
        return res(0, "点赞成功");
    }

    private boolean liked(String key) {
        for (JsonObject l : rows("likes")) {
            if (text(l, "key").equals(key) && text(l, "who").equals(who())) return true;
        }
        return false;
    }

    private static int likes(String key) {
        int c = 0;
        for (JsonObject l : rows("likes")) {
            if (text(l, "key").equals(key)) c++;
        }
        return c;
    }

    /** 收藏：1013 已收藏过，1023 未收藏 */
    private JsonObject favorite(boolean add) {
        JsonObject u = user();
        if (u == null) return notLogin();
        int type = paramInt("type", 1);
        JsonObject n = news(type, param("id"));
        if (n == null) return res(1004, "新闻不存在");
        JsonObject f = findRef("favorites", u, type, number(n, "id"));
        if (add) {
            if (f != null) return res(1013, "您已经收藏过了");
            ref("favorites", n, u);
            return res(0, "收藏成功");
        }
        if (f == null) return res(1023, "您还没有收藏");
        table("favorites").remove(f);
        return res(0, "已取消收藏");
    }

    private static JsonObject findRef(String table, JsonObject u, int type, int newsId) {
        for (JsonObject r : rows(table)) {
            if (text(r, "user_id").equals(text(u, "user_id")) && number(r, "type") == type && number(r, "news_id") == newsId) return r;
        }
        return null;
    }

    /** 收藏、阅读记录、分享记录的行 */
    private static JsonObject ref(String table, JsonObject n, JsonObject u) {
        JsonObject r = row(n);
        return add(table, "user_id", text(u, "user_id"), "news_id", number(n, "id"), "type", number(r, "type"),
                "article_title", text(n, "title"), "cover_img", text(r, "cover_img"), "is_remote", number(n, "is_remote"),
                "remote_url", text(n, "remote_url"), "label_title", text(n, "label_title"),
                "label_color", text(n, "label_color"), "create_date", now("yyyy-MM-dd HH:mm"));
    }

    // ---------------- 投票、报名、上传 ----------------

    private JsonObject vote(String table, boolean submit) {
        JsonObject v = find(table, "id", param("id"));
        if (v == null) return res(1041, "投票不存在");
        String key = table + ":" + param("id");
        boolean done = logged("vote_log", key);
        if (submit) {
            if (done) return res(1040, "您已经投过票了");
            if (param("option_id").isEmpty()) return res(1042, "请选择投票选项");
            List<String> ids = Arrays.asList(param("option_id").split(","));
            for (JsonElement e : v.getAsJsonArray("options")) {
                JsonObject op = e.getAsJsonObject();
                if (ids.contains(text(op, "id"))) op.addProperty("num", number(op, "num") + 1);
            }
            add("vote_log", "key", key, "who", who());
            done = true;
        }
        return info(with(v.deepCopy(), "is_vote", done ? 1 : 0));
    }

    private JsonObject signup(boolean submit) {
        JsonObject sg = find("signups", "id", param("id"));
        if (sg == null) return res(1051, "报名不存在");
        boolean done = logged("signup_log", param("id"));
        if (submit) {
            if (done) return res(1050, "您已经报过名了");
            for (JsonElement e : sg.getAsJsonArray("fields")) {
                if (param(text(e.getAsJsonObject(), "name")).isEmpty()) return res(1052, text(e.getAsJsonObject(), "title") + "不能为空");
            }
            JsonObject rec = add("signup_log", "key", param("id"), "who", who(), "user_id", param("user_id"),
                    "create_time", now("yyyy-MM-dd HH:mm"));
            for (JsonElement e : sg.getAsJsonArray("fields")) {
                String f = text(e.getAsJsonObject(), "name");
                rec.addProperty(f, param(f));
            }
            sg.addProperty("count", number(sg, "count") + 1);
            done = true;
        }
        return info(with(sg.deepCopy(), "is_signup", done ? 1 : 0));
    }

    private JsonObject userSignup() {
        JsonObject u = user();
        if (u == null) return notLogin();
        for (JsonObject r : rows("signup_log")) {
            if (text(r, "key").equals(param("id")) && text(r, "user_id").equals(text(u, "user_id"))) return info(r);
        }
        return res(1053, "您还没有报名");
    }

    /** 上传的文件（user_protrait）存起来，按返回的 url 提供下载；头像同时记到用户 */
    private JsonObject uploadFile(String path) {
        JsonObject u = null;
        if (path.startsWith("user/")) {
            u = user();
            if (u == null) return notLogin();
        }
        byte[] data = files.get("user_protrait");
        if (data == null) return res(1060, "没有收到图片");
        String name = param("user_protrait").toLowerCase();
        String file = "/upload/" + (++seq) + (name.endsWith(".png") ? ".png" : ".jpg");
        uploads.put(file, data);
        if (u != null) u.addProperty("head_img", HOST + file);
        return with(res(0, "上传成功"), "url", HOST + file);
    }

    // ---------------- 积分、红包 ----------------

    /** 签到：每天一次，1088 今天已签到 */
    private JsonObject sign(boolean doSign) {
        JsonObject u = user();
        if (u == null) return notLogin();
        String today = now("yyyy-MM-dd");
        boolean signed = false;
        for (JsonObject r : rows("signs")) {
            if (text(r, "user_id").equals(text(u, "user_id")) && text(r, "date").equals(today)) signed = true;
        }
        if (!doSign) return with(ok(), "status", signed ? 1 : 0);
        if (signed) return with(res(1088, "今天已经签到过了"), "status", 1);
        add("signs", "user_id", text(u, "user_id"), "date", today);
        return with(with(res(0, "签到成功"), "status", 1), "score", addScore(u, 5, "每日签到"));
    }

    /** 分享文章：每篇文章第一次分享加分 */
    private JsonObject share() {
        JsonObject u = user();
        if (u == null) return notLogin();
        int type = paramInt("type", 1);
        JsonObject n = news(type, param("id"));
        if (n == null) return res(1004, "新闻不存在");
        if (findRef("shares", u, type, number(n, "id")) != null) return with(res(0, "该文章已分享过"), "score", 0);
        ref("shares", n, u);
        return with(res(0, "分享成功"), "score", addScore(u, 3, "分享文章"));
    }

    private static int addScore(JsonObject u, int pts, String desc) {
        u.addProperty("score", number(u, "score") + pts);
        add("scores", "user_id", text(u, "user_id"), "score", pts, "description", desc,
                "createdt", now("yyyy-MM-dd HH:mm:ss"));
        return pts;
    }

    /**
     * 红包（抽奖）。choujiang_code：0 可抽，200 抽奖完成，12 次数用完，14 活动已结束。
     * user_num 每天次数、user_sum_num 总次数（0 不限），奖品按抽奖总次数依次轮换。
     */
    private JsonObject packet(boolean draw) {
        JsonObject u = user();
        if (u == null) return notLogin();
        JsonObject pk = find("packets", "id", param("id"));
        if (pk == null) return res(1070, "活动不存在");
        String uid = text(u, "user_id"), today = now("yyyy-MM-dd");
        int all = 0, mine = 0, mineToday = 0;
        for (JsonObject d : rows("draws")) {
            if (!text(d, "packet_id").equals(text(pk, "id"))) continue;
            all++;
            if (text(d, "user_id").equals(uid)) {
                mine++;
                if (text(d, "date").equals(today)) mineToday++;
            }
        }
        int dayMax = number(pk, "user_num"), sumMax = number(pk, "user_sum_num");
        boolean left = (dayMax == 0 || mineToday < dayMax) && (sumMax == 0 || mine < sumMax);
        JsonObject o = ok();
        if (number(pk, "status") != 1) return counts(o, pk, mineToday, mine, 14, "活动已结束");
        if (!draw) return counts(o, pk, mineToday, mine, 0, "");
        if (!left) return counts(o, pk, mineToday, mine, 12, "您的抽奖次数已用完");
        add("draws", "packet_id", text(pk, "id"), "user_id", uid, "date", today);
        JsonArray awards = pk.getAsJsonArray("awards");
        JsonObject a = awards.get(all % awards.size()).getAsJsonObject();
        JsonObject ai = new JsonObject();
        ai.addProperty("sort", number(a, "sort"));
        ai.addProperty("cover_img", text(a, "cover_img"));
        o.add("award_info", ai);
        if (number(a, "sort") == 1000) return counts(o, pk, mineToday + 1, mine + 1, 200, "很遗憾，没有中奖");
        add("awards", "user_id", uid, "choujiang_title", text(pk, "title"), "award_name", text(a, "name"),
                "award_explain", text(a, "explain"), "create_time", now("yyyy-MM-dd HH:mm"),
                "award_code", "LW" + seq, "award_stop_time", text(pk, "stop_time"));
        return counts(o, pk, mineToday + 1, mine + 1, 200, "恭喜您获得" + text(a, "name"));
    }

    private static JsonObject counts(JsonObject o, JsonObject pk, int today, int all, int code, String msg) {
        o.addProperty("choujiang_code", code);
        o.addProperty("choujiang_msg", msg);
        o.addProperty("user_num", number(pk, "user_num"));
        o.addProperty("user_sum_num", number(pk, "user_sum_num"));
        o.addProperty("surplus_num", Math.max(0, number(pk, "user_num") - today));
        o.addProperty("surplus_sum_num", Math.max(0, number(pk, "user_sum_num") - all));
        return o;
    }

    // ---------------- 用户 ----------------

    private JsonObject smsCode() {
        String m = param("mobile");
        if (!m.matches("1\\d{10}")) return res(1008, "请输入正确的手机号");
        smsCodes.put(m, String.format("%06d", new Random().nextInt(1000000)));
        return res(0, "验证码已发送");
    }

    private boolean codeOk(String mobile) {
        return !param("code").isEmpty() && param("code").equals(smsCodes.get(mobile));
    }

    private JsonObject login() {
        JsonObject u = find("users", "mobile", param("user_name"));
        if (u == null || param("password").isEmpty() || !text(u, "password").equals(param("password"))) {
            return res(1005, "用户名或密码错误");
        }
        return loginInfo(u);
    }

    private static JsonObject loginInfo(JsonObject u) {
        JsonObject i = new JsonObject();
        for (String k : new String[]{"user_id", "head_img", "nick_name", "mobile"}) i.addProperty(k, text(u, k));
        return info(i);
    }

    private JsonObject register() {
        String m = param("mobile");
        if (m.isEmpty() || param("password").isEmpty()) return res(1008, "手机号和密码不能为空");
        if (!codeOk(m)) return res(1009, "验证码错误");
        if (find("users", "mobile", m) != null) return res(1007, "该手机号已注册");
        JsonObject u = add("users", "mobile", m, "password", param("password"),
                "nick_name", param("nick_name").isEmpty() ? m : param("nick_name"), "email", param("email"),
                "head_img", "", "score", 0);
        u.addProperty("user_id", text(u, "id"));
        smsCodes.remove(m);
        return loginInfo(u);
    }

    private JsonObject resetPassword() {
        JsonObject u = find("users", "mobile", param("mobile"));
        if (u == null) return res(1006, "该手机号未注册");
        if (!codeOk(param("mobile"))) return res(1009, "验证码错误");
        if (param("pwd").isEmpty()) return res(1008, "新密码不能为空");
        u.addProperty("password", param("pwd"));
        smsCodes.remove(param("mobile"));
        return loginInfo(u);
    }

    private JsonObject changePassword() {
        JsonObject u = user();
        if (u == null) return notLogin();
        if (!text(u, "password").equals(param("password"))) return res(1010, "原密码不正确");
        if (param("new_password").isEmpty()) return res(1008, "新密码不能为空");
        u.addProperty("password", param("new_password"));
        return res(0, "密码修改成功");
    }

    /** get_info：资料；get_member_info：会员信息，1063 尚未开通会员 */
    private JsonObject userInfo(String path) {
        JsonObject u = user();
        if (u == null) return notLogin();
        boolean member = path.endsWith("member_info");
        if (member && !u.has("level")) return res(1063, "尚未开通会员");
        JsonObject i = new JsonObject();
        for (String k : new String[]{"user_id", "mobile", "nick_name", "email", "head_img"}) i.addProperty(k, text(u, k));
        if (member) {
            i.addProperty("score", number(u, "score"));
            i.addProperty("level", text(u, "level"));
        }
        return info(i);
    }

    private JsonObject changeData() {
        JsonObject u = user();
        if (u == null) return notLogin();
        if (param("nick_name").isEmpty()) return res(1011, "昵称不能为空");
        u.addProperty("nick_name", param("nick_name"));
        u.addProperty("email", param("email"));
        return res(0, "修改成功");
    }

    private JsonObject userList(String table) {
        JsonObject u = user();
        return u == null ? notLogin() : page(mine(table, u));
    }

    private JsonObject userReviews() {
        JsonObject u = user();
        if (u == null) return notLogin();
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject c : mine("comments", u)) {
            JsonObject r = c.deepCopy(), n = news(number(c, "type"), text(c, "news_id"));
            if (n != null) {
                JsonObject nr = row(n);
                r.addProperty("news_title", text(n, "title"));
                for (String k : new String[]{"cover_img", "label_title", "label_color", "is_remote", "remote_url"}) {
                    r.add(k, nr.has(k) ? nr.get(k) : null);
                }
            }
            list.add(r);
        }
        return page(list);
    }

    private JsonObject scoreRecord() {
        JsonObject u = user();
        return u == null ? notLogin() : with(page(mine("scores", u)), "sum_score", number(u, "score"));
    }

    // ---------------- 其他 ----------------

    /** 爆料：存到提交者的爆料列表 */
    private JsonObject report() {
        if (param("title").isEmpty() || param("content").isEmpty()) return res(1030, "标题和内容不能为空");
        add("reports", "user_id", param("user_id"), "title", param("title"), "content", param("content"),
                "user_name", param("user_name"), "user_mobile", param("user_mobile"),
                "create_time", now("yyyy-MM-dd HH:mm"), "status", "待审核");
        return res(0, "爆料成功");
    }

    private JsonObject search() {
        String key = param("key");
        if (key.isEmpty()) return res(1020, "请输入搜索内容");
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject n : rows("news")) {
            if (text(n, "title").contains(key)) list.add(row(n));
        }
        return page(list);
    }

    private static JsonObject activityRow(JsonObject a) {
        JsonObject r = a.deepCopy();
        def(r, "cover_img", HOST + "/img/a" + text(a, "id") + ".png");
        def(r, "release_datetime", text(a, "release_date") + " 08:00");
        return r;
    }

    private JsonObject activities() {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject a : rows("activities")) list.add(activityRow(a));
        return page(list);
    }

    private JsonObject activity() {
        JsonObject a = find("activities", "id", param("id"));
        if (a == null) return res(1004, "活动不存在");
        a.addProperty("visit_num", number(a, "visit_num") + 1);
        return info(activityRow(a));
    }

    // ---------------- 工具 ----------------

    private JsonObject page(List<JsonObject> rows) {
        int num = Math.max(1, paramInt("num", 15)), pg = Math.max(1, paramInt("page", 1));
        JsonArray list = new JsonArray();
        for (int i = (pg - 1) * num; i < Math.min(rows.size(), pg * num); i++) list.add(rows.get(i));
        JsonObject o = with(ok(), "list", list);
        o.addProperty("now_page", pg);
        o.addProperty("sum_page", Math.max(1, (rows.size() + num - 1) / num));
        o.addProperty("count", list.size());
        return o;
    }

    private String param(String k) {
        String v = q.get(k);
        return v == null ? "" : v.trim();
    }

    private int paramInt(String k, int def) {
        try {
            return Integer.parseInt(param(k));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** 请求中的登录用户（user_id），没有时为 null */
    private JsonObject user() {
        return param("user_id").isEmpty() ? null : find("users", "user_id", param("user_id"));
    }

    /** 投票、点赞、报名的身份：登录用户，否则设备号 */
    private String who() {
        return param("user_id").isEmpty() ? "imei:" + param("imei") : param("user_id");
    }

    private boolean logged(String table, String key) {
        for (JsonObject r : rows(table)) {
            if (text(r, "key").equals(key) && text(r, "who").equals(who())) return true;
        }
        return false;
    }

    static JsonArray table(String table) {
        return db.getAsJsonArray(table);
    }

    private static List<JsonObject> rows(String table) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonElement e : table(table)) l.add(e.getAsJsonObject());
        return l;
    }

    /** 用户自己的行，最新的在前 */
    private static List<JsonObject> mine(String table, JsonObject u) {
        List<JsonObject> l = new ArrayList<JsonObject>();
        for (JsonObject r : rows(table)) {
            if (text(r, "user_id").equals(text(u, "user_id"))) l.add(r);
        }
        Collections.reverse(l);
        return l;
    }

    static JsonObject find(String table, String key, String val) {
        for (JsonObject r : rows(table)) {
            if (text(r, key).equals(val)) return r;
        }
        return null;
    }

    /** 新增一行（自动编号 id），kv 为键值对 */
    private static JsonObject add(String table, Object... kv) {
        JsonObject o = new JsonObject();
        o.addProperty("id", ++seq);
        for (int i = 0; i < kv.length; i += 2) with(o, (String) kv[i], kv[i + 1]);
        table(table).add(o);
        return o;
    }

    private static JsonObject with(JsonObject o, String k, Object v) {
        if (v instanceof JsonElement) o.add(k, (JsonElement) v);
        else if (v instanceof Number) o.addProperty(k, (Number) v);
        else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
        else o.addProperty(k, String.valueOf(v));
        return o;
    }

    private static void def(JsonObject o, String k, Object v) {
        if (!o.has(k)) with(o, k, v);
    }

    static String text(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int number(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static String now(String fmt) {
        return new SimpleDateFormat(fmt).format(new Date());
    }

    private static JsonObject res(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonObject ok() {
        return res(0, "success");
    }

    private static JsonObject notLogin() {
        return res(1001, "请先登录");
    }

    private static JsonObject info(JsonElement info) {
        return with(ok(), "info", info.deepCopy());
    }
}
