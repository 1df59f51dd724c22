// 示例App后端的替身：一个普通的本地程序，按App自己发出的请求写成（这里是 api/... 接口和内存里的数据）。
// Plain stand-in for the app's backend, written from the app's own calls: the api/... calls and the state in memory.
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import stub.server.BackendServer.Req;
import stub.server.BackendServer.Resp;
import stub.server.BackendServer.Upload;

/**
 * 全部数据放在内存里（启动时从 seed.json 读入），每个回复都由数据和请求算出。
 * 列表回复是 {"code":1,"message":"OK","result":[...]}，错误是 code 400 和 result[0].Message。
 */
class Api {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter INPUT_DAY = DateTimeFormatter.ofPattern("yyyy-M-d");
    static final String[] USER_TEXT = {"NickName", "UserId", "TrueName", "Photo", "PhotoFolder", "Sex", "Tel", "Mob", "QQ",
            "Email", "Addr", "Addr2", "Zip", "RegDt", "LastLogDt", "Mark", "InfoId", "UserName", "Reference"};
    static final String[] USER_INT = {"UserSN", "Status", "LogonTimes", "Score", "dingNum"};
    /** 用户里不对外的字段 */
    static final String[] USER_PRIVATE = {"Password", "LastSign"};

    final JsonObject seed;
    final List<JsonObject> users = new ArrayList<>();
    final List<JsonObject> hosts = new ArrayList<>();
    final List<JsonObject> panels = new ArrayList<>();
    final List<JsonObject> purifiers = new ArrayList<>();
    final List<JsonObject> posts = new ArrayList<>();
    final List<JsonObject> notices = new ArrayList<>();
    final List<JsonObject> banners = new ArrayList<>();
    final List<JsonObject> helps = new ArrayList<>();
    final List<JsonObject> categories = new ArrayList<>();
    final List<JsonObject> goods = new ArrayList<>();
    final List<JsonObject> feedback = new ArrayList<>();
    final List<JsonObject> releases = new ArrayList<>();
    final List<JsonObject> cities = new ArrayList<>();
    /** 令牌 -> UserId */
    final Map<String, String> tokens = new HashMap<>();
    /** 手机号 -> 最后发出的验证码 */
    final Map<String, String> smsCodes = new HashMap<>();
    /** 服务器上的文件：路径 -> 内容（种子图片和上传的文件） */
    final Map<String, Upload> files = new HashMap<>();
    /** 短链接代码 -> 目标地址 */
    final Map<String, String> shortUrls = new LinkedHashMap<>();
    final LocalDate seedDay = LocalDate.now();
    final Random random = new Random();
    int nextId = 5000;

    Api(String seedJson) {
        seed = JsonParser.parseString(seedJson).getAsJsonObject();
        load("users", users);
        load("hosts", hosts);
        load("panels", panels);
        load("purifiers", purifiers);
        load("posts", posts);
        load("notices", notices);
        load("banners", banners);
        load("help", helps);
        load("categories", categories);
        load("goods", goods);
        load("feedback", feedback);
        load("releases", releases);
        load("cities", cities);
        for (JsonObject u : users) fillUser(u);
        // 种子里的图片：生成小的纯色 PNG 放在对应路径
        for (JsonObject u : users) seedPicture(str(u, "PhotoFolder") + str(u, "Photo"));
        for (JsonObject b : banners) seedPicture(str(b, "picFolder") + str(b, "picUrl"));
        for (JsonObject p : posts) if (!str(p, "Pic").isEmpty()) seedPicture(str(p, "PicFolder") + str(p, "Pic"));
        for (JsonObject g : goods) seedPicture(str(g, "Img"));
        for (JsonObject r : releases) {
            Upload apk = new Upload();
            apk.fileName = str(r, "apkUrl");
            apk.contentType = "application/vnd.android.package-archive";
            // The file served at apkUrl holds only a short UTF-8 text, not an Android package,
            // even though it is labelled with the APK content type. Downloading it works, but
            // installing it cannot.
            apk.data = ("示例App " + str(r, "versionName") + " 安装包（替身）").getBytes(java.nio.charset.StandardCharsets.UTF_8);
            files.put(str(r, "apkUrl"), apk);
        }
    }

