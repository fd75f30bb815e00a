/*
 * Stand-in for the app's servers (the platform API, the central API, the MQTT broker), used by the tests
 * and by the start command. It is not the real servers.
 *
 * LiveApi: live rooms and their lifecycle, chat and audience, fans group, gift and invitation ranks,
 * anchor level and contest, room ads, playbacks, red envelopes and relays.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import stubserver.Router.Req;
import stubserver.State.Account;
import stubserver.State.Gift;
import stubserver.State.Playback;
import stubserver.State.RedPaper;
import stubserver.State.Room;
import stubserver.State.Viewer;

import static stubserver.Router.bad;
import static stubserver.Router.err;

final class LiveApi {
    /** Flux a live uses, in KB per second of pushing. */
    static final long FLUX_KB_PER_SECOND = 1536;

    private LiveApi() {}

    static void register(Router r) {
        // rooms and lifecycle
        r.on("live/liveCan", q -> Json.ok("can_create", q.account().isAnchor));
        r.on("live/liveList-roomList", q -> Json.page(q.st.roomsOf(q.session.accountPhone, q.session.platformId), q.offset(), 10));
        r.on("live/live-createInit", q -> Json.ok("type_options", payOptions(), "pay_num",
                (int) q.st.roomsOf(q.session.accountPhone, q.session.platformId).stream().filter(x -> x.pay_type == 1).count()));
        r.on("community/liveClass-postLive", LiveApi::postLive);
        r.on("live/live-init", LiveApi::liveInit);
        r.on("live/startLive", LiveApi::startLive);
        r.on("live/live-isLive", q -> Json.ok("is_live", q.myRoom().living, "result", q.myRoom().living ? "1" : "0"));
        r.on("live/stopLive", LiveApi::stopLive);
        r.on("live/liveFlux-availableFlux", q -> flux(q.myRoom()));
        r.on("live/live-serviceAgreement", q -> Json.ok("title", "主播服务协议", "content",
                "<h4>主播服务协议</h4><p>主播应遵守法律法规与平台规范，不得发布违法违规内容。</p>"));
        r.on("live/live-Authentication", LiveApi::authenticate);
        r.on("live/live-share", LiveApi::share);
        r.on("community/liveClass-liveNotice", LiveApi::notice);
        // chat and audience
        r.on("community/liveClass-addLive", LiveApi::addChat);
        r.on("community/liveClass-barrage", LiveApi::barrage);
        r.on("live/live-setCanTalk", LiveApi::setCanTalk);
        r.on("live/live-prohibitSpeakersList", q -> {
            Room room = q.myRoom();
            List<JsonObject> list = new ArrayList<>();
            for (Viewer v : room.online) if (room.muted.contains(v.id)) list.add(user(q, v, list.size() + 1));
            return Json.page(list, q.offset(), q.size(10));
        });
        r.on("live/live-onlineUser", q -> users(q, q.room().online));
        r.on("live/live-vipList", q -> users(q, State.vips(q.room())));
        r.on("live/live-member", LiveApi::members);
        r.on("live/live-memSet", LiveApi::setMembers);
        r.on("common/user-info", LiveApi::userInfo);
        r.on("community/liveClass-focus", LiveApi::focus);
        r.on("live/live-gangInit", LiveApi::gangInit);
        r.on("live/live-gangList", q -> ranks(q.room().fans, q.offset(), q.size(10)));
        r.on("live/live-setGangName", q -> {
            String name = q.need("name");
            if (name.length() > 8) throw bad("粉丝团名称不能超过8个字");
            q.myRoom().gangName = name;
            return Json.ok();
        });
        r.on("live/live-giftsInit", q -> Json.ok("tabs", List.of(Json.obj("label", "本场", "value", 0), Json.obj("label", "总榜", "value", 1)),
                "tabs_children", List.of(Json.obj("label", "礼物", "value", 1), Json.obj("label", "打赏", "value", 2))));
        r.on("live/live-giftsTop", LiveApi::giftsTop);
        r.on("live/live-grade", LiveApi::grade);
        r.on("live/activity-init", LiveApi::activityInit);
        r.on("live/activity-top", q -> Json.page(contest(q), q.offset(), q.size(10), "unit", "票"));
        r.on("user/promotion-me", LiveApi::promotionMe);
        r.on("user/promotion-top", LiveApi::promotionTop);
        r.on("user/promotion-log", LiveApi::promotionLog);
        // room ads
        r.on("live/live-auxiliaryFunc", LiveApi::auxiliaryFunc);
        r.on("live/live-AuxiliaryDefine", LiveApi::auxiliaryDefine);
        r.on("live/live-auxProPosition", q -> {
            JsonElement pos = Json.parse(q.need("content"));
            if (pos == null || !pos.isJsonObject()) throw bad("位置格式不正确");
            q.myRoom().productPos = pos;
            return Json.ok();
        });
        r.on("live/live-auxLivePosition", LiveApi::anchorPositions);
        r.on("live/live-setAuxiliaryDefineList", LiveApi::pictureAd);
        r.on("live/live-lmList", q -> {
            List<JsonObject> list = new ArrayList<>();
            for (Room o : otherRooms(q, q.room(), false))
                if (matches(q.str("keyword"), o.title, q.st.account(o.ownerPhone).name)) list.add(anchor(q.st, o));
            return Json.page(list, q.offset(), q.size(10));
        });
        // playbacks
        r.on("live/live-recordList", q -> Json.page(q.myRoom().playbacks, q.offset(), 10));
        r.on("live/live-recordInfo", q -> Json.ok("info", Json.GSON.toJson(playbackInfo(q, playback(q)))));
        r.on("live/live-updateRecord", LiveApi::updatePlayback);
        r.on("live/live-changeVideoState", LiveApi::changeVideoState);
        r.on("live/live-delRecord", q -> {
            Playback p = playback(q);
            q.myRoom().playbacks.remove(p);
            return Json.ok();
        });
        // red envelopes
        r.on("common/user-exchangeBalance", q -> Json.page(List.of(
                Json.obj("label", "商户余额（" + money(q.account().merchantBalance) + "元）", "value", money(q.account().merchantBalance), "pay_type", 1),
                Json.obj("label", "个人余额（" + money(q.account().balance) + "元）", "value", money(q.account().balance), "pay_type", 2),
                Json.obj("label", "微信支付", "value", "0", "pay_type", 3)), 0, 10));
        r.on("live/redPaper-type", LiveApi::redPaperTypes);
        r.on("live/redPaper-open", LiveApi::openRedPaper);
        r.on("live/redPaper-allList", q -> {
            List<RedPaper> list = new ArrayList<>(q.myRoom().redPapers);
            java.util.Collections.reverse(list);
            return Json.page(list, q.offset(), q.size(10));
        });
        r.on("live/redPaper-census", LiveApi::redPaperCensus);
        r.on("live/redPaper-getAllList", q -> {
            List<JsonObject> all = new ArrayList<>();
            for (RedPaper p : q.myRoom().redPapers) all.addAll(p.grabs);
            return Json.page(all, q.offset(), q.size(10));
        });
        r.on("live/redPaper-getList", q -> {
            String id = q.need("redpaper_id");
            for (RedPaper p : q.myRoom().redPapers) if (p.id.equals(id)) return Json.page(p.grabs, q.offset(), q.size(15));
            throw err(Router.NOT_FOUND, "红包不存在");
        });
        // relays
        r.on("community/liveClass-transList", LiveApi::transList);
        r.on("community/liveClass-transBind", LiveApi::transBind);
        r.on("community/liveClass-transUnbind", q -> {
            Room room = q.myRoom();
            room.is_trans = false;
            room.transTo = null;
            room.be_trans_live_name = null;
            return Json.ok();
        });
    }

    // ---------------------------------------------------------------- helpers shared with the other endpoints
    static List<JsonObject> payOptions() {
        return List.of(Json.obj("label", "免费", "value", 0), Json.obj("label", "付费", "value", 1), Json.obj("label", "加密", "value", 2));
    }

    /** A room as model/Anchor (PK, link-mic and union-anchor lists). */
    static JsonObject anchor(State st, Room r) {
        Account a = st.account(r.ownerPhone);
        return Json.obj("id", r.id, "live_id", r.id, "xuid", a.user_id, "wid", r.wid, "name", a.name, "thumb_pic", a.avatar,
                "icon", a.avatar, "title", r.title, "live_status", r.live_status, "play_url", r.rtmp_url,
                "popularity", String.valueOf(r.popularity), "is_show", true);
    }

    /** Other rooms of the room's platform, live ones only when {@code liveOnly}. */
    static List<Room> otherRooms(Req q, Room me, boolean liveOnly) {
        List<Room> list = new ArrayList<>();
        for (Room o : q.st.rooms.values())
            if (o != me && o.platformId.equals(me.platformId) && (!liveOnly || o.living)) list.add(o);
        return list;
    }

    static boolean matches(String keyword, String... texts) {
        if (keyword.isEmpty()) return true;
        for (String t : texts) if (t != null && t.contains(keyword)) return true;
        return false;
    }

    static JsonObject user(Req q, Viewer v, int rank) {
        JsonObject o = Json.tree(v).getAsJsonObject();
        o.addProperty("rank", rank);
        o.addProperty("is_focus", q.session != null && q.account().follows.contains(v.id));
        return o;
    }

    static JsonObject users(Req q, List<Viewer> viewers) {
        List<JsonObject> list = new ArrayList<>();
        for (Viewer v : viewers) list.add(user(q, v, list.size() + 1));
        return Json.page(list, q.offset(), q.size(10));
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    static long liveSeconds(Room r) {
        return r.liveSecondsTotal + (r.living ? Json.now() - r.liveStartedAt : 0);
    }

    /** Pushes the room's counts (type 58) to its topic. */
    static void pushCounts(Req q, Room r) {
        q.push(r, 58, "fansNum", String.valueOf(r.fansNum), "popularity", String.valueOf(r.popularity),
                "userCount", r.online.size() + r.popularity / 100, "online", r.online.size());
    }

    // ---------------------------------------------------------------- rooms and lifecycle
    static JsonObject postLive(Req q) {
        String title = q.need("title");
        if (title.length() > 30) throw bad("标题不能超过30个字");
        int payType = q.i("pay_type", 0);
        if (payType < 0 || payType > 2) throw bad("付费类型不正确");
        if (payType == 1 && q.d("price") <= 0) throw bad("请输入正确的价格");
        if (payType == 2 && q.str("code").isEmpty()) throw bad("请设置观看密码");
        State.Operator merchant = null;                                  // the merchant picked (wid), of this platform
        for (State.Operator o : q.platform().operators) if (o.wid.equals(q.str("wid"))) merchant = o;
        if (!q.str("wid").isEmpty() && merchant == null) throw err(Router.NOT_FOUND, "商户不存在");
        Room room;
        if (!q.str("live_id").isEmpty()) {                               // entering an existing room
            room = q.myRoom();
            room.title = title;
        } else {
            room = q.st.createRoom(q.account(), q.session.platformId, title);
        }
        if (merchant != null) {
            room.wid = merchant.wid;
            room.unid = merchant.unid;
            room.merchant_name = merchant.merchantName;
            room.group_name = merchant.merchantName + "直播群";
        }
        room.pay_type = payType;
        room.price = payType == 1 ? (float) q.d("price") : 0;
        room.code = payType == 2 ? q.str("code") : "";
        if (!q.str("benefit").isEmpty()) room.benefit = q.str("benefit");
        if (!q.str("pic_path").isEmpty()) room.pic_path = q.str("pic_path");
        if (!q.str("horizontal_icon").isEmpty()) room.horizontal_icon = q.str("horizontal_icon");
        if (!q.str("content").isEmpty()) room.content = q.str("content");
        room.share_info.title = room.title;
        return Json.ok("id", room.id, "result", room.id);
    }

    static JsonObject liveInit(Req q) {
        Room r = q.myRoom();
        Account a = q.account();
        State.Activity act = q.st.platforms.get(r.platformId).activity;
        List<JsonObject> contest = contest(q);
        int rank = 0;
        for (JsonObject c : contest) if (c.get("live_id").getAsString().equals(r.id)) rank = c.get("rank").getAsInt();
        boolean anyAd = false;
        for (JsonObject ad : r.pictureAds) anyAd |= ad.has("is_show") && ad.get("is_show").getAsInt() == 1;
        JsonElement unionLive = null;
        for (JsonElement e : r.anchorAds)
            if (e.isJsonObject() && e.getAsJsonObject().has("is_show") && e.getAsJsonObject().get("is_show").getAsBoolean()) unionLive = e;
        List<String> icons = new ArrayList<>();
        for (int i = 0; i < Math.min(3, r.online.size()); i++) icons.add(r.online.get(i).thumb_pic);
        List<Viewer> vips = State.vips(r);
        return Json.ok("define", Json.obj("show", anyAd ? 1 : 0, "list", r.pictureAds), "live", r.anchorAds,
                "acc_never_receive", r.acc_never_receive, "acc_show", true,
                "products", productAds(r), "products_position", r.productPos != null ? r.productPos : Json.obj("left", 0, "top", 30),
                "welcome", "欢迎来到直播间，请文明发言", "activity", Json.obj("is_start", !act.is_over, "aid", act.aid, "rank", rank,
                        "url", q.st.web + "/web/contest?aid=" + act.aid, "start_time", act.start_time),
                "union_live", unionLive, "commonTopic", q.st.commonTopic(r.platformId), "isSysMain", false,
                "spectator", r.online.size() + r.popularity / 100, "spectator_online", r.online.size(), "shareInfo", r.share_info,
                "online_user", Json.obj("list", r.online.subList(0, Math.min(10, r.online.size())), "total", r.online.size()),
                "vip", Json.obj("list", vips, "total", vips.size()), "clientId", "anchor_" + a.user_id + "_" + r.id + "_" + q.st.nextId(),
                "fans_num", String.valueOf(r.fansNum), "popularity", String.valueOf(r.popularity), "head_url", a.avatar,
                "like_num", String.valueOf(r.likes), "paid_user_url", r.paid_user_url, "title", r.title, "lev", lev(r),
                "topic", q.st.topic(r), "union_url", q.st.web + "/web/union?id=" + r.id, "pk_show", true, "live_gifts", true,
                "content", r.content, "never_receive", r.never_receive, "visitor_speak", r.visitorSpeak,
                "visitor_manager_speak", r.visitorManagerSpeak, "carousel", r.streamer, "icon_list", icons);
    }

    static JsonArray productAds(Room r) {
        if (r.productAds == null) return new JsonArray();
        if (r.productAds.isJsonArray()) return r.productAds.getAsJsonArray();
        JsonArray a = new JsonArray();
        if (r.productAds.isJsonObject()) a.add(r.productAds);
        return a;
    }

    static JsonObject startLive(Req q) {
        Room r = q.myRoom();
        if (r.banned) throw err(40003, "该直播间已被禁播，请联系管理员");
        if (r.fluxKb - FLUX_KB_PER_SECOND * liveSeconds(r) <= 0) throw err(40020, "直播流量不足，请充值后再开播");
        if (!r.living) {
            r.living = true;
            r.session++;
            r.liveStartedAt = Json.now();
            r.start_time = r.liveStartedAt;
            r.popularity += 100;
            State.updateStatus(r);
        }
        pushCounts(q, r);
        // when the flux runs out during this live, the room is told to recharge (type 20)
        int session = r.session;
        q.timer.schedule(() -> {
            synchronized (q.st) {
                if (r.living && r.session == session) q.push(r, 20, "content", "直播流量不足，请充值后再开播");
            }
        }, Math.max(0, r.fluxKb / FLUX_KB_PER_SECOND - liveSeconds(r)), TimeUnit.SECONDS);
        List<Viewer> shown = r.online.subList(0, Math.min(10, r.online.size())), vips = State.vips(r);
        q.push(r, 82, "list", Json.GSON.toJson(shown), "total", String.valueOf(r.online.size()));
        q.push(r, 81, "list", Json.GSON.toJson(vips), "total", String.valueOf(vips.size()));
        return Json.ok();
    }

    static JsonObject stopLive(Req q) {
        Room r = q.myRoom();
        Account a = q.account();
        long seconds = 0;
        if (r.living) {
            seconds = Json.now() - r.liveStartedAt;
            r.liveSecondsTotal += seconds;
            r.living = false;
            LinkApi.endPk(q, r, 1);
            LinkApi.leaveAcc(q, r);
            State.updateStatus(r);
            for (RedPaper e : r.redPapers) if (e.status == 2) e.status = 1;   // not all grabbed by the live's end: expired
            Playback p = new Playback();
            p.id = q.st.nextId();
            p.session = r.session;
            p.date = State.time(r.liveStartedAt, "yyyy-MM-dd HH:mm");
            p.title = r.title;
            p.pic_path = p.first_frame_graph = r.pic_path;
            p.duration = String.valueOf(seconds);                       // seconds, as the playback list reads it
            p.num_visitors = String.valueOf(r.online.size());
            p.play_url = q.st.web + "/static/playback-" + p.id + ".mp4";
            for (State.Explain e : r.explains)
                if (e.session == r.session) {
                    e.playbackId = p.id;
                    p.explain_num++;
                }
            r.playbacks.add(0, p);
        }
        double gifts = 0;
        for (Gift g : r.gifts) if (g.session == r.session && r.session > 0) gifts += g.amount;
        return Json.ok("award_person", "0", "award_money", "0.00",
                "time_str", String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60),
                "play_num", String.valueOf(r.online.size()), "head_url", a.avatar, "new_concerns", "0", "new_gifts", money(gifts),
                "new_order", "0", "census_url", q.st.web + "/web/census?id=" + r.id, "have_playback", seconds > 0,
                "open_record", true, "showStatistics", true, "liveId", r.id);
    }

    static JsonObject flux(Room r) {
        long left = Math.max(0, r.fluxKb - FLUX_KB_PER_SECOND * liveSeconds(r));
        return Json.ok("merchant_flux_on", false, "flux", Json.obj("number", String.format("%.2f", left / 1024.0 / 1024.0), "unit", "G"));
    }

    static JsonObject authenticate(Req q) {
        String name = q.need("name"), card = q.need("id_card");
        if (name.length() < 2 || name.length() > 20) throw bad("请输入真实姓名");
        if (!card.matches("\\d{17}[0-9Xx]")) throw bad("身份证号格式不正确");
        q.account().isAuth = true;
        return Json.ok("result", "1", "content", "认证成功");
    }

    static JsonObject share(Req q) {
        Room r = q.myRoom();
        String title = q.need("title");
        State.Share s = "1".equals(q.str("type")) ? r.share_info : r.share_notice;
        s.title = title;
        s.desc = q.str("desc");
        return Json.ok();
    }

    static JsonObject notice(Req q) {
        Room r = q.myRoom();
        long wait = 1800 - (Json.now() - r.lastNotice);
        if ("1".equals(q.str("check"))) return Json.ok("result", wait <= 0 ? "1" : "0", "num", String.valueOf(r.fansNum));
        if (wait > 0) throw err(40030, "30分钟内只能通知一次，请" + (wait / 60 + 1) + "分钟后再试");
        r.lastNotice = Json.now();
        return Json.ok("result", "1", "num", String.valueOf(r.fansNum), "merchant_flux_on", false);
    }

    // ---------------------------------------------------------------- chat and audience
    static JsonObject addChat(Req q) {
        Room r = q.myRoom();
        JsonElement msg = Json.parse(q.need("msg"));
        if (msg == null || !msg.isJsonObject() || !msg.getAsJsonObject().has("type")) throw bad("消息格式不正确");
        JsonObject content = msg.getAsJsonObject();
        String text = content.has("content") ? content.get("content").getAsString().trim() : "";
        if (content.get("type").getAsInt() == 1 && text.isEmpty()) throw bad("消息不能为空");
        if (text.length() > 200) throw bad("消息不能超过200个字");
        Account a = q.account();
        JsonObject chat = q.chatMsg(a.user_id, a.name, a.avatar, 0, 1, content);
        r.chats.add(chat);
        if (r.chats.size() > 500) r.chats.remove(0);
        q.broker.publish(q.st.topic(r), chat);
        return Json.ok("merchant_flux_on", false, "msgid", chat.get("msgid").getAsString());
    }

    /** liveClass-barrage: the room's chat history, newest 20, or the 20 before {@code old_id}. */
    static JsonObject barrage(Req q) {
        Room r = q.room();
        long old = q.i("old_id", 0);
        List<JsonObject> older = new ArrayList<>();
        for (JsonObject c : r.chats) if (old <= 0 || Long.parseLong(c.get("msgid").getAsString()) < old) older.add(c);
        int from = Math.max(0, older.size() - 20);
        return Json.ok("list", older.subList(from, older.size()), "total", older.size(), "hasMore", from > 0, "offset", 1,
                "next_id", older.isEmpty() ? "0" : older.get(from).get("msgid").getAsString());
    }

    static JsonObject setCanTalk(Req q) {
        Room r = q.myRoom();
        String id = q.need("set_user_id");
        Viewer v = q.st.viewer(id);
        if (v == null) throw err(Router.NOT_FOUND, "用户不存在");
        if ("0".equals(q.need("can_speak"))) r.muted.add(id);
        else r.muted.remove(id);
        return Json.ok();
    }

    static JsonObject members(Req q) {
        Room r = q.myRoom();
        List<JsonObject> list = new ArrayList<>();
        for (Viewer v : r.online)
            if (matches(q.str("keyword"), v.name)) {
                JsonObject o = user(q, v, list.size() + 1);
                o.addProperty("isSelected", r.admins.contains(v.id));
                o.addProperty("type", r.admins.contains(v.id) ? "1" : "0");
                list.add(o);
            }
        return Json.page(list, q.offset(), q.size(20));
    }

    static JsonObject setMembers(Req q) {
        Room r = q.myRoom();
        List<String> ids = new ArrayList<>();
        for (String id : q.str("user_ids").split(","))
            if (!id.isBlank()) {
                if (q.st.viewer(id.trim()) == null) throw err(Router.NOT_FOUND, "用户不存在: " + id);
                ids.add(id.trim());
            }
        r.admins.clear();
        r.admins.addAll(ids);
        return Json.ok();
    }

    static JsonObject userInfo(Req q) {
        String id = q.need("user_id");
        Viewer v = q.st.viewer(id);
        JsonObject info;
        if (v != null) {
            info = user(q, v, 0);
        } else {
            Account a = q.st.accountById(id);
            if (a == null) throw err(Router.NOT_FOUND, "用户不存在");
            int fans = 0;
            for (Room r : q.st.rooms.values()) if (r.ownerPhone.equals(a.phone)) fans += r.fansNum;
            info = Json.obj("id", a.user_id, "name", a.name, "pic", a.avatar, "thumb_pic", a.avatar, "phone", "",
                    "is_anchor", a.isAnchor, "fans_num", String.valueOf(fans), "focus_num", String.valueOf(a.follows.size()),
                    "is_focus", q.account().follows.contains(a.user_id), "lev", "0", "info", "主播");
        }
        return Json.ok("info", Json.GSON.toJson(info));
    }

    /** liveClass-focus {focus_xuid}: follows or unfollows a user or anchor; type "1" = now followed. */
    static JsonObject focus(Req q) {
        String id = q.need("focus_xuid");
        Account me = q.account();
        Account anchor = q.st.accountById(id);
        if (q.st.viewer(id) == null && anchor == null) throw err(Router.NOT_FOUND, "用户不存在");
        if (me.user_id.equals(id)) throw bad("不能关注自己");
        boolean follow = !me.follows.remove(id);
        if (follow) me.follows.add(id);
        if (anchor != null)
            for (Room r : q.st.rooms.values())
                if (r.ownerPhone.equals(anchor.phone)) {
                    r.fansNum += follow ? 1 : -1;
                    if (r.living) pushCounts(q, r);
                }
        return Json.ok("type", follow ? "1" : "0", "result", follow ? "1" : "0");
    }

    static JsonObject gangInit(Req q) {
        Room r = q.room();
        double sum = 0;
        for (Gift g : r.fans) sum += g.amount;
        return Json.ok("gang_total", r.fans.size(), "gang_name", r.gangName, "rank", 0, "is_gang", false,
                "gang_tips_url", q.st.web + "/web/fans-tips", "unit", "元", "amount", money(sum), "price", "9.90",
                "group", Json.obj("id", r.group_id, "group_prop", 1, "icon", r.pic_path, "popularity", String.valueOf(r.popularity),
                        "title", r.group_name, "unid", r.unid, "wid", r.wid));
    }

    /** Gifts summed per viewer, biggest first, as model/GiftRank. */
    static JsonObject ranks(List<Gift> gifts, int offset, int size) {
        Map<Viewer, Double> sums = new LinkedHashMap<>();
        for (Gift g : gifts) sums.merge(g.viewer, g.amount, Double::sum);
        List<Map.Entry<Viewer, Double>> sorted = new ArrayList<>(sums.entrySet());
        sorted.sort(Map.Entry.<Viewer, Double>comparingByValue().reversed());
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<Viewer, Double> e : sorted)
            list.add(Json.obj("xuid", e.getKey().id, "name", e.getKey().name, "thumb_pic", e.getKey().thumb_pic,
                    "total", money(e.getValue()), "rank", list.size() + 1));
        return Json.page(list, offset, size);
    }

    static JsonObject giftsTop(Req q) {
        Room r = q.room();
        int type = q.i("type", 0), module = q.i("module", 1);
        List<Gift> gifts = new ArrayList<>();
        for (Gift g : r.gifts) if (g.module == module && (type != 0 || (r.session > 0 && g.session == r.session))) gifts.add(g);
        return ranks(gifts, q.offset(), q.size(10));
    }

    static JsonObject lev(Room r) {
        int stars = (int) (liveSeconds(r) / 360) + r.fansNum / 10;
        String[] names = {"", "银牌主播", "金牌主播", "红牌主播", "王牌主播"};
        int lev = Math.min(4, 1 + stars / 100);
        return Json.obj("current", Json.obj("name", names[lev], "lev", lev, "init_star", (lev - 1) * 100, "star", stars, "full_name", names[lev]),
                "next", Json.obj("name", names[Math.min(4, lev + 1)], "lev", Math.min(4, lev + 1), "init_star", lev * 100,
                        "star", lev * 100, "full_name", names[Math.min(4, lev + 1)]));
    }

    static JsonObject grade(Req q) {
        Room r = q.room();
        int minutes = (int) (liveSeconds(r) / 60);
        List<JsonObject> tasks = List.of(
                Json.obj("name", "累计开播", "target", "60分钟", "star", "10", "got_star", Math.min(10, minutes / 6),
                        "tips", "已开播" + minutes + "分钟", "finished", minutes >= 60, "icon", q.st.img("task-live")),
                Json.obj("name", "新增粉丝", "target", "1000人", "star", "10", "got_star", Math.min(10, r.fansNum / 100),
                        "tips", "当前粉丝" + r.fansNum + "人", "finished", r.fansNum >= 1000, "icon", q.st.img("task-fans")));
        return Json.ok("fans_num", r.fansNum, "lev", lev(r), "task", tasks, "rules_url", q.st.web + "/web/grade-rules",
                "live_time", minutes);
    }

    /** The platform's contest: its rooms by popularity, as model/ActivityRank. */
    static List<JsonObject> contest(Req q) {
        List<Room> list = new ArrayList<>();
        for (Room r : q.st.rooms.values()) if (r.platformId.equals(q.session.platformId)) list.add(r);
        list.sort(Comparator.comparingInt((Room r) -> r.popularity).reversed());
        List<JsonObject> out = new ArrayList<>();
        for (Room r : list)
            out.add(Json.obj("id", r.id, "wid", r.wid, "unid", r.unid, "live_id", r.id, "anchor", anchor(q.st, r),
                    "is_live", r.living, "assistance", String.valueOf(r.popularity), "rank", out.size() + 1));
        return out;
    }

    static JsonObject activityInit(Req q) {
        Room r = q.room();
        State.Activity act = q.st.platforms.get(r.platformId).activity;
        int rank = 0;
        for (JsonObject c : contest(q)) if (c.get("live_id").getAsString().equals(r.id)) rank = c.get("rank").getAsInt();
        return Json.ok("is_live", r.living, "assistance", String.valueOf(r.popularity), "rank", rank, "today_num", 0, "type", 1,
                "available_vote_num", 0, "unit", "票", "can_vote", false, "anchor", anchor(q.st, r), "activity", act);
    }

    /**
     * The invitations a stat_module counts: 1-3 the room's, 4-6 those of all rooms of its merchant (wid); each
     * as the total, today's and yesterday's.
     */
    static List<State.Invitation> invitations(Req q) {
        Room r = roomFor(q);
        int module = q.i("stat_module", 1), period = (module - 1) % 3;
        String today = State.time(Json.now(), "yyyy-MM-dd"), yesterday = State.time(Json.now() - 86400, "yyyy-MM-dd");
        List<State.Invitation> list = new ArrayList<>();
        for (Room o : q.st.rooms.values())
            if (o == r || (module > 3 && o.wid.equals(r.wid) && o.platformId.equals(r.platformId)))
                for (State.Invitation i : o.invitations) {
                    String day = State.time(i.time, "yyyy-MM-dd");
                    if (period == 0 || day.equals(period == 1 ? today : yesterday)) list.add(i);
                }
        return list;
    }

    static JsonObject promotionMe(Req q) {
        int total = invitations(q).size();
        Account a = q.account();
        return Json.ok("info", Json.GSON.toJson(Json.obj("xuid", a.user_id, "name", a.name, "thumb_pic", a.avatar,
                "total", total, "rank", 0)));
    }

    static JsonObject promotionTop(Req q) {
        Map<Viewer, Integer> counts = new LinkedHashMap<>();
        for (State.Invitation i : invitations(q)) counts.merge(i.inviter, 1, Integer::sum);
        List<Map.Entry<Viewer, Integer>> sorted = new ArrayList<>(counts.entrySet());
        sorted.sort(Map.Entry.<Viewer, Integer>comparingByValue().reversed());
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<Viewer, Integer> e : sorted)
            list.add(Json.obj("xuid", e.getKey().id, "name", e.getKey().name, "thumb_pic", e.getKey().thumb_pic,
                    "total", e.getValue(), "rank", list.size() + 1));
        return Json.page(list, q.offset(), q.size(10));
    }

    static JsonObject promotionLog(Req q) {
        List<JsonObject> list = new ArrayList<>();
        for (State.Invitation i : invitations(q))
            list.add(Json.obj("xuid", i.inviter.id, "name", i.inviteeName, "thumb_pic", q.st.img("invitee-" + list.size()),
                    "total", 1, "rank", list.size() + 1, "inviter", i.inviter.name, "time", State.time(i.time, "MM-dd HH:mm")));
        return Json.page(list, q.offset(), q.size(10));
    }

    static Room roomFor(Req q) {
        Room r = q.st.rooms.get(q.str("related_id"));
        return r != null ? r : q.room();
    }

    // ---------------------------------------------------------------- room ads
    /** live-auxiliaryFunc {type, content}: 2 = marquee, 3 = one picture ad, 6 = commodity ads, 7 = union anchors. */
    static JsonObject auxiliaryFunc(Req q) {
        Room r = q.myRoom();
        int type = q.i("type", -1);
        JsonElement content = Json.parse(q.str("content"));
        switch (type) {
            case 2 -> r.streamer = content;
            case 3 -> {
                if (content == null || !content.isJsonObject()) throw bad("广告格式不正确");
                mergeAd(r, content.getAsJsonObject());
            }
            case 6 -> r.productAds = content;
            case 7 -> r.anchorAds = content != null && content.isJsonArray() ? content.getAsJsonArray() : new JsonArray();
            default -> throw bad("未知的辅助功能类型");
        }
        return Json.ok();
    }

    static void mergeAd(Room r, JsonObject ad) {
        for (JsonObject a : r.pictureAds)
            if (ad.has("id") && a.get("id").getAsInt() == ad.get("id").getAsInt())
                for (Map.Entry<String, JsonElement> e : ad.entrySet()) a.add(e.getKey(), e.getValue());
    }

    /** live-AuxiliaryDefine {list}: the picture ads now on screen (with their places); the others are hidden. */
    static JsonObject auxiliaryDefine(Req q) {
        Room r = q.myRoom();
        JsonElement list = Json.parse(q.need("list"));
        if (list == null || !list.isJsonArray()) throw bad("广告列表格式不正确");
        for (JsonObject a : r.pictureAds) a.addProperty("is_show", 0);
        for (JsonElement e : list.getAsJsonArray())
            if (e.isJsonObject()) {
                JsonObject ad = e.getAsJsonObject();
                ad.addProperty("is_show", 1);
                mergeAd(r, ad);
            }
        return Json.ok();
    }

    static JsonObject anchorPositions(Req q) {
        Room r = q.myRoom();
        JsonElement list = Json.parse(q.need("content"));
        if (list == null || !list.isJsonArray()) throw bad("位置格式不正确");
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject pos = e.getAsJsonObject();
            for (JsonElement a : r.anchorAds)
                if (a.isJsonObject() && a.getAsJsonObject().has("id") && pos.has("id")
                        && a.getAsJsonObject().get("id").getAsString().equals(pos.get("id").getAsString()))
                    for (Map.Entry<String, JsonElement> kv : pos.entrySet()) a.getAsJsonObject().add(kv.getKey(), kv.getValue());
        }
        return Json.ok();
    }

    /** live-setAuxiliaryDefineList {type}: 0 = add a picture ad, 1 = delete it, 2 = set its link. */
    static JsonObject pictureAd(Req q) {
        Room r = q.myRoom();
        int type = q.i("type", -1);
        if (type == 0) {
            String pic = q.need("picUrl");
            int id = Integer.parseInt(q.st.nextId());
            r.pictureAds.add(Json.obj("id", id, "picUrl", pic, "originWidth", q.d("originWidth"), "originHeight", q.d("originHeight"),
                    "width", 30, "height", 30, "top", 20, "left", 10, "scale", 1, "link_type", 0, "link", "", "goods_name", "", "is_show", 0));
            return Json.ok("id", String.valueOf(id), "result", "1");
        }
        int id = q.i("id", -1);
        JsonObject ad = null;
        for (JsonObject a : r.pictureAds) if (a.get("id").getAsInt() == id) ad = a;
        if (ad == null) throw err(Router.NOT_FOUND, "广告不存在");
        if (type == 1) r.pictureAds.remove(ad);
        else if (type == 2) {
            ad.addProperty("link_type", q.i("link_type", 0));
            ad.addProperty("link", q.str("link"));
            ad.addProperty("goods_name", q.str("goods_name"));
        } else throw bad("未知的操作类型");
        return Json.ok("id", String.valueOf(id), "result", "1");
    }

    // ---------------------------------------------------------------- playbacks
    static Playback playback(Req q) {
        String id = q.need("id");
        for (Playback p : q.myRoom().playbacks) if (p.id.equals(id)) return p;
        throw err(Router.NOT_FOUND, "回放不存在");
    }

    static JsonObject playbackInfo(Req q, Playback p) {
        JsonObject o = Json.tree(p).getAsJsonObject();
        o.add("type_options", Json.tree(payOptions()));
        o.add("share", Json.tree(State.share(p.title, "直播回放", q.st.web + "/web/playback?id=" + p.id, p.pic_path)));
        return o;
    }

    static JsonObject updatePlayback(Req q) {
        Playback p = playback(q);
        String title = q.need("title");
        if (title.length() > 30) throw bad("标题不能超过30个字");
        int payType = q.i("pay_type", 0);
        if (payType < 0 || payType > 2) throw bad("付费类型不正确");
        if (payType == 1) {
            double price = q.d("price"), benefit = q.d("benefit");
            if (price <= 0) throw bad("请输入正确的价格");
            if (benefit < 0 || benefit > 100) throw bad("分成比例应在0到100之间");
            p.price = money(price);
            p.benefit = q.str("benefit");
        } else {
            if (payType == 2 && q.str("code").isEmpty()) throw bad("请设置观看密码");
            p.price = "0";
            p.benefit = "0";
        }
        p.code = payType == 2 ? q.str("code") : "";
        p.title = title;
        p.show = q.i("is_show", p.show);
        p.pay_type = payType;
        p.need_pay = payType != 0;
        return Json.ok();
    }

    /** live-changeVideoState {id, status}: shows (1) or hides (0) the playbacks of the room's last live. */
    static JsonObject changeVideoState(Req q) {
        Room r = q.st.rooms.get(q.need("id"));
        if (r == null || !r.ownerPhone.equals(q.account().phone)) throw err(Router.NOT_FOUND, "直播间不存在");
        int show = q.i("status", 1) == 0 ? 0 : 1;
        for (Playback p : r.playbacks) if (p.session == r.session) p.show = show;
        return Json.ok();
    }

    // ---------------------------------------------------------------- red envelopes
    static JsonObject redPaperTypes(Req q) {
        Account a = q.account();
        return Json.page(List.of(
                Json.obj("label", "固定金额红包", "value", 1, "unit", "元", "my_amount", money(a.merchantBalance), "tips", "", "see", 1),
                Json.obj("label", "拼手气红包", "value", 2, "unit", "元", "my_amount", money(a.merchantBalance), "tips", "", "see", 1),
                Json.obj("label", "现金红包", "value", 3, "unit", "元", "my_amount", money(a.merchantBalance),
                        "tips", "观众领取后可提现", "see", 1),
                Json.obj("label", "个人余额红包", "value", 4, "unit", "元", "my_amount", money(a.balance),
                        "tips", "从个人余额中扣除", "see", 1),
                Json.obj("label", "营销券红包", "value", 5, "unit", "张", "my_amount", "100", "tips", "观众领取营销券", "see", 1)), 0, 10);
    }

    /**
     * redPaper-open: sends a red envelope. The amount comes off the merchant's or the anchor's balance
     * (pay_type 1/2; type 4 always off the anchor's); the room's viewers grab it when it opens.
     */
    static JsonObject openRedPaper(Req q) {
        Room r = q.myRoom();
        Account a = q.account();
        int nums = q.i("nums", 0), type = q.i("type", 0);
        double total = q.d("total");
        if (nums < 1) throw bad("请输入大于1的红包个数");
        if (type < 1 || type > 5) throw bad("红包类型不正确");
        if (total <= 0 || total / nums < 0.01) throw bad("每个红包至少0.01元");
        int payType = type == 4 ? 2 : q.i("pay_type", 1);
        if (payType == 3) throw err(60001, "微信支付未完成");
        if (type != 5) {
            if (payType == 1) {
                if (a.merchantBalance < total) throw err(60002, "商户余额不足");
                a.merchantBalance -= total;
            } else {
                if (a.balance < total) throw err(60002, "个人余额不足");
                a.balance -= total;
            }
        }
        long start = q.str("start_time").isEmpty() ? Json.now() : Long.parseLong(q.str("start_time"));
        if (start > Json.now() + 86400) throw bad("开抢时间不能超过24小时");
        RedPaper p = new RedPaper();
        p.id = q.st.nextId();
        p.type = type;
        p.total = money(total);
        p.num = p.surplus_num = nums;
        p.wid = r.wid;
        p.name = r.merchant_name;
        p.thumb_pic = a.avatar;
        p.xuid = r.id;
        p.info = q.str("info");
        p.label = q.str("label");
        p.start_time = q.str("start_time").isEmpty() ? 0 : (int) start;   // 0: open at once (the record then counts what is left)
        p.payType = payType;
        p.status = 2;   // 2 to grab (from its start); 0 all grabbed; 1 expired: its live ended before it was all grabbed
        r.redPapers.add(p);
        if (start <= Json.now()) grab(q, r, p, total);
        else {
            int session = r.session;
            q.timer.schedule(() -> {
                synchronized (q.st) {
                    if (r.living && r.session == session && p.status == 2) grab(q, r, p, total);
                }
            }, start - Json.now(), TimeUnit.SECONDS);
        }
        int active = 0;
        for (RedPaper x : r.redPapers) if (x.status == 2) active++;
        q.push(r, 55, "red_paper_num", active, "redpaper_id", p.id, "amount", p.total, "num", nums);
        return Json.ok("id", p.id);
    }

    /** The room's viewers grab the envelope, one share each, until it is empty. */
    static void grab(Req q, Room r, RedPaper p, double total) {
        long cents = Math.round(total * 100), each = cents / p.num;
        for (Viewer v : r.online) {
            if (p.surplus_num == 0) break;
            long amount = p.surplus_num == 1 ? cents : each;
            cents -= amount;
            p.surplus_num--;
            p.grabs.add(Json.obj("type", p.payType == 1 ? 2 : 1, "username", v.name, "headimgurl", v.thumb_pic,
                    "amount", money(amount / 100.0), "unit", p.type == 5 ? "张" : "元", "id", "GM" + q.st.nextId(),
                    "start_time", State.time(p.start_time == 0 ? Json.now() : p.start_time, "EEEE HH:mm"), "getted_at", State.time(Json.now(), "EEEE HH:mm")));
        }
        p.status = p.surplus_num == 0 ? 0 : 2;
    }

    static JsonObject redPaperCensus(Req q) {
        Room r = q.myRoom();
        Map<Integer, Double> sums = new LinkedHashMap<>();
        for (RedPaper p : r.redPapers) sums.merge(p.type, Double.parseDouble(p.total), Double::sum);
        List<JsonObject> list = new ArrayList<>();
        String[] names = {"", "固定金额红包", "拼手气红包", "现金红包", "个人余额红包", "营销券红包"};
        for (Map.Entry<Integer, Double> e : sums.entrySet())
            list.add(Json.obj("name", names[e.getKey()], "total", money(e.getValue()), "type", e.getKey()));
        JsonObject o = Json.page(list, 0, 100);
        Set<String> people = new HashSet<>();     // num: the people who grabbed
        for (RedPaper p : r.redPapers) for (JsonObject g : p.grabs) people.add(g.get("username").getAsString());
        o.addProperty("num", String.valueOf(people.size()));
        return o;
    }

    // ---------------------------------------------------------------- relays
    static JsonObject transLive(State st, Room o) {
        return Json.obj("id", o.id, "anchor", st.account(o.ownerPhone).name, "title", o.title, "horizontal_icon", o.horizontal_icon,
                "icon", o.pic_path, "live_status", o.live_status, "status_txt", o.status, "url", o.url);
    }

    static JsonObject transList(Req q) {
        Room r = q.myRoom();
        List<JsonObject> list = new ArrayList<>();
        for (Room o : otherRooms(q, r, true)) if (!o.id.equals(r.transTo)) list.add(transLive(q.st, o));
        JsonObject page = Json.page(list, q.offset(), 10);
        Room ongoing = r.transTo == null ? null : q.st.rooms.get(r.transTo);
        if (ongoing != null) page.add("ongoing", transLive(q.st, ongoing));
        return page;
    }

    static JsonObject transBind(Req q) {
        Room r = q.myRoom();
        Room target = q.st.rooms.get(q.need("trans_live_id"));
        if (target == null || target == r) throw err(Router.NOT_FOUND, "要转播的直播间不存在");
        if (!target.living) throw bad("该直播间未开播，无法转播");
        r.is_trans = true;
        r.transTo = target.id;
        r.be_trans_live_name = target.title;
        return Json.ok("url", target.url);
    }
}
