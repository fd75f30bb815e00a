/*
 * Stand-in for the app's servers (the platform API, the central API, the MQTT broker), used by the tests
 * and by the start command. It is not the real servers.
 *
 * Router: the one dispatcher. It finds the endpoint, checks the sign and the access token, runs the
 * endpoint on the state (one request at a time) and turns refusals into error answers.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

final class Router {
    interface Handler {
        JsonObject handle(Req r);
    }

    /** A refusal: the answer is {ok:false, errorid, error}. */
    static final class ApiError extends RuntimeException {
        final int id;

        ApiError(int id, String message) {
            super(message);
            this.id = id;
        }
    }

    static final int BAD_SIGN = 10001, NO_SESSION = 10002, BAD_PARAM = 40000, FORBIDDEN = 40100, NOT_FOUND = 40400;

    static ApiError err(int id, String message) {
        return new ApiError(id, message);
    }

    static ApiError bad(String message) {
        return new ApiError(BAD_PARAM, message);
    }

    /** A part of a multipart body. */
    static final class Part {
        String name, filename, contentType;
        byte[] bytes;
    }

    /** One request: its parameters, its session and what the endpoints need around them. */
    static final class Req {
        final State st;
        final Broker broker;
        final ScheduledExecutorService timer;
        final Map<String, String> p;
        final Map<String, Part> files;
        State.Session session;

        Req(State st, Broker broker, ScheduledExecutorService timer, Map<String, String> p, Map<String, Part> files) {
            this.st = st;
            this.broker = broker;
            this.timer = timer;
            this.p = p;
            this.files = files;
        }

        String str(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        String need(String k) {
            String v = str(k);
            if (v.isEmpty()) throw bad("缺少参数 " + k);
            return v;
        }

        int i(String k, int def) {
            try {
                return str(k).isEmpty() ? def : (int) Double.parseDouble(str(k));
            } catch (NumberFormatException e) {
                throw bad("参数 " + k + " 不是数字");
            }
        }

        double d(String k) {
            try {
                return Double.parseDouble(need(k));
            } catch (NumberFormatException e) {
                throw bad("参数 " + k + " 不是数字");
            }
        }

        int offset() {
            return Math.max(0, i("offset", 0));
        }

        int size(int def) {
            return Math.max(1, Math.min(100, i("size", def)));
        }

        State.Account account() {
            return st.account(session.accountPhone);
        }

        State.Platform platform() {
            return st.platforms.get(session.platformId);
        }

        State.Operator operator() {
            return st.operator(account(), session.platformId);
        }

        /** The room named by live_id (or video_id). */
        State.Room room() {
            String id = str("live_id").isEmpty() ? str("video_id") : str("live_id");
            if (id.isEmpty()) throw bad("缺少参数 live_id");
            State.Room r = st.rooms.get(id);
            if (r == null) throw err(NOT_FOUND, "直播间不存在");
            return r;
        }

        /** The room named by live_id (or video_id), which must be the caller's own. */
        State.Room myRoom() {
            State.Room r = room();
            if (!r.ownerPhone.equals(session.accountPhone)) throw err(FORBIDDEN, "不是你的直播间");
            return r;
        }

        /** Publishes a message of the platform (ChatMsg JSON) on the room's topic. */
        JsonObject push(State.Room room, int type, Object... msgFields) {
            JsonObject content = Json.obj(msgFields);
            content.addProperty("type", type);
            JsonObject msg = chatMsg("0", "系统消息", st.img("system"), 0, 0, content);
            broker.publish(st.topic(room), msg);
            return msg;
        }

        JsonObject chatMsg(String userId, String name, String pic, int vip, int role, JsonObject content) {
            return Json.obj("msgid", st.nextId(), "user_id", userId, "name", name, "thumb_pic", pic, "vip_lev", vip,
                    "role", role, "time", State.time(Json.now(), "yyyy-MM-dd HH:mm:ss"), "can_speak", 1,
                    "is_gang", false, "only_self", false, "msg", content);
        }
    }

    private static final class Route {
        final Handler handler;
        final boolean auth;

        Route(Handler handler, boolean auth) {
            this.handler = handler;
            this.auth = auth;
        }
    }

    private final Map<String, Route> platform = new HashMap<>(), central = new HashMap<>();

    /** A platform API endpoint that needs a valid access_token. */
    void on(String path, Handler h) {
        platform.put(path, new Route(h, true));
    }

    /** A platform API endpoint open without a session (login, update check). */
    void open(String path, Handler h) {
        platform.put(path, new Route(h, false));
    }

    /** A central API endpoint (signed the central way). */
    void central(String path, boolean auth, Handler h) {
        central.put(path, new Route(h, auth));
    }

    /** The number of distinct paths answered (login-commonv1 is on both APIs). */
    int size() {
        java.util.Set<String> paths = new java.util.HashSet<>(platform.keySet());
        paths.addAll(central.keySet());
        return paths.size();
    }

    boolean knows(boolean isCentral, String path) {
        return (isCentral ? central : platform).containsKey(path);
    }

    JsonObject dispatch(boolean isCentral, String path, Req r) {
        Route route = (isCentral ? central : platform).get(path);
        if (!Sign.valid(r.p, !isCentral)) return Json.fail(BAD_SIGN, "签名错误");
        synchronized (r.st) {
            State.Session s = r.st.sessions.get(r.str("access_token"));
            if (s != null && r.st.account(s.accountPhone) == null) s = null;   // account cancelled
            r.session = s;
            if (route.auth && s == null) return Json.fail(NO_SESSION, "登录已失效，请重新登录");
            try {
                return route.handler.handle(r);
            } catch (ApiError e) {
                return Json.fail(e.id, e.getMessage());
            }
        }
    }
}