    private void load(String key, List<JsonObject> into) {
        if (seed.has(key)) for (JsonElement e : seed.getAsJsonArray(key)) into.add(e.getAsJsonObject());
    }

    String hotspotAir() {
        return str(seed, "hotspotAir");
    }

    synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    // ---------------- 分发 ----------------

    synchronized Resp handle(Req r) {
        String p = r.lower;
        if (!p.startsWith("api/")) return null;
        switch (p) {
            // 账号
            case "api/account/sendsms": return sendSms(r);
            case "api/account/register": return register(r);
            case "api/account/login": return login(r);
            case "api/account/logout": return logout(r);
            case "api/account/details": return withUser(r, u -> ok(publicUser(u)));
            case "api/account/update": return withUser(r, u -> update(r, u));
            case "api/account/updateuserinfo": return withUser(r, u -> updateInfo(r, u));
            case "api/account/updateuserphoto": return withUser(r, u -> updatePhoto(r, u));
            case "api/account/myreferencelist": return withUser(r, u -> page(r, referencesOf(u)));
            case "api/mywalletapi/get": return withUser(r, this::points);
            // 内容
            case "api/ads/imglist": return ok(banners.toArray(new JsonObject[0]));
            case "api/notice/get": return page(r, sorted(notices, "MODTIME"));
            case "api/help/get": return page(r, helps);
            case "api/share/getshorturl": return shortUrl(r);
            case "api/goods/listbycategory": return page(r, goodsOf(r.intParam("categoryId", -1)));
            case "api/get_linqbbs.ashx": return linqbbs(r);
            // 论坛
            case "api/linqbbs/getbbsmaininfo": return bbsMainInfo();
            case "api/linqbbs/gettopuser": return topUsers(r.intParam("Count", 5));
            case "api/linqbbs/get": return page(r, topics());
            case "api/linqbbs/getreply": return page(r, replies(r.param("bbsId")));
            case "api/linqbbs/post": return withUser(r, u -> post(r, u));
            // 反馈
            case "api/suggest/post": return withUser(r, u -> suggest(r, u));
            case "api/suggest/get": return withUser(r, u -> page(r, feedbackOf(u)));
            // 主机和电池板
            case "api/host/get": return withUser(r, u -> ok(ownedBy(hosts, u, "UserId", "HostId", "HostSN")));
            case "api/host/post": return withUser(r, u -> bind(hosts, "HostSN", r.param("HostSN"), u, "主机"));
            case "api/panel/get": return ok(panelsOf(r.param("hostId")));
            case "api/host/getdataday": return chart(r, "day");
            case "api/host/getdatamonty": return chart(r, "month");
            case "api/host/getdatayear": return chart(r, "year");
            case "api/host/getsumdata": return sumData(r);
            case "api/host/search": return search(r);
            case "api/host/gethoststat": return hostStat(r);
            // 净化器
            case "api/air/get": return withUser(r, u -> ok(ownedBy(purifiers, u, "AirId", "AirSN", "UserId", "Title", "Opt", "OptInt")));
            case "api/air/post": return withUser(r, u -> bind(purifiers, "AirSN", r.param("AirSN"), u, "空净"));
            // 天气
            case "api/weather/get": return weather(r, false);
            case "api/weather/aqi": return weather(r, true);
        }
        if (p.startsWith("api/account/sign/")) return withUser(r, this::sign);
        if (p.startsWith("api/app/checkversion/")) return checkVersion(r);
        if (p.startsWith("api/linqbbs/up/")) return withUser(r, u -> up(r.last()));
        if (p.startsWith("api/suggest/details/")) return withUser(r, u -> suggestDetails(r.last(), u));
        if (p.startsWith("api/panel/details/")) return panelDetails(r.last());
        return null;
    }

    interface UserCall {
        Resp call(JsonObject user);
    }

    /** (auth) 的接口：没有有效的 .AuthCookie 时回 HTTP 401。 */
    Resp withUser(Req r, UserCall call) {
        JsonObject u = userOf(r);
        if (u == null) return Resp.json(401, errorJson(401, "Unauthorized", "请先登录"));
        return call.call(u);
    }

    JsonObject userOf(Req r) {
        String id = r.token == null ? null : tokens.get(r.token);
        return id == null ? null : find(users, "UserId", id);
    }

    // ---------------- 账号 ----------------

