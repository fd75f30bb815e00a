/*
 * Stand-in for the app's servers (the platform API, the central API, the MQTT broker), used by the tests
 * and by the start command. It is not the real servers.
 *
 * AccountApi: captcha, SMS code and login, platforms and operators, the account, coins and ads,
 * uploads and logs, payment, the update check and the server-status check.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import stubserver.Router.Req;
import stubserver.State.Account;
import stubserver.State.Operator;
import stubserver.State.Session;

import static stubserver.Router.bad;
import static stubserver.Router.err;

final class AccountApi {
    /** The version the stand-in offers for download, newer than the app's own (1.0). */
    static final String LATEST_VERSION = "1.1";
    static final long CODE_TTL = 600, CAPTCHA_TTL = 600;

    private AccountApi() {}

    static void register(Router r, String brokerUrl) {
        r.open("app/user/login-captcha", AccountApi::captcha);
        r.open("app/user/getCode-common", AccountApi::smsCode);
        r.open("app/user/login-commonv1", q -> login(q, brokerUrl));
        r.central("app/user/login-commonv1", false, q -> login(q, brokerUrl));
        r.on("app/user/login-switch", q -> login(q, brokerUrl));
        r.on("app/user/login-list", AccountApi::platforms);
        r.open("app/user/checkUpdate", AccountApi::checkUpdate);
        r.on("app/user/info", AccountApi::goldInfo);
        r.on("app/user/ads-track", AccountApi::adsTrack);
        r.on("app/user/live-merchant", q -> Json.page(merchants(q), 0, 100));
        r.on("live/live-merchantList", q -> Json.page(merchants(q), q.offset(), 10));
        r.on("app/user/live-init", AccountApi::vipLevels);
        r.on("app/pay/wx-task", q -> {
            String prepayId = q.st.prepays.get(q.need("order_id"));
            if (prepayId == null) throw err(60001, "订单未支付");   // unpaid, unless a test made the order payable
            // The app id and partner id here are fixed values, not ids issued to a merchant by
            // WeChat Pay.
            Map<String, String> cfg = Map.of("appid", "YOUR_WECHAT_APP_ID", "partnerid", "1900000109",
                    "prepayid", prepayId, "noncestr", Long.toHexString(q.st.codes.nextLong()),
                    "timestamp", String.valueOf(Json.now()), "package", "Sign=WXPay");
            return Json.ok("cfg", Json.obj("appid", cfg.get("appid"), "mch_id", cfg.get("partnerid"),
                    "nonce_str", cfg.get("noncestr"), "prepay_id", prepayId, "result_code", "SUCCESS",
                    "return_code", "SUCCESS", "return_msg", "OK", "app_sign", Sign.compute(cfg, false).toUpperCase(),
                    "trade_type", "APP", "timestamp", Long.parseLong(cfg.get("timestamp"))));
        });
        r.on("app/log/log-token", q -> {
            q.account().pushToken = q.need("token");
            return Json.ok();
        });
        r.on("file/upload", q -> upload(q, true));
        r.on("file/upload-file", q -> upload(q, false));
        r.on("app/log/log", AccountApi::logUploaded);
        r.central("app/user/info-yys", true, AccountApi::operators);
        r.central("app/user/info-changeYys", true, AccountApi::changeOperator);
        r.central("app/user/info-getCaCode", true, q -> {
            sendCode(q, q.account().phone);
            return Json.ok();
        });
        r.central("app/user/info-ca", true, AccountApi::cancelAccount);
        // the server-status (licence) check: this stand-in's server is always expired (status 2)
        r.central("app/log/log-statistics", false, q -> Json.ok("status", 2, "queueNum", 0));
    }

    // ---------------------------------------------------------------- login
    static JsonObject captcha(Req q) {
        State.Captcha c = new State.Captcha();
        c.requestId = UUID.randomUUID().toString().replace("-", "");
        int a = 1 + q.st.codes.nextInt(20), b = 1 + q.st.codes.nextInt(20);
        switch (q.st.codes.nextInt(3)) {
            case 0 -> { c.question = a + " + " + b + " = ?"; c.answer = a + b; }
            case 1 -> { c.question = Math.max(a, b) + " - " + Math.min(a, b) + " = ?"; c.answer = Math.abs(a - b); }
            default -> { a = 1 + a % 9; b = 1 + b % 9; c.question = a + " x " + b + " = ?"; c.answer = a * b; }
        }
        c.createdAt = Json.now();
        q.st.captchas.put(c.requestId, c);
        System.out.println("[stub-server] captcha " + c.requestId + ": " + c.question + " (answer " + c.answer + ")");
        return Json.ok("request_id", c.requestId, "url", q.st.web + "/captcha/" + c.requestId + ".png");
    }

    static JsonObject smsCode(Req q) {
        String phone = q.need("phone");
        if (!phone.matches("1\\d{10}")) throw bad("请输入正确的手机号");
        sendCode(q, phone);
        return Json.ok();
    }

    static void sendCode(Req q, String phone) {
        String code = String.format("%06d", q.st.codes.nextInt(1_000_000));
        q.st.smsCodes.put(phone, code);
        q.st.smsTimes.put(phone, Json.now());
        // The code only goes to the console; a real SMS login sends it to the phone as a text
        // message.
        System.out.println("[stub-server] SMS to " + phone + ": your code is " + code);
    }

    static boolean codeValid(Req q, String phone, String code) {
        Long sent = q.st.smsTimes.get(phone);
        return code.equals(q.st.smsCodes.get(phone)) && sent != null && Json.now() - sent <= CODE_TTL;
    }

    /**
     * login-commonv1 {account, verify_code, request_id, captcha}: a login by SMS code and captcha;
     * login-commonv1 / login-switch {account, platform_id} with a valid access_token: a re-login
     * (auto-login, operator or platform switch) that keeps the token and moves the session.
     */
    static JsonObject login(Req q, String brokerUrl) {
        String phone = q.need("account");
        Account a;
        Session s;
        if (!q.str("verify_code").isEmpty()) {
            if (!phone.matches("1\\d{10}")) throw bad("请输入正确的手机号");
            State.Captcha c = q.st.captchas.get(q.need("request_id"));
            if (c == null || Json.now() - c.createdAt > CAPTCHA_TTL) throw err(40010, "图形验证码已失效，请刷新");
            if (!q.need("captcha").equals(String.valueOf(c.answer))) throw err(40011, "计算结果不正确");
            if (!codeValid(q, phone, q.str("verify_code"))) throw err(40012, "短信验证码不正确或已过期");
            q.st.captchas.remove(c.requestId);
            q.st.smsCodes.remove(phone);
            a = q.st.account(phone);
            if (a == null) a = q.st.createAccount(phone, null, "1");
            s = new Session();
            s.token = UUID.randomUUID().toString().replace("-", "");
            s.accountPhone = phone;
            s.platformId = a.platforms.get(0);
            q.st.sessions.put(s.token, s);
        } else {
            s = q.session;
            if (s == null) throw err(Router.NO_SESSION, "登录已失效，请重新登录");
            a = q.account();
            if (!a.phone.equals(phone)) throw err(Router.FORBIDDEN, "账号与登录信息不符");
            String pid = q.str("platform_id").isEmpty() ? s.platformId : q.str("platform_id");
            if (!a.platforms.contains(pid)) throw err(Router.FORBIDDEN, "你不在该直播平台");
            s.platformId = pid;
        }
        State.Platform p = q.st.platforms.get(s.platformId);
        Operator op = q.st.operator(a, s.platformId);
        String web = q.st.web;
        return Json.ok("user_id", a.user_id, "avatar", a.avatar, "name", a.name, "phone", a.phone,
                "wid", op.wid, "unid", op.unid, "merchant_name", op.merchantName, "platform_id", p.platform_id,
                "num", q.st.roomsOf(a.phone, p.platform_id).size(), "title", p.name, "api", q.st.api,
                "total", a.platforms.size(), "access_token", s.token, "is_auth", a.isAuth, "tcp_url", brokerUrl,
                "tab", Json.obj("show_community", true, "show_live", a.isAnchor, "show_video", true, "show_task", true),
                "menu", Json.obj("task", web + "/web/task?platform=" + p.platform_id, "mine", web + "/web/mine",
                        "college", web + "/web/college", "trend", web + "/web/trend"),
                "yys_id", op.id, "yys_name", op.name, "ads_cfg", q.st.adsCfg, "ads_gold_alis", "金币",
                "ads_switch", a.ads, "ads_alert", a.ads);
    }

    static JsonObject platforms(Req q) {
        Account a = q.account();
        List<JsonObject> list = new ArrayList<>();
        for (String pid : a.platforms) {
            State.Platform p = q.st.platforms.get(pid);
            list.add(Json.obj("platform_id", pid, "name", p.name, "icon", p.icon,
                    "num", q.st.roomsOf(a.phone, pid).size(), "total", a.platforms.size()));
        }
        return Json.page(list, q.offset(), 20);
    }

    // ---------------------------------------------------------------- operators and account (central API)
    static JsonObject operators(Req q) {
        List<JsonObject> list = new ArrayList<>();
        for (Operator o : q.platform().operators) list.add(Json.obj("id", o.id, "name", o.name));
        return Json.ok("list", list);
    }

    static JsonObject changeOperator(Req q) {
        String id = q.need("id");
        for (Operator o : q.platform().operators)
            if (o.id.equals(id)) {
                q.account().yys.put(q.session.platformId, id);
                return Json.ok("wid", o.wid, "unid", o.unid);
            }
        throw err(Router.NOT_FOUND, "运营商不存在");
    }

    static JsonObject cancelAccount(Req q) {
        Account a = q.account();
        if (!codeValid(q, a.phone, q.need("code"))) throw err(40012, "验证码不正确或已过期");
        q.st.smsCodes.remove(a.phone);
        q.st.accounts.remove(a.phone);
        q.st.sessions.values().removeIf(s -> s.accountPhone.equals(a.phone));
        q.st.rooms.values().removeIf(r -> r.ownerPhone.equals(a.phone));
        return Json.ok();
    }

    // ---------------------------------------------------------------- coins, ads, merchants, levels
    static JsonObject goldInfo(Req q) {
        Account a = q.account();
        return Json.ok("gold", String.valueOf(a.gold), "wechat_qrcode", q.st.img("qrcode-" + a.user_id),
                "detail_url", q.st.web + "/web/gold?user=" + a.user_id, "lev_name", a.gold >= 1000 ? "黄金会员" : "普通会员",
                "lev_expires", State.time(Json.now() + 30 * 86400L, "yyyy-MM-dd"));
    }

    /**
     * ads-track {code_id, action}: 1 = shown (a draw ad: watched), 2 = a rewarded video completed (a draw ad:
     * clicked), 3 = clicked. The reward (coins up to the daily cap) comes with a rewarded video's 2, a draw ad's 1.
     */
    static JsonObject adsTrack(Req q) {
        Account a = q.account();
        String code = q.need("code_id");
        Map<String, Integer> cfg = q.st.adsCfg.get(code);
        if (cfg == null) throw bad("未知的广告位");
        int gold = 0;
        if (q.need("action").equals(q.st.drawAds.contains(code) ? "1" : "2")) {
            String today = State.time(Json.now(), "yyyy-MM-dd ") + code;
            int done = a.adsToday.getOrDefault(today, 0);
            if (done < cfg.get("max")) {
                gold = cfg.get("gold");
                a.gold += gold;
                a.adsToday.put(today, done + 1);
            }
        }
        return Json.ok("gold", gold, "gold_name", "金币", "total_gold", a.gold);
    }

    /** The merchants of the session's platform (one per operator), the current one first. */
    static List<JsonObject> merchants(Req q) {
        Operator current = q.operator();
        List<JsonObject> list = new ArrayList<>();
        list.add(merchant(q, current));
        for (Operator o : q.platform().operators) if (o != current) list.add(merchant(q, o));
        return list;
    }

    static JsonObject merchant(Req q, Operator o) {
        return Json.obj("wid", o.wid, "unid", o.unid, "name", o.merchantName, "logo", o.logo,
                "url", q.st.web + "/web/merchant?wid=" + o.wid);
    }

    static JsonObject vipLevels(Req q) {
        String[] names = {"青铜会员", "白银会员", "黄金会员"}, colors = {"#CD7F32", "#A8A9AD", "#FFD700"};
        List<JsonObject> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++)
            list.add(Json.obj("name", names[i], "lev", i + 1, "grade", "V" + (i + 1), "medal", q.st.img("medal-" + (i + 1)),
                    "medal_unactivated", q.st.img("medal-off-" + (i + 1)), "picture_widget", q.st.img("widget-" + (i + 1)),
                    "icon", q.st.img("vip-" + (i + 1)), "color", colors[i]));
        return Json.page(list, 0, 100);
    }

    static JsonObject checkUpdate(Req q) {
        boolean newer = compareVersions(LATEST_VERSION, q.str("ver")) > 0;
        return Json.ok("is_update", newer, "is_important", false, "file_md5", newer ? Sign.md5(apk(LATEST_VERSION)) : "", "title", "版本更新",
                "content", newer ? "修复已知问题" : "已是最新版本", "time", State.time(Json.now(), "yyyy-MM-dd"),
                "url", newer ? q.st.web + "/static/app-" + LATEST_VERSION + ".apk" : "", "version", LATEST_VERSION);
    }

    /** The package of a version, as /static/app-{version}.apk serves it. */
    static byte[] apk(String version) {
        byte[] bytes = new byte[256 * 1024];
        // The bytes come from a Random seeded with the version string's hash, so every call for
        // one version gives the same 256 KiB and the MD5 that checkUpdate reports matches the
        // download; unlike a real update package, which is a zip archive, these bytes are not an
        // installable APK.
        new java.util.Random(version.hashCode()).nextBytes(bytes);
        return bytes;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.isEmpty() ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length ? parse(x[i]) : 0, v = i < y.length ? parse(y[i]) : 0;
            if (u != v) return Integer.compare(u, v);
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- uploads and logs
    /** file/upload (images: {location, width, height}) and file/upload-file ({path}): keeps the bytes and serves them. */
    static JsonObject upload(Req q, boolean image) {
        Router.Part part = q.files.get("file");
        if (part == null || part.bytes.length == 0) throw bad("缺少上传的文件");
        State.Upload u = new State.Upload();
        u.id = q.st.nextId();
        u.name = part.filename == null ? "file" : part.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        u.type = part.contentType;
        u.bytes = part.bytes;
        if (image) {
            try {
                BufferedImage img = ImageIO.read(new ByteArrayInputStream(part.bytes));
                if (img == null) throw bad("上传的文件不是图片");
                u.width = img.getWidth();
                u.height = img.getHeight();
            } catch (IOException e) {
                throw bad("上传的文件不是图片");
            }
        }
        q.st.uploads.put(u.id, u);
        String url = q.st.web + "/files/" + u.id + "/" + u.name;
        return image ? Json.ok("location", url, "width", u.width, "height", u.height) : Json.ok("path", url);
    }

    static JsonObject logUploaded(Req q) {
        String path = q.need("file_path");
        String prefix = q.st.web + "/files/";
        String id = path.startsWith(prefix) ? path.substring(prefix.length()).split("/")[0] : "";
        if (!q.st.uploads.containsKey(id)) throw err(Router.NOT_FOUND, "日志文件不存在");
        q.st.logUploads.add(Json.obj("telephone", q.str("telephone"), "file_path", path, "time", Json.now()));
        return Json.ok();
    }
}
