/*
 * Stand-in for the app's servers (the platform API, the central API, the MQTT broker), used by the tests
 * and by the start command. It is not the real servers.
 *
 * ShopApi: the platform's commodities, a room's selection (show, pin, cancel), explanations and shops.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stubserver.Router.Req;
import stubserver.State.Explain;
import stubserver.State.Product;
import stubserver.State.Room;

import static stubserver.Router.bad;
import static stubserver.Router.err;

final class ShopApi {
    static final String[] TYPE_NAMES = {"", "自营商品", "生态商品", "兑换商品", "渠道代理", "", "课程", "班级", "专栏", "附近门店"};
    static final String[] ACTIVITIES = {"", "限时抢购", "消费券", "拼团", "助力", "拼券团", "秒杀团"};

    private ShopApi() {}

    static void register(Router r) {
        r.on("community/hotProduct-types", ShopApi::types);
        r.on("community/liveClass-productSelectNew", ShopApi::selection);
        r.on("community/hotProduct-list", ShopApi::catalog);
        r.on("community/liveClass-update", ShopApi::update);
        r.on("community/liveClass-updateBatch", ShopApi::update);
        r.on("community/liveClass-productTypeNew", q -> {
            Room room = q.room();
            List<JsonObject> tabs = new ArrayList<>();
            for (Map.Entry<Integer, List<String>> e : new TreeMap<>(room.products).entrySet())
                if (!e.getValue().isEmpty()) tabs.add(tab(q, e.getKey()));
            return Json.page(tabs, 0, 100);
        });
        r.on("community/liveClass-productList", ShopApi::roomProducts);
        r.on("community/liveClass-showProduct", ShopApi::show);
        r.on("community/liveClass-top", ShopApi::top);
        r.on("live/live-cancelProduct", ShopApi::cancel);
        r.on("community/liveClass-productSlide", q -> {
            Room room = q.room();
            Product p = room.explaining == null ? null : q.st.product(room.explaining);
            return Json.ok("list", p == null ? List.of() : List.of(json(room, p)), "is_show", p != null, "total", p == null ? 0 : 1,
                    "offset", 1, "hasMore", false);
        });
        r.on("live/explain-create", ShopApi::createExplain);
        r.on("live/explain-list", ShopApi::explains);
        r.on("live/explain-delete", q -> {
            String id = q.need("explain_id");
            for (Room room : q.st.roomsOf(q.session.accountPhone, q.session.platformId))
                if (room.explains.removeIf(e -> e.id.equals(id))) {
                    for (State.Playback p : room.playbacks) {
                        p.explain_num = 0;
                        for (Explain e : room.explains) if (p.id.equals(e.playbackId)) p.explain_num++;
                    }
                    return Json.ok();
                }
            throw err(Router.NOT_FOUND, "讲解不存在");
        });
        r.on("community/liveClass-nearbyShopList", q -> {
            List<State.Shop> list = new ArrayList<>();
            for (State.Shop s : q.st.shops)
                if (s.platformId.equals(q.session.platformId) && LiveApi.matches(q.str("keywords"), s.name)) list.add(s);
            return Json.page(list, q.offset(), 10);
        });
    }

    static JsonObject json(Room room, Product p) {
        JsonObject o = Json.tree(p).getAsJsonObject();
        o.addProperty("is_show", room != null && room.shown.contains(p.id));
        return o;
    }

    static JsonObject tab(Req q, int type) {
        List<JsonObject> acts = new ArrayList<>();
        if (type == 1) {
            acts.add(Json.obj("value", -1, "label", "全部"));
            for (int i = 1; i < ACTIVITIES.length; i++) acts.add(Json.obj("value", i, "label", ACTIVITIES[i]));
        }
        return Json.obj("type", type, "name", TYPE_NAMES[type], "children", List.of(), "ac_types", acts);
    }

    static JsonObject types(Req q) {
        List<JsonObject> tabs = new ArrayList<>();
        for (int t = 1; t < TYPE_NAMES.length; t++)
            for (Product p : q.st.products)
                if (p.platformId.equals(q.session.platformId) && p.product_type == t) {
                    tabs.add(tab(q, t));
                    break;
                }
        return Json.ok("types", tabs);
    }

    /** liveClass-productSelectNew: for each commodity type of the platform, the room's ids (value) and commodities (new_value). */
    static JsonObject selection(Req q) {
        Room room = q.myRoom();
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement tab : types(q).getAsJsonArray("types")) {
            int type = tab.getAsJsonObject().get("type").getAsInt();
            List<String> ids = room.products.getOrDefault(type, List.of());
            List<JsonObject> products = new ArrayList<>();
            for (String id : ids) products.add(json(room, q.st.product(id)));
            list.add(Json.obj("type", type, "value", ids, "new_value", products));
        }
        return Json.ok("list", list);
    }

    /** hotProduct-list: the platform's commodities of a type, by activity, keywords or shop. */
    static JsonObject catalog(Req q) {
        Room room = q.str("live_id").isEmpty() ? null : q.room();
        int type = q.i("type", 1), ac = q.i("ac_type", -1);
        List<JsonObject> list = new ArrayList<>();
        for (Product p : q.st.products)
            if (p.platformId.equals(q.session.platformId) && p.product_type == type && (ac <= 0 || p.acType == ac)
                    && LiveApi.matches(q.str("keywords"), p.name) && (q.str("shop_id").isEmpty() || q.str("shop_id").equals(p.shopId)))
                list.add(json(room, p));
        return Json.page(list, q.offset(), 10);
    }

    /** liveClass-update {products<type>=[ids]}: the room's commodities of each type sent, in that order. */
    static JsonObject update(Req q) {
        Room room = q.myRoom();
        Map<Integer, List<String>> next = new TreeMap<>();
        for (Map.Entry<String, String> e : q.p.entrySet()) {
            if (!e.getKey().matches("products\\d+")) continue;
            int type = Integer.parseInt(e.getKey().substring(8));
            JsonElement ids = Json.parse(e.getValue());
            if (ids == null || !ids.isJsonArray()) throw bad("商品列表格式不正确");
            List<String> list = new ArrayList<>();
            for (JsonElement id : ids.getAsJsonArray()) {
                Product p = q.st.product(id.getAsString());
                if (p == null || p.product_type != type || !p.platformId.equals(room.platformId))
                    throw err(Router.NOT_FOUND, "商品不存在: " + id.getAsString());
                if (!list.contains(p.id)) list.add(p.id);
            }
            next.put(type, list);
        }
        if (next.isEmpty()) throw bad("缺少参数 products");
        room.products.putAll(next);
        List<String> all = new ArrayList<>();
        for (List<String> l : room.products.values()) all.addAll(l);
        room.shown.retainAll(all);
        if (room.explaining != null && !all.contains(room.explaining)) room.explaining = null;
        return Json.ok();
    }

    static JsonObject roomProducts(Req q) {
        Room room = q.room();
        List<JsonObject> list = new ArrayList<>();
        for (String id : room.products.getOrDefault(q.i("type", 1), List.of())) {
            Product p = q.st.product(id);
            if (LiveApi.matches(q.str("keywords"), p.name)) list.add(json(room, p));
        }
        return Json.page(list, q.offset(), 10);
    }

    static Product selected(Req q, Room room) {
        String id = q.need("product_id");
        for (List<String> ids : room.products.values())
            if (ids.contains(id)) return q.st.product(id);
        throw err(Router.NOT_FOUND, "直播间没有这个商品");
    }

    static void pushProduct(Req q, Room room, Product p, int subType) {
        q.push(room, 57, "sub_type", subType, "id", p.id, "p_type", p.product_type, "goods_name", p.name, "price", p.price,
                "pic", p.pic, "url", p.url, "content", Json.GSON.toJson(json(room, p)));
    }

    /** liveClass-showProduct: puts a commodity on show (force_show=1: on show and being explained) or takes it off. */
    static JsonObject show(Req q) {
        Room room = q.myRoom();
        Product p = selected(q, room);
        boolean on = "1".equals(q.str("force_show")) || !room.shown.contains(p.id);
        if (on) {
            room.shown.add(p.id);
            if ("1".equals(q.str("force_show"))) room.explaining = p.id;
        } else {
            room.shown.remove(p.id);
            if (p.id.equals(room.explaining)) room.explaining = null;
        }
        pushProduct(q, room, p, on ? 1 : 0);
        return Json.ok("is_show", on);
    }

    static JsonObject top(Req q) {
        Room room = q.myRoom();
        Product p = selected(q, room);
        List<String> ids = room.products.get(p.product_type);
        ids.remove(p.id);
        ids.add(0, p.id);
        pushProduct(q, room, p, 2);
        return Json.ok();
    }

    static JsonObject cancel(Req q) {
        Room room = q.myRoom();
        Product p = selected(q, room);
        room.products.get(p.product_type).remove(p.id);
        if (room.shown.remove(p.id)) pushProduct(q, room, p, 0);
        if (p.id.equals(room.explaining)) room.explaining = null;
        return Json.ok();
    }

    static JsonObject createExplain(Req q) {
        Room room = q.myRoom();
        Product p = q.st.product(q.need("product_id"));
        if (p == null) throw err(Router.NOT_FOUND, "商品不存在");
        long start = q.i("start_at", 0), end = q.i("end_at", 0);
        if (end - start < 10) throw bad("讲解时间不能少于10秒");
        if (!room.living && room.session == 0) throw bad("直播未开始");
        Explain e = new Explain();
        e.id = q.st.nextId();
        e.session = room.session;
        e.start_at = start;
        e.end_at = end;
        e.time_offset_start = (int) Math.max(0, start - room.liveStartedAt);
        e.time_offset_end = (int) Math.max(0, end - room.liveStartedAt);
        e.start_time = State.time(start, "HH:mm:ss");
        e.end_time = State.time(end, "HH:mm:ss");
        e.total_time = (end - start) / 60 + "分" + (end - start) % 60 + "秒";
        e.product_type = p.product_type;
        e.product_id = p.id;
        e.product = json(room, p);
        room.explains.add(e);
        if (p.id.equals(room.explaining)) room.explaining = null;
        return Json.ok("id", e.id);
    }

    static JsonObject explains(Req q) {
        Room room = q.room();
        String playback = q.str("playback_id");
        List<Explain> list = new ArrayList<>();
        for (Explain e : room.explains) if (playback.isEmpty() ? e.session == room.session : playback.equals(e.playbackId)) list.add(e);
        return Json.page(list, q.offset(), 10);
    }
}