    Resp sendSms(Req r) {
        String phone = r.param("");
        if (phone.isEmpty()) phone = r.param("UserName");
        if (phone.isEmpty()) for (String k : r.params.keySet()) if (k.matches("1\\d{10}")) phone = k; // 正文只有号码
        if (!phone.matches("1\\d{10}")) return error("请输入正确的11位手机号");
        if (find(users, "UserName", phone) != null) return error("此用户已存在");
        // The code is only kept in smsCodes and printed to standard output, and lastSmsCode
        // returns the last one per phone. No text message goes to the phone, even though the reply
        // says it was sent, so whoever tests registration reads the code from the console.
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[短信] 发往 " + phone + " 的验证码：" + code);
        return ok(message("验证码已发送"));
    }

    Resp register(Req r) {
        String name = r.param("UserName");
        String pwd = r.param("UserPwd");
        String code = r.param("smsKey");
        if (!name.matches("1\\d{10}")) return error("请输入正确的11位手机号");
        if (find(users, "UserName", name) != null) return error("此用户已存在");
        if (pwd.length() < 6 || pwd.length() > 14) return error("密码为6-14位字符");
        if (code.isEmpty() || !code.equals(smsCodes.get(name))) return error("短信验证码错误");
        JsonObject u = new JsonObject();
        u.addProperty("UserId", String.valueOf(nextId++));
        u.addProperty("UserName", name);
        u.addProperty("Password", pwd);
        u.addProperty("Mob", name);
        u.addProperty("RegDt", now());
        u.addProperty("PhotoFolder", "upload/avatar/");
        u.addProperty("UserSN", users.size() + 1);
        u.addProperty("InfoId", String.valueOf(nextId++));
        String ref = r.param("Reference");
        if (ref.isEmpty()) ref = r.param("r");
        if (find(users, "UserId", ref) != null) u.addProperty("Reference", ref);
        fillUser(u);
        users.add(u);
        smsCodes.remove(name);
        return signIn(u);
    }

    Resp login(Req r) {
        JsonObject u = find(users, "UserName", r.param("UserName"));
        if (u == null || !str(u, "Password").equals(r.param("UserPwd"))) return error("用户名或密码错误");
        return signIn(u);
    }

    /** 登录（注册后也是）：记下登录时间和次数，发新令牌放进 .AuthCookie。 */
    Resp signIn(JsonObject u) {
        u.addProperty("LastLogDt", now());
        u.addProperty("LogonTimes", u.get("LogonTimes").getAsInt() + 1);
        String token = newToken(u);
        return ok(publicUser(u)).header("Set-Cookie", ".AuthCookie=" + token + "; Path=/");
    }

    String newToken(JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        tokens.put(token, str(u, "UserId"));
        return token;
    }

    Resp logout(Req r) {
        if (r.token != null) tokens.remove(r.token);
        return ok(message("已退出登录")).header("Set-Cookie", ".AuthCookie=; Path=/; Max-Age=0");
    }

    /** 改昵称、密码（和性别）。 */
    Resp update(Req r, JsonObject u) {
        if (r.has("NickName")) u.addProperty("NickName", r.param("NickName"));
        if (r.has("Sex")) u.addProperty("Sex", r.param("Sex"));
        String pwd = r.param("UserPwd");
        if (!pwd.isEmpty()) {
            if (pwd.length() < 6 || pwd.length() > 14) return error("密码为6-14位字符");
            u.addProperty("Password", pwd);
        }
        return ok(message("修改成功"));
    }

    Resp updateInfo(Req r, JsonObject u) {
        for (String k : new String[]{"TrueName", "Addr", "Addr2", "Mob", "Tel", "Email", "Zip", "QQ", "Mark", "Photo"}) {
            if (r.has(k)) u.addProperty(k, r.param(k));
        }
        return ok(message("修改成功"));
    }

    Resp updatePhoto(Req r, JsonObject u) {
        Upload img = r.files.get("image");
        if (img == null || img.data.length == 0) return error("没有收到图片");
        String name = str(u, "UserId") + "_" + (nextId++) + ext(img.fileName, ".jpg");
        store("upload/avatar/" + name, img);
        u.addProperty("PhotoFolder", "upload/avatar/");
        u.addProperty("Photo", name);
        return ok(sendResult(name, "上传成功"));
    }

