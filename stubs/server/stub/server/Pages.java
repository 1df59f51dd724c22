// 示例App后端的替身：一个普通的本地程序，按App自己发出的请求写成（这里是商城等网页、短链接和文件）。
// Plain stand-in for the app's backend, written from the app's own calls: the web pages, short links and files.
package stub.server;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import stub.server.BackendServer.Req;
import stub.server.BackendServer.Resp;
import stub.server.BackendServer.Upload;

/**
 * 网页（每页都有 description、shareTitle、shareImage 三个 meta，App 分享时读取）、短链接跳转、图片等文件。
 * 购物车和钱包要登录，没登录时跳到 mall/account/login（App 的网页碰到这个地址会打开登录界面）。
 */
class Pages {
    final Api api;

    Pages(Api api) {
        this.api = api;
    }

    Resp handle(Req r) {
        synchronized (api) {
            String p = r.lower.endsWith("/") ? r.lower.substring(0, r.lower.length() - 1) : r.lower;
            if (p.startsWith("s/")) {
                String target = api.shortUrls.get(r.path.substring(2));
                return target == null ? notFound(r) : Resp.redirect(target);
            }
            if (p.equals("mall") || p.equals("mall/index")) return mall(r);
            if (p.equals("mall/goods/index")) return search(r);
            if (p.startsWith("mall/shops/index/")) return shop(r, r.last());
            if (p.equals("mall/cart")) return cart(r);
            if (p.equals("mall/mywallet")) return wallet(r);
            if (p.equals("mall/account/login")) return login(r);
            if (p.equals("mall/account/forgotpassword")) return forgot(r);
            if (p.equals("mall/account/register")) return register(r);
            if (p.equals("app/download")) return download(r);
            return file(r);
        }
    }

    // ---------------- 页面 ----------------

    Resp mall(Req r) {
        StringBuilder b = new StringBuilder("<h1>示例微商城</h1>");
        for (JsonObject c : api.categories) {
            b.append("<h2><a href=\"").append(r.base).append("mall/goods/index?c=").append(enc(Api.str(c, "Title"))).append("\">")
                    .append(esc(Api.str(c, "Title"))).append("</a></h2>");
            goodsList(b, r, api.goodsOf(c.get("Id").getAsInt()));
        }
        return page(r, "示例微商城", "示例微商城：光伏主机、空气净化器，红包可兑换产品", b.toString());
    }

    /** 搜索：标题或分类名里含有关键字 c 的商品。 */
    Resp search(Req r) {
        String c = r.param("c");
        StringBuilder b = new StringBuilder("<h1>搜索：" + esc(c) + "</h1>");
        List<JsonObject> found = new java.util.ArrayList<>();
        for (JsonObject g : api.goods) {
            JsonObject cat = Api.find(api.categories, "Id", Api.str(g, "categoryId"));
            if (Api.str(g, "Title").contains(c) || (cat != null && Api.str(cat, "Title").contains(c))) found.add(g);
        }
        if (found.isEmpty()) b.append("<p>没有找到相关商品</p>");
        goodsList(b, r, found);
        return page(r, "搜索：" + c, "示例微商城里与“" + c + "”相关的 " + found.size() + " 件商品", b.toString());
    }

    Resp shop(Req r, String userId) {
        JsonObject u = Api.find(api.users, "UserId", userId);
        if (u == null) return page(r, 404, "店铺不存在", "没有这个微店", "<h1>店铺不存在</h1>");
        String name = nick(u) + "的微店";
        StringBuilder b = new StringBuilder("<h1>" + esc(name) + "</h1>");
        goodsList(b, r, api.goods);
        return page(r, name, name + "：示例App好物推荐", b.toString());
    }

    Resp cart(Req r) {
        JsonObject u = api.userOf(r);
        if (u == null) return toLogin(r);
        return page(r, "我的购物车", nick(u) + "的购物车",
                "<h1>我的购物车</h1><p>" + esc(nick(u)) + "，购物车里暂无商品。</p><p><a href=\"" + r.base + "mall\">去逛逛</a></p>");
    }

    Resp wallet(Req r) {
        JsonObject u = api.userOf(r);
        if (u == null) return toLogin(r);
        String money = Api.yuan(u.get("Score").getAsInt());
        return page(r, "我的钱包", nick(u) + "的钱包：红包" + money + "元",
                "<h1>我的钱包</h1><p id=\"money\">当前红包：" + money + "元</p><p><a href=\"" + r.base + "mall\">红包兑换产品</a></p>");
    }

    /** GET 是登录表单；POST 登录后设 .AuthCookie 并跳回 ReturnUrl。 */
    Resp login(Req r) {
        String back = r.param("ReturnUrl").isEmpty() ? r.base + "mall" : r.param("ReturnUrl");
        String msg = "";
        if (r.method.equals("POST")) {
            JsonObject u = Api.find(api.users, "UserName", r.param("UserName"));
            if (u != null && Api.str(u, "Password").equals(r.param("UserPwd"))) {
                return Resp.redirect(back).header("Set-Cookie", ".AuthCookie=" + api.newToken(u) + "; Path=/");
            }
            msg = "<p style=\"color:red\">用户名或密码错误</p>";
        }
        return page(r, "登录", "登录示例微商城", "<h1>登录</h1>" + msg + "<form method=\"post\" action=\"" + r.base
                + "mall/account/login\"><input type=\"hidden\" name=\"ReturnUrl\" value=\"" + esc(back) + "\">"
                + "<p>手机号 <input name=\"UserName\"></p><p>密码 <input type=\"password\" name=\"UserPwd\"></p>"
                + "<p><button type=\"submit\">登录</button></p></form><p><a href=\"" + r.base
                + "mall/account/Forgotpassword\">找回密码</a></p>");
    }

