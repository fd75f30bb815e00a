/*
 * Stand-in for the app's servers (the platform API, the central API, the MQTT broker), used by the tests
 * and by the start command. It is not the real servers.
 *
 * State: everything the stand-in knows, in memory, with the data it starts with. Entity fields are named
 * as in the app's models (com.rensatro.tklive.model), so Gson writes them in the shape the app reads;
 * transient fields are the stand-in's own bookkeeping.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;

final class State {
    // ---------------------------------------------------------------- entities
    static final class Platform {
        String platform_id, name, icon;
        transient List<Operator> operators = new ArrayList<>();
        transient Activity activity;
    }

    /** An operator ("运营商", yys) of a platform; it stands for one merchant (wid/unid). */
    static final class Operator {
        String id, name;
        transient String wid, unid, merchantName, logo, platformId;
    }

    static final class Account {
        String user_id, phone, name, avatar;
        transient boolean isAuth, isAnchor = true;
        transient List<String> platforms = new ArrayList<>();
        transient Map<String, String> yys = new HashMap<>();          // platform id -> operator id
        transient int gold;
        transient double balance = 500, merchantBalance = 2000;
        transient Map<String, Integer> adsToday = new HashMap<>();    // day + ad code id -> rewards that day
        transient boolean ads = true;                                 // ads on (switch and task-centre alert)
        transient Set<String> rewardedVideos = new HashSet<>(), praised = new HashSet<>(), follows = new HashSet<>();
        transient List<Music> collected = new ArrayList<>();
        transient String pushToken;
        transient Set<Integer> homeLabels;                            // the material labels of the account's home (null: all)
    }

    static final class Session {
        String token, accountPhone, platformId;
    }

    static final class Captcha {
        String requestId, question;
        int answer;
        long createdAt;
    }

    static final class Viewer {
        String id, name, pic, thumb_pic, lev = "0", phone = "", info;
        int vip_lev, rank;
        String total, fans_num = "0", focus_num = "0", like_num = "0";
        boolean is_focus, is_anchor;
    }

    static final class Share {
        String title, desc, link, imgUrl;
    }

    static final class SteamUrl {
        String origin;
    }

    /** A live room, shaped as model/LiveRoom. */
    static final class Room {
        String id, title, pic_path, group_name, status, rtmp_url, wid, unid, horizontal_icon, code, group_id;
        long start_time;
        int live_status = 2, pay_type, push_device;
        float price;
        boolean is_trans, has_notice, redpaper_show = true;
        String be_trans_live_name, merchant_name, notice_edit, notice_create, statistic_url, benefit = "0",
                order_top_url, paid_user_url, pc_live_docs, content;
        Share share_info, share_notice;
        SteamUrl url;
        List<String> pc_play_obs;
        // bookkeeping
        transient String ownerPhone, platformId, transTo;
        transient boolean living, banned;
        transient long liveStartedAt, liveSecondsTotal, lastNotice, fluxKb = 50L * 1024 * 1024;
        transient int session, likes, popularity, fansNum, never_receive = 1, acc_never_receive = 1;
        transient List<JsonObject> chats = new ArrayList<>();
        transient Set<String> muted = new HashSet<>(), admins = new HashSet<>();
        transient List<Viewer> online = new ArrayList<>();
        transient List<Gift> gifts = new ArrayList<>();
        transient String gangName = "铁粉团";
        transient List<Gift> fans = new ArrayList<>();
        transient List<Invitation> invitations = new ArrayList<>();
        transient Map<Integer, List<String>> products = new LinkedHashMap<>();  // product type -> ids, in order
        transient Set<String> shown = new HashSet<>();                          // ids on show
        transient String explaining;                                            // id being explained
        transient List<Explain> explains = new ArrayList<>();
        transient List<Playback> playbacks = new ArrayList<>();
        transient List<RedPaper> redPapers = new ArrayList<>();
        transient JsonElement streamer, productAds, productPos;
        transient JsonArray anchorAds = new JsonArray();
        transient List<JsonObject> pictureAds = new ArrayList<>();
        transient List<JsonObject> pkLog = new ArrayList<>(), accLog = new ArrayList<>();
        transient Pk pk;
        transient AccTask acc;
        transient int visitorSpeak = 1, visitorManagerSpeak = 1;
    }

    static final class Gift {
        Viewer viewer;
        double amount;
        int module, session;   // module 1 = gifts, 2 = rewards; session = live session number (0 = before)
    }

    static final class Invitation {
        Viewer inviter;
        String inviteeName;
        long time;
    }

    static final class Explain {
        String id, product_id, start_time, end_time, total_time;
        long start_at, end_at;
        int time_offset_start, time_offset_end, product_type;
        JsonObject product;
        transient String playbackId;
        transient int session;
    }

    /** A playback of an ended live, shaped as model/Playback. */
    static final class Playback {
        String id, date, title, pic_path, duration, num_visitors, play_url, pay_item_id, price = "0",
                first_frame_graph, benefit = "0";
        int show = 1, pay_type, explain_num;
        boolean need_pay;
        transient int session;
        transient String code = "";                  // the viewing password, of a pay_type 2 playback
    }

    static final class RedPaper {
        String id, total, wid, name, thumb_pic, xuid, info, label;
        int type, num, status, start_time, surplus_num;
        transient int payType;
        transient List<JsonObject> grabs = new ArrayList<>();
    }

    static final class Pk {
        String logId;
        Room a, b;          // a invited b
        long endAt;
        int round = 1;
        boolean ended, aAgain, bAgain;
        transient ScheduledFuture<?> timer;
        Room other(Room r) { return r == a ? b : a; }
    }

    static final class Invite {
        String logId, kind;   // kind "pk" or "acc"
        Room from, to;
        long time;
    }

    static final class AccTask {
        String id;
        List<Room> members = new ArrayList<>();
    }

    static final class Product {
        String id, name, price, income, profit, help_gain, pic, url, discount_amount, actual_amount,
                coupon_price, ms;
        int sale_nums, self_type, order_num, pay_type, product_type;
        boolean is_show, is_drainage;
        transient String platformId, shopId;
        transient int acType;
    }

    static final class Shop {
        String id, name, logo, address, distance;
        transient String platformId;
    }

    static final class Video {
        String id, content, user_url, shop_url, url;
        JsonObject author, side;
        boolean is_praise, is_focus, is_self, is_shop;
        int praise, comment_num, views, type = 1, wid, unid, is_official, product_type = -1;
        List<JsonObject> attachment = new ArrayList<>(), product = new ArrayList<>();
        Share shareInfo;
        transient String platformId, authorId;
    }

    static final class Material {
        String id, name, logo, content, wid, unid, user_id, created_at;
        List<String> pictures = new ArrayList<>();
        JsonObject product;
        transient int type;
    }

    static final class VideoMaterial {
        String title, thumb, url, mime = "video/mp4", duration, size;
        transient String wid;
    }

    static final class Album {
        String id, icon, name, created_at;
        int total;
        transient List<Music> tracks = new ArrayList<>();
    }

    static final class Music {
        String title, thumbnail, author, time, hash, url;
        int duration, code = 1;
        boolean free = true, collected;
    }

    static final class Upload {
        String id, name, type;
        byte[] bytes;
        int width, height;
    }

    static final class Activity {
        String aid, title, rules, state = "进行中", reward;
        boolean is_over;
        long start_time, end_time;
        String end_time_txt;
    }

    // ---------------------------------------------------------------- state
    final String web, api;                 // http://127.0.0.1:port and the platform API base (no trailing '/')
    private int seq = 100000;
    final Map<String, Platform> platforms = new LinkedHashMap<>();
    final Map<String, Account> accounts = new LinkedHashMap<>();     // by phone
    final Map<String, Session> sessions = new HashMap<>();           // by access token
    final Map<String, Captcha> captchas = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();            // phone -> last code
    final Map<String, Long> smsTimes = new HashMap<>();
    final Map<String, Room> rooms = new LinkedHashMap<>();
    final List<Viewer> viewers = new ArrayList<>();
    final List<Product> products = new ArrayList<>();
    final List<Shop> shops = new ArrayList<>();
    final List<Video> videos = new ArrayList<>();
    final List<Material> materials = new ArrayList<>();
    final List<VideoMaterial> videoMaterials = new ArrayList<>();
    final List<Album> albums = new ArrayList<>();
    final List<JsonObject> motions = new ArrayList<>(), strategies = new ArrayList<>();
    final Map<String, Upload> uploads = new HashMap<>();
    final List<JsonObject> logUploads = new ArrayList<>();
    final Map<String, Invite> invites = new HashMap<>();
    final Map<String, AccTask> accTasks = new HashMap<>();
    final Map<String, Map<String, Integer>> adsCfg = new LinkedHashMap<>();
    final Map<String, String> prepays = new HashMap<>();            // order_id -> WeChat prepay_id (StubServer.prepay)
    /** Draw-feed code ids: their gold comes with action 1 (watched); a rewarded video's with action 2 (completed). */
    final Set<String> drawAds = new HashSet<>();
    final Random random = new Random(7);                              // seeds the data: the same on every start
    final Random codes = new Random();                                // captchas and SMS codes

    State(String web, String api) {
        this.web = web;
        this.api = api;
        seed();
    }

    String nextId() {
        return String.valueOf(++seq);
    }

    String img(String label) {
        return web + "/static/" + label + ".png";
    }

    static String time(long seconds, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
    }

    Account account(String phone) {
        return accounts.get(phone);
    }

    Account accountById(String userId) {
        for (Account a : accounts.values()) if (a.user_id.equals(userId)) return a;
        return null;
    }

    Operator operator(Account a, String platformId) {
        Platform p = platforms.get(platformId);
        String id = a.yys.get(platformId);
        for (Operator o : p.operators) if (o.id.equals(id)) return o;
        return p.operators.get(0);
    }

    Viewer viewer(String id) {
        for (Viewer v : viewers) if (v.id.equals(id)) return v;
        return null;
    }

    Product product(String id) {
        for (Product p : products) if (p.id.equals(id)) return p;
        return null;
    }

    List<Room> roomsOf(String phone, String platformId) {
        List<Room> list = new ArrayList<>();
        for (Room r : rooms.values())
            if (r.ownerPhone.equals(phone) && r.platformId.equals(platformId)) list.add(r);
        return list;
    }

    String topic(Room r) {
        return "live/room/" + r.id;
    }

    String commonTopic(String platformId) {
        return "live/platform/" + platformId;
    }

    // ---------------------------------------------------------------- accounts and rooms
    Account createAccount(String phone, String name, String... platformIds) {
        Account a = new Account();
        a.user_id = nextId();
        a.phone = phone;
        a.name = name != null ? name : "主播" + phone.substring(phone.length() - 4);
        a.avatar = img("avatar-" + a.user_id);
        for (String p : platformIds) {
            a.platforms.add(p);
            a.yys.put(p, platforms.get(p).operators.get(0).id);
            createRoom(a, p, a.name + "的直播间");
        }
        accounts.put(phone, a);
        return a;
    }

    Room createRoom(Account owner, String platformId, String title) {
        Operator op = operator(owner, platformId);
        Room r = new Room();
        r.id = nextId();
        r.ownerPhone = owner.phone;
        r.platformId = platformId;
        r.title = title;
        r.pic_path = img("cover-" + r.id);
        r.horizontal_icon = img("cover-h-" + r.id);
        r.wid = op.wid;
        r.unid = op.unid;
        r.group_id = "g" + r.id;
        r.group_name = op.merchantName + "直播群";
        r.merchant_name = op.merchantName;
        r.rtmp_url = "rtmp://127.0.0.1:1935/live/" + r.id;
        r.url = new SteamUrl();
        r.url.origin = web + "/live/" + r.id + ".flv";                  // HTTP-FLV: the relay plays it as live FLV
        r.pc_play_obs = List.of("rtmp://127.0.0.1:1935/live/", r.id);
        r.pc_live_docs = web + "/web/obs";
        r.notice_edit = web + "/web/notice?id=" + r.id;
        r.notice_create = r.notice_edit;
        r.statistic_url = web + "/web/statistic?id=" + r.id;
        r.order_top_url = web + "/web/orders?id=" + r.id;
        r.paid_user_url = web + "/web/paid?id=" + r.id;
        r.share_info = share(r.title, "快来" + owner.name + "的直播间看看", web + "/web/room?id=" + r.id, r.pic_path);
        r.share_notice = share(r.title + "（预告）", "直播预告", web + "/web/notice?id=" + r.id, r.pic_path);
        r.content = "欢迎来到" + title;
        r.code = "";
        updateStatus(r);
        // an audience, their gifts, the fans group and invitations, drawn from the seeded viewers
        Random rnd = new Random(Long.parseLong(r.id));
        List<Viewer> pool = new ArrayList<>(viewers);
        for (int i = 0, n = 8 + rnd.nextInt(8); i < n; i++) r.online.add(pool.remove(rnd.nextInt(pool.size())));
        for (int i = 0; i < 20; i++) {
            Gift g = new Gift();
            g.viewer = r.online.get(rnd.nextInt(r.online.size()));
            g.amount = 1 + rnd.nextInt(100);
            g.module = 1 + rnd.nextInt(2);
            r.gifts.add(g);
        }
        for (int i = 0; i < 6; i++) {
            Gift g = new Gift();
            g.viewer = r.online.get(i);
            g.amount = 10 * (6 - i) + rnd.nextInt(10);
            r.fans.add(g);
        }
        for (int i = 0; i < 12; i++) {
            Invitation inv = new Invitation();
            inv.inviter = r.online.get(rnd.nextInt(4));
            inv.inviteeName = "新用户" + (i + 1);
            inv.time = Json.now() - 6 * 3600L * i;                      // over today, yesterday and the day before
            r.invitations.add(inv);
        }
        r.fansNum = 100 + rnd.nextInt(900);
        rooms.put(r.id, r);
        return r;
    }

    static Share share(String title, String desc, String link, String img) {
        Share s = new Share();
        s.title = title;
        s.desc = desc;
        s.link = link;
        s.imgUrl = img;
        return s;
    }

    static void updateStatus(Room r) {
        r.live_status = r.living ? 1 : (r.session > 0 ? 3 : 2);
        r.status = r.living ? "直播中" : (r.session > 0 ? "已结束" : "未开播");
    }

    /** The viewers of the room's online list that are VIPs. */
    static List<Viewer> vips(Room r) {
        List<Viewer> list = new ArrayList<>();
        for (Viewer v : r.online) if (v.vip_lev > 0) list.add(v);
        return list;
    }

    // ---------------------------------------------------------------- what the stand-in starts with
    private void seed() {
        String[][] ops = {{"1", "TK直播·华东"}, {"2", "TK直播·华南"}};
        for (String[] p : ops) {
            Platform pf = new Platform();
            pf.platform_id = p[0];
            pf.name = p[1];
            pf.icon = img("platform-" + p[0]);
            for (int i = 1; i <= 2; i++) {
                Operator o = new Operator();
                o.id = p[0] + i;
                o.name = (i == 1 ? "移动" : "联通") + "运营商" + p[0];
                o.wid = "20" + p[0] + i;
                o.unid = "30" + p[0] + i;
                o.merchantName = p[1].substring(5) + (i == 1 ? "一号店" : "二号店");
                o.logo = img("merchant-" + o.wid);
                o.platformId = p[0];
                pf.operators.add(o);
            }
            Activity act = new Activity();
            act.aid = "a" + p[0];
            act.title = "主播争霸赛";
            act.start_time = Json.now() - 86400;
            act.end_time = Json.now() + 6 * 86400;
            act.end_time_txt = time(act.end_time, "MM月dd日 HH:mm");
            act.rules = "按直播间人气排名，前三名获得流量奖励。";
            act.reward = "流量100G";
            pf.activity = act;
            platforms.put(p[0], pf);
        }
        // the code ids the app reads (AdManager, the stand-in ad SDK's id maps): gold a reward, rewards (shows) a day
        adsCfg.put("947416434", Map.of("gold", 10, "max", 5));          // task centre's rewarded video
        adsCfg.put("947416439", Map.of("gold", 10, "max", 5));          // Mine's rewarded video: csj, baidu, gdt
        adsCfg.put("7637053", Map.of("gold", 8, "max", 3));
        adsCfg.put("9002211971960600", Map.of("gold", 8, "max", 3));
        adsCfg.put("947416447", Map.of("gold", 5, "max", 5));           // the feed's draw ads: csj, ks
        adsCfg.put("6569000001", Map.of("gold", 5, "max", 5));
        adsCfg.put("DRAW_AD_SLOT_ID", Map.of("gold", 5, "max", 10));    // the feed's reward label
        adsCfg.put("stub-csj-ad_splash", Map.of("gold", 0, "max", 10)); // the splash channel
        adsCfg.put("YOUR_AD_CODE_ID", Map.of("gold", 5, "max", 5));     // the interstitial between home tabs (csj ad_inter)
        adsCfg.put("YOUR_REWARD_AD_SLOT_ID", Map.of("gold", 10, "max", 5)); // the task centre slots' gold label
        drawAds.addAll(List.of("947416447", "6569000001"));

        for (int i = 1; i <= 30; i++) {
            Viewer v = new Viewer();
            v.id = String.valueOf(9000 + i);
            v.name = String.format("观众%02d", i);
            v.pic = v.thumb_pic = img("viewer-" + v.id);
            v.vip_lev = i % 4 == 0 ? 1 + (i / 4) % 3 : 0;
            v.lev = String.valueOf(v.vip_lev);
            v.info = "来自" + (i % 2 == 0 ? "杭州" : "广州");
            viewers.add(v);
        }
        // other anchors, live now: the partners for PK, link-mic, relays and the lists
        String[] bots = {"小雨", "阿杰", "糖糖", "大熊"};
        for (int i = 0; i < bots.length; i++) {
            Account bot = createAccount("1390000000" + (i + 1), bots[i], "1", "2");
            for (Room r : rooms.values())
                if (r.ownerPhone.equals(bot.phone)) {
                    r.living = true;
                    r.session = 1;
                    r.liveStartedAt = Json.now() - 600L * (i + 1);
                    r.start_time = r.liveStartedAt;
                    r.popularity = 1000 * (i + 1);
                    updateStatus(r);
                }
        }
        createAccount("13800000001", "测试主播一", "1");
        createAccount("13800000002", "测试主播二", "1", "2");
        createAccount("13800000003", "流量将尽的主播", "1");
        for (Room r : roomsOf("13800000003", "1")) r.fluxKb = LiveApi.FLUX_KB_PER_SECOND * 5;   // a few seconds of live left

        String[] shopNames = {"街角咖啡", "鲜果工坊", "书香小屋"};
        for (String pid : platforms.keySet()) {
            for (int i = 0; i < shopNames.length; i++) {
                Shop s = new Shop();
                s.id = nextId();
                s.name = shopNames[i];
                s.logo = img("shop-" + s.id);
                s.address = "幸福路" + (10 + i) + "号";
                s.distance = (300 + 450 * i) + "m";
                s.platformId = pid;
                shops.add(s);
            }
            int[][] types = {{1, 24}, {2, 8}, {3, 6}, {4, 4}, {6, 5}, {7, 4}, {8, 4}, {9, 6}};
            String[] kinds = {"", "自营好物", "生态精选", "兑换礼品", "渠道代理", "", "精品课程", "直播班级", "知识专栏", "门店套餐"};
            for (int[] t : types)
                for (int i = 1; i <= t[1]; i++) {
                    Product p = new Product();
                    p.id = nextId();
                    p.platformId = pid;
                    p.product_type = t[0];
                    p.name = kinds[t[0]] + i + "号";
                    p.price = String.format("%.2f", 9.9 + 10 * i);
                    p.coupon_price = String.format("%.2f", 8.9 + 10 * i);
                    p.income = p.profit = String.format("%.2f", 1.0 + i);
                    p.help_gain = "0";
                    p.discount_amount = "1.00";
                    p.actual_amount = p.coupon_price;
                    p.pic = img("product-" + p.id);
                    p.url = web + "/web/product?id=" + p.id;
                    p.sale_nums = 10 * i;
                    p.order_num = 3 * i;
                    p.ms = p.name + "，限时优惠";
                    p.self_type = t[0] == 1 ? 1 : 0;
                    p.acType = t[0] == 1 ? 1 + (i - 1) % 6 : 0;
                    if (t[0] == 9) p.shopId = shops.get(shops.size() - 3 + (i - 1) % 3).id;
                    products.add(p);
                }
        }
        List<Account> botAccounts = new ArrayList<>();
        for (Account a : accounts.values()) if (a.phone.startsWith("139")) botAccounts.add(a);
        for (String pid : platforms.keySet())
            for (int i = 1; i <= 30; i++) {
                Account au = botAccounts.get(i % botAccounts.size());
                Video v = new Video();
                v.id = nextId();
                v.platformId = pid;
                v.authorId = au.user_id;
                v.author = Json.obj("xuid", Integer.parseInt(au.user_id), "name", au.name, "thumb_pic", au.avatar);
                v.content = "短视频" + i + "：今天的好物分享";
                v.views = 100 * i;
                v.praise = 5 * i;
                v.comment_num = i;
                Operator op = operator(au, pid);
                v.wid = Integer.parseInt(op.wid);
                v.unid = Integer.parseInt(op.unid);
                v.attachment.add(Json.obj("snapshot", img("video-" + v.id), "url", web + "/static/video-" + v.id + ".mp4",
                        "duration", "15", "width", "720", "height", "1280"));
                v.url = web + "/static/video-" + v.id + ".mp4";
                v.user_url = web + "/web/user?id=" + au.user_id;
                v.shareInfo = share(v.content, au.name + "的短视频", v.user_url, img("video-" + v.id));
                if (i % 3 == 0) v.type = 3;                                  // played in the feed
                if (i % 2 == 1)                                              // the author's WeChat QR ("加微信")
                    v.side = Json.obj("qrcode", Json.obj("show", true, "info", Json.obj("url", img("wxqr-" + au.user_id),
                            "desc", "扫码添加" + au.name + "的微信")));
                if (i % 3 == 1) {                                            // a shop-window product (product_type 0)
                    v.product_type = 0;
                    v.product.add(productJson(firstProduct(pid, 1, 1 + i % 20)));
                }
                videos.add(v);
            }
        for (Platform pf : platforms.values())
            for (Operator op : pf.operators) {
                for (int i = 1; i <= 12; i++) {
                    VideoMaterial m = new VideoMaterial();
                    m.wid = op.wid;
                    m.title = op.merchantName + "视频素材" + i;
                    m.thumb = img("vm-" + op.wid + "-" + i);
                    m.url = web + "/static/vm-" + op.wid + "-" + i + ".mp4";
                    m.duration = String.valueOf(10 + i);
                    m.size = String.valueOf(1024 * (100 + i));
                    videoMaterials.add(m);
                }
                for (int i = 1; i <= 6; i++) {
                    Account au = botAccounts.get(i % botAccounts.size());
                    Material m = new Material();
                    m.id = nextId();
                    m.type = 1 + i % 2;
                    m.user_id = au.user_id;
                    m.name = au.name;
                    m.logo = au.avatar;
                    m.wid = op.wid;
                    m.unid = op.unid;
                    m.content = (m.type == 1 ? "好物推荐" : "图文分享") + i;
                    m.created_at = time(Json.now() - 3600L * i, "yyyy-MM-dd HH:mm");
                    m.pictures.add(img("material-" + m.id));
                    if (m.type == 1) m.product = productJson(firstProduct(pf.platform_id, 1, i));
                    materials.add(m);
                }
            }
        String[] albumNames = {"流行热歌", "轻音乐", "直播暖场"};
        int code = 1;
        for (int a = 0; a < albumNames.length; a++) {
            Album al = new Album();
            al.id = String.valueOf(a + 1);
            al.name = albumNames[a];
            al.icon = img("album-" + al.id);
            al.created_at = "2024-01-0" + (a + 1);
            for (int i = 1; i <= 12; i++) {
                Music m = new Music();
                m.title = albumNames[a] + " " + i;
                m.author = "歌手" + (char) ('A' + (i % 5));
                m.thumbnail = img("music-" + al.id + "-" + i);
                m.duration = 120 + 10 * i;
                m.time = String.format("%02d:%02d", m.duration / 60, m.duration % 60);
                m.hash = Sign.md5(m.title);
                m.code = code++;
                m.url = web + "/static/music-" + m.hash + ".wav";
                al.tracks.add(m);
            }
            al.total = al.tracks.size();
            albums.add(al);
        }
        String[] motionNames = {"兔耳朵", "猫咪", "墨镜", "皇冠", "小熊", "爱心", "花环", "星星", "胡子", "面具", "天使", "恶魔"};
        for (int i = 0; i < motionNames.length; i++)
            motions.add(Json.obj("id", String.valueOf(i + 1), "name", motionNames[i], "en_name", "motion" + (i + 1),
                    "icon", img("motion-" + (i + 1)), "resources", web + "/static/motion-" + (i + 1) + ".zip"));
        for (int i = 1; i <= 8; i++)
            strategies.add(Json.obj("id", String.valueOf(i), "title", "主播攻略第" + i + "讲", "cover", img("strategy-" + i),
                    "content", "<p>第" + i + "讲：开播前检查网络、灯光和商品。</p>", "created_at", "2024-02-0" + i));
    }

    Product firstProduct(String platformId, int type, int nth) {
        for (Product p : products)
            if (p.platformId.equals(platformId) && p.product_type == type && --nth <= 0) return p;
        return null;
    }

    static JsonObject productJson(Product p) {
        return p == null ? null : Json.tree(p).getAsJsonObject();
    }
}