    /** 每天一次：加 signReward 到 Score；同一天再签：400。 */
    Resp sign(JsonObject u) {
        String today = LocalDate.now().format(DAY);
        if (today.equals(str(u, "LastSign"))) return error("亲，您今天已签到过了");
        u.addProperty("LastSign", today);
        int score = u.get("Score").getAsInt() + seed.get("signReward").getAsInt();
        u.addProperty("Score", score);
        JsonObject o = new JsonObject();
        o.addProperty("score", yuan(score));
        o.addProperty("message", "签到成功");
        o.addProperty("ads", str(seed, "signAds"));
        return ok(o);
    }

    List<JsonObject> referencesOf(JsonObject u) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject x : users) if (str(u, "UserId").equals(str(x, "Reference"))) list.add(publicUser(x));
        return list;
    }

    Resp points(JsonObject u) {
        int score = u.get("Score").getAsInt();
        JsonObject o = new JsonObject();
        o.addProperty("Id", str(u, "UserId"));
        o.addProperty("UserId", str(u, "UserId"));
        o.addProperty("UserName", str(u, "UserName"));
        o.addProperty("Money", 0);
        o.addProperty("Score", score);
        o.addProperty("Ticket", "");
        o.addProperty("lastUpDt", now());
        o.addProperty("MoneyText", yuan(score) + "元");
        return ok(o);
    }

    // ---------------- 内容 ----------------

    Resp checkVersion(Req r) {
        JsonObject newest = null;
        for (JsonObject rel : releases) {
            if (newest == null || rel.get("versionCode").getAsInt() > newest.get("versionCode").getAsInt()) newest = rel;
        }
        JsonObject info = newest.deepCopy();
        info.addProperty("apkUrl", r.base + str(newest, "apkUrl"));
        JsonObject o = new JsonObject();
        o.add("updateInfo", info);
        return ok(o);
    }

    Resp shortUrl(Req r) {
        String url = r.param("url");
        if (url.isEmpty()) return error("url 不能为空");
        String code = null;
        for (Map.Entry<String, String> e : shortUrls.entrySet()) if (e.getValue().equals(url)) code = e.getKey();
        if (code == null) {
            code = Integer.toString(shortUrls.size() + 1000, 36);
            shortUrls.put(code, url);
        }
        JsonObject o = new JsonObject();
        o.addProperty("url", r.base + "s/" + code);
        return ok(o);
    }

    List<JsonObject> goodsOf(int categoryId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : goods) if (g.get("categoryId").getAsInt() == categoryId) list.add(g);
        return list;
    }

    /** TestFragment：startindex..endindex（从1数，含两端）的主题，{title, content}。 */
    Resp linqbbs(Req r) {
        List<JsonObject> topics = topics();
        int from = Math.max(1, r.intParam("startindex", 1));
        int to = Math.min(topics.size(), r.intParam("endindex", from + 9));
        List<JsonObject> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("title", str(topics.get(i - 1), "Title"));
            o.addProperty("content", str(topics.get(i - 1), "Content"));
            list.add(o);
        }
        return ok(list.toArray(new JsonObject[0]));
    }

    // ---------------- 论坛 ----------------

    Resp bbsMainInfo() {
        JsonObject o = new JsonObject();
        o.addProperty("bbsName", "示例论坛");
        o.addProperty("logo", "");
        o.addProperty("total", topics().size());
        o.addProperty("userCount", users.size());
        return ok(o);
    }

    /** 按收到的赞数排序的用户，dingNum 是赞数。 */
    Resp topUsers(int count) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject u : users) {
            int likes = 0;
            for (JsonObject p : posts) if (str(p, "pubLisher").equals(str(u, "UserId"))) likes += p.get("dingNum").getAsInt();
            JsonObject o = publicUser(u);
            o.addProperty("dingNum", likes);
            list.add(o);
        }
        list.sort(Comparator.comparingInt((JsonObject o) -> o.get("dingNum").getAsInt()).reversed());
        return ok(list.subList(0, Math.max(0, Math.min(count, list.size()))).toArray(new JsonObject[0]));
    }

    /** 主题（不是回复），新的在前，带回复数和作者信息。 */
    List<JsonObject> topics() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : sorted(posts, "pubDt")) if (str(p, "replyToId").isEmpty()) list.add(withAuthor(p));
        return list;
    }

    List<JsonObject> replies(String bbsId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : posts) if (!bbsId.isEmpty() && str(p, "replyToId").equals(bbsId)) list.add(withAuthor(p));
        list.sort(Comparator.comparing((JsonObject o) -> str(o, "pubDt")));
        return list;
    }

    JsonObject withAuthor(JsonObject p) {
        JsonObject o = p.deepCopy();
        JsonObject a = find(users, "UserId", str(p, "pubLisher"));
        for (String k : new String[]{"NickName", "TrueName", "Photo", "PhotoFolder", "Addr"}) o.addProperty(k, a == null ? "" : str(a, k));
        int count = 0;
        for (JsonObject x : posts) if (str(x, "replyToId").equals(str(p, "bbsId"))) count++;
        o.addProperty("ReplyCount", count);
        return o;
    }

    /** 发新主题（Title、Content、可选图片 image）或回复（Content、replyToId）。 */
    Resp post(Req r, JsonObject u) {
        String replyTo = r.param("replyToId");
        String title = r.param("Title");
        String content = r.param("Content");
        if (content.isEmpty()) return error("内容不能为空");
        if (!replyTo.isEmpty()) {
            JsonObject topic = find(posts, "bbsId", replyTo);
            if (topic == null || !str(topic, "replyToId").isEmpty()) return error("帖子不存在");
        } else if (title.isEmpty()) {
            return error("标题不能为空");
        }
        JsonObject p = new JsonObject();
        String id = String.valueOf(nextId++);
        p.addProperty("bbsId", id);
        p.addProperty("replyToId", replyTo);
        p.addProperty("Title", title);
        p.addProperty("Content", content);
        p.addProperty("pubDt", now());
        p.addProperty("pubLisher", str(u, "UserId"));
        p.addProperty("dingNum", 0);
        String file = "";
        Upload img = r.files.get("image");
        if (img != null && img.data.length > 0 && replyTo.isEmpty()) {
            file = id + ext(img.fileName, ".jpg");
            store("upload/bbs/" + file, img);
            p.addProperty("PicFolder", "upload/bbs/");
            p.addProperty("Pic", file);
        }
        posts.add(p);
        return ok(sendResult(file, replyTo.isEmpty() ? "发布成功" : "评论成功"));
    }

    Resp up(String bbsId) {
        JsonObject p = find(posts, "bbsId", bbsId);
        if (p == null) return error("帖子不存在");
        p.addProperty("dingNum", p.get("dingNum").getAsInt() + 1);
        JsonObject o = message("点赞成功");
        o.addProperty("dingNum", p.get("dingNum").getAsInt());
        return ok(o);
    }

    // ---------------- 反馈 ----------------

    Resp suggest(Req r, JsonObject u) {
        String title = r.param("Title");
        String content = r.param("Content");
        if (title.isEmpty() || content.isEmpty()) return error("标题和内容不能为空");
        JsonObject f = new JsonObject();
        String id = String.valueOf(nextId++);
        f.addProperty("suggesId", id);
        f.addProperty("UserId", str(u, "UserId"));
        f.addProperty("Title", title);
        f.addProperty("Content", content);
        f.addProperty("pubDt", now());
        f.addProperty("State", 0);
        JsonArray attachments = new JsonArray();
        for (Upload file : r.files.values()) {
            if (file.data.length == 0) continue;
            String name = id + "_" + attachments.size() + ext(file.fileName, ".dat");
            store("upload/suggest/" + name, file);
            attachments.add(name);
        }
        if (attachments.size() > 0) f.add("AttachmentsArray", attachments); // 没有附件时不给（详情页会取第0个）
        feedback.add(f);
        JsonObject o = sendResult(attachments.size() > 0 ? attachments.get(0).getAsString() : "", "提交成功");
        o.addProperty("Message", "提交成功");
        return ok(o);
    }

    List<JsonObject> feedbackOf(JsonObject u) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject f : sorted(feedback, "pubDt")) if (str(f, "UserId").equals(str(u, "UserId"))) list.add(fullFeedback(f));
        return list;
    }

    Resp suggestDetails(String id, JsonObject u) {
        JsonObject f = find(feedback, "suggesId", id);
        if (f == null || !str(f, "UserId").equals(str(u, "UserId"))) return error("反馈不存在");
        JsonObject o = fullFeedback(f);
        if (f.get("State").getAsInt() == 1) f.addProperty("State", 2); // 看过回复后为“已读过”
        return ok(o);
    }

    JsonObject fullFeedback(JsonObject f) {
        JsonObject o = f.deepCopy();
        o.addProperty("UploadFolder", "upload/suggest/");
        return o;
    }

    // ---------------- 主机、电池板、净化器 ----------------

    JsonObject[] ownedBy(List<JsonObject> devices, JsonObject u, String... fields) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : devices) {
            if (!str(d, "UserId").equals(str(u, "UserId"))) continue;
            JsonObject o = new JsonObject();
            for (String f : fields) o.addProperty(f, str(d, f));
            list.add(o);
        }
        return list.toArray(new JsonObject[0]);
    }

    /** 绑定设备：编号要在数据里，且没被别人绑定。 */
    Resp bind(List<JsonObject> devices, String snField, String sn, JsonObject u, String what) {
        if (sn.contains("%")) sn = Req.decode(sn); // 设备中心会先编码一次
        if (sn.isEmpty()) return error("编号不能为空");
        JsonObject d = null;
        for (JsonObject x : devices) if (str(x, snField).equalsIgnoreCase(sn)) d = x;
        if (d == null) return error(what + "编号不存在");
        String owner = str(d, "UserId");
        if (owner.equals(str(u, "UserId"))) return error("您已添加过该" + what);
        if (!owner.isEmpty()) return error("该" + what + "已被其他用户绑定");
        d.addProperty("UserId", str(u, "UserId"));
        return ok(message("添加成功"));
    }

    JsonObject[] panelsOf(String hostId) {
        JsonObject host = find(hosts, "HostId", hostId);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : panels) {
            if (!str(b, "HostId").equals(hostId)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("UserId", host == null ? "" : str(host, "UserId"));
            o.addProperty("HostId", hostId);
            o.addProperty("BatteryId", str(b, "BatteryId"));
            o.addProperty("BatterySN", str(b, "BatterySN"));
            list.add(o);
        }
        return list.toArray(new JsonObject[0]);
    }

    /** 电池板的读数（Data1 发电量 kWh，Data2 电压 V，Data3 电流 A），按日期先后。 */
    Resp panelDetails(String batteryId) {
        JsonObject b = find(panels, "BatteryId", batteryId);
        if (b == null) return error("电池板不存在");
        JsonObject host = find(hosts, "HostId", str(b, "HostId"));
        int n = b.getAsJsonObject("daily").getAsJsonArray("Data1").size();
        return ok(readings(b, host == null ? "" : str(host, "HostSN"), seedDay.minusDays(n - 1), seedDay).toArray(new JsonObject[0]));
    }

    /** 一台设备在 from..to 每天的读数，SearchHostData 的样子。daily 数组的下标 i 是 i 天前。 */
    List<JsonObject> readings(JsonObject device, String hostSN, LocalDate from, LocalDate to) {
        JsonObject daily = device.getAsJsonObject("daily");
        List<JsonObject> list = new ArrayList<>();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            int i = (int) (seedDay.toEpochDay() - d.toEpochDay());
            if (i < 0 || i >= daily.getAsJsonArray("Data1").size()) continue;
            JsonObject o = new JsonObject();
            for (String k : daily.keySet()) o.addProperty(k, daily.getAsJsonArray(k).get(i).getAsString());
            o.addProperty("logDt", d.format(DAY));
            o.addProperty("updateDt", d.format(DAY) + " 18:00:00");
            o.addProperty("HostSN", hostSN);
            list.add(o);
        }
        return list;
    }

    /** 发电量、用电量、上网电量按天（最近30天，key 是几号）、月（"2015-1"）、年加总。 */
    Resp chart(Req r, String by) {
        JsonObject host = find(hosts, "HostSN", r.param("hostSN"));
        Map<String, int[]> sums = new LinkedHashMap<>();
        if (host != null) {
            int n = host.getAsJsonObject("daily").getAsJsonArray("Data1").size();
            LocalDate from = by.equals("day") ? seedDay.minusDays(29) : seedDay.minusDays(n - 1);
            for (JsonObject o : readings(host, str(host, "HostSN"), from, seedDay)) {
                LocalDate d = LocalDate.parse(str(o, "logDt"), DAY);
                String key = by.equals("day") ? String.valueOf(d.getDayOfMonth())
                        : by.equals("month") ? d.getYear() + "-" + d.getMonthValue() : String.valueOf(d.getYear());
                int[] s = sums.computeIfAbsent(key, k -> new int[3]);
                s[0] += Integer.parseInt(str(o, "Data1"));
                s[1] += Integer.parseInt(str(o, "Data2"));
                s[2] += Integer.parseInt(str(o, "Data3"));
            }
        }
        JsonArray result = new JsonArray();
        for (Map.Entry<String, int[]> e : sums.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("key", e.getKey());
            o.addProperty("d1", String.valueOf(e.getValue()[0]));
            o.addProperty("d2", String.valueOf(e.getValue()[1]));
            o.addProperty("d3", String.valueOf(e.getValue()[2]));
            result.add(o);
        }
        JsonObject body = new JsonObject();
        body.add("result", result);
        return Resp.json(200, GSON.toJson(body));
    }

    /** {"res":[{"v1": 今天的发电量, "v2": 发电总量}]} */
    Resp sumData(Req r) {
        JsonObject host = find(hosts, "HostSN", r.param("hostSN"));
        JsonArray res = new JsonArray();
        if (host != null) {
            JsonArray gen = host.getAsJsonObject("daily").getAsJsonArray("Data1");
            int total = 0;
            for (JsonElement e : gen) total += e.getAsInt();
            JsonObject o = new JsonObject();
            o.addProperty("v1", gen.get(0).getAsString());
            o.addProperty("v2", String.valueOf(total));
            res.add(o);
        }
        JsonObject body = new JsonObject();
        body.add("res", res);
        return Resp.json(200, GSON.toJson(body));
    }

    Resp search(Req r) {
        LocalDate from, to;
        try {
            from = LocalDate.parse(r.param("d1"), INPUT_DAY);
            to = LocalDate.parse(r.param("d2"), INPUT_DAY);
        } catch (DateTimeParseException e) {
            return error("日期格式错误");
        }
        JsonObject host = find(hosts, "HostSN", r.param("hostSN"));
        if (host == null) return error("主机不存在");
        return ok(readings(host, str(host, "HostSN"), from, to).toArray(new JsonObject[0]));
    }

    /** {"result":[{"Host_SN", "Err1".."Err4"}]}，全 0 为正常。 */
    Resp hostStat(Req r) {
        JsonObject host = find(hosts, "HostSN", r.param("hostSn"));
        JsonArray result = new JsonArray();
        if (host != null) {
            JsonObject o = new JsonObject();
            o.addProperty("Host_SN", str(host, "HostSN"));
            JsonArray err = host.getAsJsonArray("Err");
            for (int i = 0; i < 4; i++) o.addProperty("Err" + (i + 1), err.get(i).getAsInt());
            result.add(o);
        }
        JsonObject body = new JsonObject();
        body.add("result", result);
        return Resp.json(200, GSON.toJson(body));
    }

    // ---------------- 天气 ----------------

    /** 城市的天气或空气质量，WeatherResult 的样子；没有这个城市时 errNum -1。 */
    Resp weather(Req r, boolean aqi) {
        String name = r.param("city");
        JsonObject c = find(cities, "city", name);
        if (c == null && name.endsWith("市")) c = find(cities, "city", name.substring(0, name.length() - 1));
        JsonObject body = new JsonObject();
        if (c == null) {
            body.addProperty("errNum", -1);
            body.addProperty("errMsg", "没有找到该城市：" + name);
            body.add("retData", new JsonObject());
            return Resp.json(200, GSON.toJson(body));
        }
        LocalDateTime now = LocalDateTime.now();
        JsonObject d = new JsonObject();
        String[] keys = aqi ? new String[]{"city", "AQI", "quality", "PM25", "PM10", "CO", "NO2", "O3", "SO2"}
                : new String[]{"city", "pinyin", "citycode", "postCode", "longitude", "latitude", "altitude", "weather",
                "temp", "l_tmp", "h_tmp", "WD", "WS", "sunrise", "sunset"};
        for (String k : keys) d.addProperty(k, str(c, k));
        if (aqi) {
            d.addProperty("time", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:00:00")));
        } else {
            d.addProperty("date", now.format(DAY));
            d.addProperty("time", now.format(DateTimeFormatter.ofPattern("HH:mm")));
        }
        body.addProperty("errNum", 0);
        body.addProperty("errMsg", "success");
        body.add("retData", d);
        return Resp.json(200, GSON.toJson(body));
    }

    // ---------------- 工具 ----------------

    /** 分页：pageSize、pageIndex（从0数）；超出末尾是空列表。 */
    Resp page(Req r, List<JsonObject> all) {
        int size = Math.max(1, r.intParam("pageSize", 10));
        int index = Math.max(0, r.intParam("pageIndex", 0));
        long from = (long) size * index;
        List<JsonObject> list = from >= all.size() ? new ArrayList<JsonObject>()
                : all.subList((int) from, (int) Math.min(all.size(), from + size));
        return ok(list.toArray(new JsonObject[0]));
    }

    static Resp ok(JsonObject... items) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        o.addProperty("message", "OK");
        JsonArray result = new JsonArray();
        for (JsonObject i : items) result.add(i);
        o.add("result", result);
        return Resp.json(200, GSON.toJson(o));
    }

    static Resp error(String message) {
        return Resp.json(400, errorJson(400, message, message));
    }

    static String errorJson(int code, String message, String detail) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        JsonArray result = new JsonArray();
        result.add(message(detail));
        o.add("result", result);
        return GSON.toJson(o);
    }

    static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("Message", text);
        return o;
    }

    static JsonObject sendResult(String file, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("file", file);
        o.addProperty("error", 0);
        o.addProperty("errmsg", msg);
        return o;
    }

    /** 用户的全部字段都有值（字符串默认""，数字默认0）。 */
    static void fillUser(JsonObject u) {
        for (String k : USER_TEXT) if (!u.has(k)) u.addProperty(k, "");
        for (String k : USER_INT) if (!u.has(k)) u.addProperty(k, 0);
    }

    static JsonObject publicUser(JsonObject u) {
        JsonObject o = u.deepCopy();
        for (String k : USER_PRIVATE) o.remove(k);
        return o;
    }

    static JsonObject find(List<JsonObject> list, String field, String value) {
        for (JsonObject o : list) if (str(o, field).equals(value)) return o;
        return null;
    }

    /** 按某个时间字段新的在前。 */
    static List<JsonObject> sorted(List<JsonObject> list, String field) {
        List<JsonObject> copy = new ArrayList<>(list);
        copy.sort(Comparator.comparing((JsonObject o) -> str(o, field)).reversed());
        return copy;
    }

    static String str(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** 以分计的红包数显示为元，如 1250 -> "12.50" */
    static String yuan(int fen) {
        return new DecimalFormat("0.00").format(fen / 100.0);
    }

    static String ext(String fileName, String def) {
        int i = fileName == null ? -1 : fileName.lastIndexOf('.');
        return i < 0 ? def : fileName.substring(i).toLowerCase();
    }

    /** 存下上传的文件，类型按扩展名定（App 上传时给的类型常是 multipart/form-data）。 */
    void store(String path, Upload u) {
        String e = ext(path, "");
        u.contentType = e.equals(".png") ? "image/png" : e.equals(".jpg") || e.equals(".jpeg") ? "image/jpeg"
                : e.equals(".gif") ? "image/gif" : e.equals(".wav") ? "audio/wav" : e.equals(".amr") ? "audio/amr"
                : e.equals(".mp3") ? "audio/mpeg" : "application/octet-stream";
        files.put(path, u);
    }

    /** 种子图片：一张小的纯色 PNG，颜色由路径决定。 */
    void seedPicture(String path) {
        Upload u = new Upload();
        u.fileName = path;
        u.contentType = "image/png";
        // Each seed picture is a generated 16×16 single-colour PNG whose colour comes from the
        // path's hash code, not the picture the path names. Two paths get the same colour only
        // when their masked hashes match.
        u.data = Pages.png(16, 16, 0x40a0e0 ^ (path.hashCode() & 0x7f7f7f));
        files.put(path, u);
    }
}