    Resp forgot(Req r) {
        return page(r, "找回密码", "找回示例App账号的密码",
                "<h1>找回密码</h1><p>请拨打客服电话 400-000-0000，核对注册手机号后为您重置密码。</p>");
    }

    /** 邀请注册页：r 是邀请人的 UserId，注册时作为 Reference。 */
    Resp register(Req r) {
        JsonObject inviter = Api.find(api.users, "UserId", r.param("r"));
        String who = inviter == null ? "" : esc(nick(inviter)) + " 邀请您注册示例App。";
        return page(r, "注册有礼", "注册示例App，赢取红包",
                "<h1>注册有礼</h1><p>" + who + "</p>"
                        + "<form method=\"post\" action=\"" + r.base + "api/Account/SendSMS\"><p>手机号 <input name=\"UserName\"> "
                        + "<button type=\"submit\">获取验证码</button></p></form>"
                        + "<form method=\"post\" action=\"" + r.base + "api/Account/Register\">"
                        + "<input type=\"hidden\" name=\"Reference\" value=\"" + esc(r.param("r")) + "\">"
                        + "<p>手机号 <input name=\"UserName\"></p><p>验证码 <input name=\"smsKey\"></p>"
                        + "<p>密码 <input type=\"password\" name=\"UserPwd\"></p><p><button type=\"submit\">注册</button></p></form>");
    }

    Resp download(Req r) {
        JsonObject newest = null;
        for (JsonObject rel : api.releases) {
            if (newest == null || rel.get("versionCode").getAsInt() > newest.get("versionCode").getAsInt()) newest = rel;
        }
        String apk = r.base + Api.str(newest, "apkUrl");
        return page(r, "示例App下载", "下载示例App " + Api.str(newest, "versionName") + "，赢取红包啦",
                "<h1>示例App " + esc(Api.str(newest, "versionName")) + "</h1><p>" + esc(Api.str(newest, "appDescription"))
                        + "</p><p><a id=\"apk\" href=\"" + apk + "\">下载安装包</a></p>");
    }

    /** 服务器上的文件；找不到 a_ss.jpg（论坛小图）时给 a.jpg。 */
    Resp file(Req r) {
        Upload f = api.files.get(r.path);
        if (f == null && r.path.contains("_ss")) f = api.files.get(r.path.replace("_ss", ""));
        if (f == null) return null;
        return Resp.bytes(f.contentType == null ? "application/octet-stream" : f.contentType, f.data);
    }

    // ---------------- 工具 ----------------

    Resp toLogin(Req r) {
        return Resp.redirect(r.base + "mall/account/login?ReturnUrl=" + enc(r.base + r.path));
    }

    Resp notFound(Req r) {
        return page(r, 404, "页面不存在", "页面不存在", "<h1>页面不存在</h1>");
    }

    Resp page(Req r, String title, String description, String body) {
        return page(r, 200, title, description, body);
    }

    Resp page(Req r, int status, String title, String description, String body) {
        String image = api.banners.isEmpty() ? "" : r.base + Api.str(api.banners.get(0), "picFolder") + Api.str(api.banners.get(0), "picUrl");
        return Resp.html(status, "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(title) + "</title>"
                + "<meta name=\"description\" content=\"" + esc(description) + "\">"
                + "<meta name=\"shareTitle\" content=\"" + esc(title) + "\">"
                + "<meta name=\"shareImage\" content=\"" + esc(image) + "\">"
                + "</head><body>" + body + "</body></html>");
    }

    void goodsList(StringBuilder b, Req r, List<JsonObject> list) {
        b.append("<ul>");
        for (JsonObject g : list) {
            b.append("<li><img src=\"").append(r.base).append(Api.str(g, "Img")).append("\" width=\"48\" height=\"48\"> ")
                    .append(esc(Api.str(g, "Title"))).append(" ￥").append(Api.str(g, "Price")).append("</li>");
        }
        b.append("</ul>");
    }

    static String nick(JsonObject u) {
        return Api.str(u, "NickName").isEmpty() ? Api.str(u, "UserName") : Api.str(u, "NickName");
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String enc(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /** 一张 w×h 的纯色 PNG。 */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) {
                    raw.write(rgb >> 16 & 0xff);
                    raw.write(rgb >> 8 & 0xff);
                    raw.write(rgb & 0xff);
                }
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                d.write(raw.toByteArray());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(out);
            o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream ih = new DataOutputStream(ihdr);
            ih.writeInt(w);
            ih.writeInt(h);
            ih.write(new byte[]{8, 2, 0, 0, 0});
            chunk(o, "IHDR", ihdr.toByteArray());
            chunk(o, "IDAT", z.toByteArray());
            chunk(o, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        o.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        o.write(t);
        o.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt((int) crc.getValue());
    }
}
