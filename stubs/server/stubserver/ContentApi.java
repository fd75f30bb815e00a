/*
 * Stand-in for the app's servers (the platform API, the central API, the MQTT broker), used by the tests
 * and by the start command. It is not the real servers.
 *
 * ContentApi: short videos (trends) and their rewards, video materials, community materials, music,
 * motion stickers and the anchor guides.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Router.Req;
import stubserver.State.Account;
import stubserver.State.Album;
import stubserver.State.Material;
import stubserver.State.Music;
import stubserver.State.Video;

import static stubserver.Router.bad;
import static stubserver.Router.err;

final class ContentApi {
    /** Seconds of watching before a short video's reward, the coins it gives, and the rewards a day. */
    static final int REWARD_TIME = 15, REWARD_GOLD = 10, REWARDS_A_DAY = 20;
    static final String[] MATERIAL_LABELS = {"", "商品素材", "图文素材"};

    private ContentApi() {}

    static void register(Router r) {
        r.on("common/trends-init", q -> Json.ok("info", Json.obj("reward_time", REWARD_TIME,
                "has_reward", q.account().rewardedVideos.size() < REWARDS_A_DAY)));
        r.on("common/trends-app", ContentApi::videos);
        r.on("common/trends-praise", ContentApi::praise);
        r.on("common/trends-reward", ContentApi::reward);
        r.central("common/trends-appWatch", true, q -> {
            video(q, q.need("id")).views++;
            return Json.ok();
        });
        r.on("common/trends-mine", q -> {
            List<State.VideoMaterial> list = new ArrayList<>();
            String wid = q.str("wid").isEmpty() ? q.operator().wid : q.str("wid");
            for (State.VideoMaterial m : q.st.videoMaterials) if (m.wid.equals(wid)) list.add(m);
            return Json.page(list, q.offset(), 10);
        });
        r.on("common/octopus", ContentApi::octopus);
        r.on("market/material-init", q -> materialLabels(q, null, q.operator().wid, "list", "can_post", q.account().isAnchor));
        r.on("market/material-list", ContentApi::materials);
        r.on("market/material-post", ContentApi::postMaterial);
        r.on("market/material-del", q -> {
            Material m = material(q);
            if (!m.user_id.equals(q.account().user_id)) throw err(Router.FORBIDDEN, "只能删除自己的素材");
            q.st.materials.remove(m);
            return Json.ok();
        });
        r.on("market/material-info", ContentApi::materialInfo);
        r.on("market/material-home", ContentApi::materialHome);
        r.on("music/music-list", q -> {
            JsonObject o = Json.page(q.st.albums, 0, 100);
            o.addProperty("info", Json.GSON.toJson(Json.obj("total", q.account().collected.size(), "title", "我的收藏")));
            return o;
        });
        r.on("music/music-search", q -> {
            String k = q.need("keywords");
            List<JsonObject> list = new ArrayList<>();
            for (Album a : q.st.albums)
                for (Music m : a.tracks) if (LiveApi.matches(k, m.title, m.author)) list.add(music(q, m));
            return Json.page(list, 0, 50);
        });
        r.on("music/music-play", ContentApi::play);
        r.on("music/music-collect", ContentApi::collect);
        r.on("live/live-getMagicExpression", q -> Json.page(q.st.motions, q.offset(), q.size(12)));
        r.on("live/strategy-anchor", q -> {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject s : q.st.strategies) {
                JsonObject item = s.deepCopy();
                item.remove("content");
                list.add(item);
            }
            return Json.page(list, q.offset(), q.size(10));
        });
        r.on("live/strategy-detail", q -> {
            for (JsonObject s : q.st.strategies)
                if (s.get("id").getAsString().equals(q.need("strategy_id")))
                    return Json.ok("title", s.get("title").getAsString(), "content", s.get("content").getAsString(), "id", s.get("id").getAsString());
            throw err(Router.NOT_FOUND, "攻略不存在");
        });
    }

    // ---------------------------------------------------------------- short videos
    static Video video(Req q, String id) {
        for (Video v : q.st.videos) if (v.id.equals(id)) return v;
        throw err(Router.NOT_FOUND, "视频不存在");
    }

    /** trends-app {id}: the platform's short videos after the one {@code id} names ("0" = from the start). */
    static JsonObject videos(Req q) {
        Account a = q.account();
        List<Video> all = new ArrayList<>();
        for (Video v : q.st.videos) if (v.platformId.equals(q.session.platformId)) all.add(v);
        String after = q.str("id");
        int from = 0;
        for (int i = 0; i < all.size(); i++) if (all.get(i).id.equals(after)) from = i + 1;
        List<JsonObject> list = new ArrayList<>();
        for (Video v : all.subList(from, Math.min(all.size(), from + 10))) {
            v.is_praise = a.praised.contains(v.id);
            v.is_focus = a.follows.contains(v.authorId);
            v.is_self = a.user_id.equals(v.authorId);
            list.add(Json.tree(v).getAsJsonObject());
        }
        int end = from + list.size();
        return Json.ok("list", list, "next_id", list.isEmpty() ? after : all.get(end - 1).id, "prev_id", after,
                "total", all.size(), "hasMore", end < all.size(), "offset", 1);
    }

    static JsonObject praise(Req q) {
        Video v = video(q, q.need("trends_id"));
        Account a = q.account();
        boolean on = !a.praised.remove(v.id);
        if (on) a.praised.add(v.id);
        v.praise += on ? 1 : -1;
        return Json.ok("is_praise", on, "praise", v.praise);
    }

    static JsonObject reward(Req q) {
        Video v = video(q, q.need("id"));
        Account a = q.account();
        if (a.rewardedVideos.contains(v.id) || a.rewardedVideos.size() >= REWARDS_A_DAY)
            return Json.ok("reward_gold", 0, "gold_unit", "金币");
        a.rewardedVideos.add(v.id);
        a.gold += REWARD_GOLD;
        return Json.ok("reward_gold", REWARD_GOLD, "gold_unit", "金币", "gold", a.gold);
    }

    static JsonObject octopus(Req q) {
        String text = q.need("content");
        // Unlike a real link parser, this stub never fetches the video. The result is built from
        // the first link's MD5 alone, with a fixed duration of 15 and a size of 1048576.
        Matcher m = Pattern.compile("https?://[\\w.:/?&=%#~+-]+").matcher(text);
        if (!m.find()) throw bad("未识别到视频链接");
        String url = m.group(), key = Sign.md5(url).substring(0, 12);
        String title = text.substring(0, m.start()).trim();
        return Json.ok("data", Json.obj("title", title.isEmpty() ? "解析的视频" : title, "thumb", q.st.img("octopus-" + key),
                "url", q.st.web + "/static/octopus-" + key + ".mp4", "mime", "video/mp4", "duration", "15", "size", "1048576"));
    }

    // ---------------------------------------------------------------- community materials
    static Material material(Req q) {
        String id = q.need("id");
        for (Material m : q.st.materials) if (m.id.equals(id)) return m;
        throw err(Router.NOT_FOUND, "素材不存在");
    }

    /** The material labels with their counts (of one user, or of the merchant when userId is null). */
    static JsonObject materialLabels(Req q, String userId, String wid, String key, Object... extra) {
        List<JsonObject> labels = new ArrayList<>();
        Account owner = userId == null ? null : q.st.accountById(userId);
        for (int t = 1; t < MATERIAL_LABELS.length; t++) {
            if (owner != null && owner.homeLabels != null && !owner.homeLabels.contains(t)) continue;
            int n = 0;
            for (Material m : q.st.materials)
                if (m.type == t && (userId == null ? m.wid.equals(wid) : m.user_id.equals(userId))) n++;
            labels.add(Json.obj("label", MATERIAL_LABELS[t], "value", t, "num", n, "unit", "条"));
        }
        JsonObject o = Json.ok(extra.length == 0 ? new Object[]{"ok", true} : extra);
        o.add(key, Json.arr(labels));
        return o;
    }

    static JsonObject materials(Req q) {
        int type = q.i("type", 1);
        // user_id as material-home reads it: "0" = all users, empty = the user who asks, an id = that user
        String wid = q.str("wid"), user = q.str("user_id").isEmpty() ? q.account().user_id : q.str("user_id");
        List<Material> list = new ArrayList<>();
        for (Material m : q.st.materials)
            if (m.type == type && (wid.isEmpty() || m.wid.equals(wid)) && (user.equals("0") || m.user_id.equals(user))) list.add(m);
        Collections.reverse(list);
        List<JsonObject> out = new ArrayList<>();
        for (Material m : list) out.add(materialJson(q, m));
        return Json.page(out, q.offset(), 10);
    }

    static JsonObject materialJson(Req q, Material m) {
        JsonObject o = Json.tree(m).getAsJsonObject();
        o.addProperty("type", m.type);
        o.addProperty("own", m.user_id.equals(q.account().user_id));
        return o;
    }

    /** material-post {id?, content, type, goods_id, pictures=[urls]}: publishes (or edits) a material. */
    static JsonObject postMaterial(Req q) {
        Account a = q.account();
        int type = q.i("type", 0);
        if (type != 1 && type != 2) throw bad("素材类型不正确");
        JsonElement pics = Json.parse(q.str("pictures"));
        List<String> pictures = new ArrayList<>();
        if (pics != null && pics.isJsonArray()) for (JsonElement p : pics.getAsJsonArray()) pictures.add(p.getAsString());
        String content = q.str("content");
        if (content.isEmpty() && pictures.isEmpty()) throw bad("请输入内容或选择图片");
        if (pictures.size() > 9) throw bad("最多9张图片");
        State.Product product = null;
        if (type == 1) {
            product = q.st.product(q.need("goods_id"));
            if (product == null) throw err(Router.NOT_FOUND, "商品不存在");
            if (pictures.size() != 1) throw bad("商品素材需要1张图片");
        }
        Material m;
        if (!q.str("id").isEmpty()) {
            m = material(q);
            if (!m.user_id.equals(a.user_id)) throw err(Router.FORBIDDEN, "只能修改自己的素材");
        } else {
            m = new Material();
            m.id = q.st.nextId();
            m.user_id = a.user_id;
            m.created_at = State.time(Json.now(), "yyyy-MM-dd HH:mm");
            q.st.materials.add(m);
        }
        State.Operator op = q.operator();
        m.type = type;
        m.name = a.name;
        m.logo = a.avatar;
        m.wid = q.str("wid").isEmpty() ? op.wid : q.str("wid");
        m.unid = q.str("unid").isEmpty() ? op.unid : q.str("unid");
        m.content = content;
        m.pictures = pictures;
        m.product = State.productJson(product);
        return Json.ok("info", Json.GSON.toJson(materialJson(q, m)), "id", m.id);
    }

    static JsonObject materialInfo(Req q) {
        Material m = material(q);
        String url = m.product != null ? m.product.get("url").getAsString() : q.st.web + "/web/material?id=" + m.id;
        return Json.ok("spec", List.of(Json.obj("label", "规格", "value", List.of("默认"))), "url", url, "username", m.name,
                "thumb_pic", m.logo, "help_subsidy", "0", "yj", m.product != null ? m.product.get("income").getAsString() : "0");
    }

    static JsonObject materialHome(Req q) {
        String userId = q.str("user_id").isEmpty() ? q.account().user_id : q.str("user_id");
        Account owner = q.st.accountById(userId);
        if (owner == null) throw err(Router.NOT_FOUND, "用户不存在");
        return materialLabels(q, userId, null, "tab", "id", owner.user_id, "name", owner.name, "logo", owner.avatar,
                "own", owner == q.account());
    }

    // ---------------------------------------------------------------- music
    static JsonObject music(Req q, Music m) {
        JsonObject o = Json.tree(m).getAsJsonObject();
        boolean collected = false;
        for (Music c : q.account().collected) collected |= c.url.equals(m.url);
        o.addProperty("collected", collected);
        return o;
    }

    /** music-play {album_id, offset}: an album's tracks ("favorite" = the collected ones), a page at a time. */
    static JsonObject play(Req q) {
        String id = q.need("album_id");
        List<Music> tracks = null;
        if (id.equals("favorite")) tracks = q.account().collected;
        for (Album a : q.st.albums) if (a.id.equals(id)) tracks = a.tracks;
        if (tracks == null) throw err(Router.NOT_FOUND, "专辑不存在");
        List<JsonObject> list = new ArrayList<>();
        for (Music m : tracks) list.add(music(q, m));
        return Json.page(list, q.offset(), 10);
    }

    /** music-collect {title, author, thumbnail, url, source, action}: action 1 collects, 2 uncollects. */
    static JsonObject collect(Req q) {
        String url = q.need("url");
        List<Music> collected = q.account().collected;
        collected.removeIf(m -> m.url.equals(url));
        if ("1".equals(q.need("action"))) {
            Music m = null;
            for (Album a : q.st.albums) for (Music t : a.tracks) if (t.url.equals(url)) m = t;
            if (m == null) {
                m = new Music();
                m.title = q.need("title");
                m.author = q.str("author");
                m.thumbnail = q.str("thumbnail");
                m.url = url;
                m.hash = Sign.md5(url);
                m.code = q.i("source", 0);
                m.time = "00:00";
            }
            collected.add(0, m);
        }
        return Json.ok("collected", "1".equals(q.str("action")), "total", collected.size());
    }
}
