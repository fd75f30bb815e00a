/*
 * Stand-in for the app's servers (the platform API, the central API, the MQTT broker), used by the tests
 * and by the start command. It is not the real servers.
 *
 * LinkApi: PK between two anchors (types 60-67 on the rooms' topics) and link-mic (types 75-80).
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.Router.Req;
import stubserver.State.AccTask;
import stubserver.State.Invite;
import stubserver.State.Pk;
import stubserver.State.Room;

import static stubserver.Router.bad;
import static stubserver.Router.err;

final class LinkApi {
    /** Length of a PK round (stubserver.pkSeconds, read as each round starts), the punishment time after it and the pause before it (seconds). */
    static final int PK_SECONDS = 300, PUNISH = 60, READY_PUNISH = 5;
    /** How long the two anchors have to agree to another round. */
    static final int CONTINUE_SECONDS = 15;
    /** Rooms in one link-mic: the app lists 4 as full ("连线已满") and shows the other 3 beside its own. */
    static final int MAX_LINKED = 4;

    private LinkApi() {}

    static void register(Router r) {
        r.on("live/pk-anchorList", q -> anchors(q, false));
        r.on("live/acc-anchorList", q -> anchors(q, true));
        r.on("live/pk-logList", q -> log(q, q.myRoom().pkLog));
        r.on("live/acc-logList", q -> log(q, q.myRoom().accLog));
        r.on("live/pk-invite", LinkApi::pkInvite);
        r.on("live/pk-start", LinkApi::pkStart);
        r.on("live/pk-refuse", LinkApi::pkRefuse);
        r.on("live/pk-interrupt", LinkApi::pkInterrupt);
        r.on("live/pk-stop", q -> {
            Room me = q.myRoom();
            if (me.pk == null) throw err(Router.NOT_FOUND, "当前没有进行中的PK");
            endPk(q, me, 1);
            return pkResult(q, me);
        });
        r.on("live/pk-setVoice", q -> {
            Room me = q.myRoom();
            if (me.pk == null) throw err(Router.NOT_FOUND, "当前没有进行中的PK");
            return pkResult(q, me);
        });
        r.on("live/pk-setNeverReceive", q -> {
            Room me = q.myRoom();
            me.never_receive = q.i("never_receive", 1) == 2 ? 2 : 1;
            return pkResult(q, me);
        });
        r.on("live/pk-receiveContinue", LinkApi::pkContinue);
        r.on("live/pk-syncStatus", q -> pkResult(q, q.myRoom()));
        r.on("live/acc-apply", LinkApi::accApply);
        r.on("live/acc-start", LinkApi::accStart);
        r.on("live/acc-refuse", q -> {
            Room me = q.myRoom();
            Invite inv = invite(q, me, "acc");
            q.push(inv.from, 78, "log_id", inv.logId, "video_id", me.id, "inviter_name", owner(q, me));
            me.acc_never_receive = q.i("never_receive", me.acc_never_receive);
            return Json.ok();
        });
        r.on("live/acc-stop", q -> {
            Room me = q.myRoom();
            if (me.acc == null) throw err(Router.NOT_FOUND, "当前没有进行中的连线");
            leaveAcc(q, me);
            return Json.ok();
        });
        r.on("live/acc-accList", q -> {
            Room me = q.myRoom();
            AccTask task = q.st.accTasks.get(q.need("acc_task_id"));
            boolean self = task != null && task.members.contains(me);
            return Json.ok("list", self ? members(q, task, me) : List.of(), "result", self, "has_self", self);
        });
        r.on("live/acc-setNeverReceive", q -> {
            Room me = q.myRoom();
            me.acc_never_receive = q.i("never_receive", 1) == 2 ? 2 : 1;
            return Json.ok("result", true, "has_self", me.acc != null, "list", List.of());
        });
    }

    static String owner(Req q, Room r) {
        return q.st.account(r.ownerPhone).name;
    }

    /** The live anchors one can PK or link with (search: {@code keyword}). */
    static JsonObject anchors(Req q, boolean acc) {
        Room me = q.myRoom();
        List<JsonObject> list = new ArrayList<>();
        for (Room o : LiveApi.otherRooms(q, me, true))
            if (LiveApi.matches(q.str("keyword"), o.title, owner(q, o))) {
                JsonObject a = LiveApi.anchor(q.st, o);
                if (acc) a.addProperty("acc_people_num", o.acc == null ? 0 : o.acc.members.size());
                list.add(a);
            }
        return Json.page(list, q.offset(), q.size(10));
    }

    static JsonObject log(Req q, List<JsonObject> log) {
        List<JsonObject> list = new ArrayList<>(log);
        Collections.reverse(list);
        return Json.page(list, q.offset(), q.size(10));
    }

    static void addLog(Req q, List<JsonObject> log, Room other, String logId) {
        JsonObject a = LiveApi.anchor(q.st, other);
        a.addProperty("logId", logId);
        a.addProperty("log_id", logId);
        a.addProperty("time", State.time(Json.now(), "yyyy-MM-dd HH:mm"));
        log.add(a);
    }

    /** The pending invitation {@code log_id} addressed to {@code me}, taken out of the pending ones. */
    static Invite invite(Req q, Room me, String kind) {
        Invite inv = q.st.invites.get(q.need("log_id"));
        if (inv == null || !inv.kind.equals(kind) || inv.to != me) throw err(Router.NOT_FOUND, "邀请已失效");
        q.st.invites.remove(inv.logId);
        return inv;
    }

    static Room partner(Req q, Room me, String key) {
        Room other = q.st.rooms.get(q.need(key));
        if (other == null || other == me || !other.platformId.equals(me.platformId)) throw err(Router.NOT_FOUND, "对方直播间不存在");
        if (!me.living) throw bad("开播后才能发起");
        if (!other.living) throw bad("对方未开播");
        return other;
    }

    static Invite newInvite(Req q, String kind, Room from, Room to) {
        Invite inv = new Invite();
        inv.logId = q.st.nextId();
        inv.kind = kind;
        inv.from = from;
        inv.to = to;
        inv.time = Json.now();
        q.st.invites.put(inv.logId, inv);
        return inv;
    }

    // ---------------------------------------------------------------- PK
    static JsonObject pkInfo(Req q, Pk pk, Room opponent) {
        return Json.obj("log_id", pk.logId, "video_id", opponent.id, "pk_play_url", opponent.rtmp_url, "pk_name", owner(q, opponent),
                "pk_thumb_pic", q.st.account(opponent.ownerPhone).avatar, "pk_end_at", pk.endAt, "punish_duration", PUNISH,
                "ready_punish_duration", READY_PUNISH, "inviter_name", owner(q, pk.a));
    }

    static JsonObject pkResult(Req q, Room me) {
        boolean pking = me.pk != null;
        return Json.ok("never_receive", me.never_receive, "is_pking", pking, "result", true,
                "pk_video", pking ? pkInfo(q, me.pk, me.pk.other(me)) : null);
    }

    static JsonObject pkInvite(Req q) {
        Room me = q.myRoom(), other = partner(q, me, "pk_video_id");
        if (me.pk != null || me.acc != null) throw bad("当前正在PK或连线中");
        if (other.pk != null || other.acc != null) throw bad("对方正在PK或连线中");
        for (Invite old : new ArrayList<>(q.st.invites.values()))
            if (old.from == me && old.kind.equals("pk")) {               // a new invitation replaces the pending one
                q.st.invites.remove(old.logId);
                q.push(old.to, 66, "log_id", old.logId, "video_id", me.id);
            }
        Invite inv = newInvite(q, "pk", me, other);
        q.push(other, 60, "log_id", inv.logId, "video_id", me.id, "inviter_name", owner(q, me), "pk_name", owner(q, me),
                "pk_thumb_pic", q.st.account(me.ownerPhone).avatar);
        return Json.ok("result", "true", "id", inv.logId);
    }

    static JsonObject pkStart(Req q) {
        Room me = q.myRoom();
        Invite inv = invite(q, me, "pk");
        if (!inv.from.id.equals(q.str("pk_video_id"))) throw bad("邀请与对方直播间不符");
        if (!inv.from.living || inv.from.pk != null || me.pk != null) throw bad("对方已不能PK");
        me.never_receive = q.i("never_receive", me.never_receive);
        Pk pk = new Pk();
        pk.logId = inv.logId;
        pk.a = inv.from;
        pk.b = me;
        me.pk = inv.from.pk = pk;
        addLog(q, me.pkLog, inv.from, pk.logId);
        addLog(q, inv.from.pkLog, me, pk.logId);
        startRound(q, pk);
        return pkResult(q, me);
    }

    /** Starts a round: both rooms get type 63 (start) and 64 (scores); the round ends by itself. */
    static void startRound(Req q, Pk pk) {
        int seconds = Integer.getInteger("stubserver.pkSeconds", PK_SECONDS);
        pk.endAt = Json.now() + seconds;
        pk.ended = pk.aAgain = pk.bAgain = false;
        for (Room r : List.of(pk.a, pk.b)) {
            JsonObject info = pkInfo(q, pk, pk.other(r));
            q.push(r, 63, "log_id", pk.logId, "video_id", info.get("video_id").getAsString(), "pk_name", info.get("pk_name").getAsString(),
                    "pk_thumb_pic", info.get("pk_thumb_pic").getAsString(), "pk_play_url", info.get("pk_play_url").getAsString(),
                    "pk_end_at", pk.endAt, "punish_duration", PUNISH, "ready_punish_duration", READY_PUNISH,
                    "inviter_name", owner(q, pk.a));
        }
        pushScores(q, pk, 64);
        int round = pk.round;
        pk.timer = q.timer.schedule(() -> {
            synchronized (q.st) {
                if (pk.a.pk == pk && pk.round == round && !pk.ended) endRound(q, pk);
            }
        }, seconds, TimeUnit.SECONDS);
    }

    /** The scores: each side's online audience, with its first three viewers as top users. */
    static void pushScores(Req q, Pk pk, int type) {
        List<JsonObject> detail = new ArrayList<>();
        for (Room r : List.of(pk.a, pk.b)) {
            List<JsonObject> top = new ArrayList<>();
            for (int i = 0; i < Math.min(3, r.online.size()); i++)
                top.add(Json.obj("id", r.online.get(i).id, "thumb_pic", r.online.get(i).thumb_pic));
            detail.add(Json.obj("live_id", r.id, "popularity", r.online.size(), "top_users", top));
        }
        for (Room r : List.of(pk.a, pk.b)) q.push(r, type, "log_id", pk.logId, "detail", detail);
    }

    /** A round is over: final scores and the result (65), then the question of another round (61). */
    static void endRound(Req q, Pk pk) {
        pk.ended = true;
        pushScores(q, pk, 64);
        for (Room r : List.of(pk.a, pk.b)) q.push(r, 65, "log_id", pk.logId);
        for (Room r : List.of(pk.a, pk.b)) q.push(r, 61, "log_id", pk.logId);
        int round = pk.round;
        pk.timer = q.timer.schedule(() -> {
            synchronized (q.st) {
                if (pk.a.pk == pk && pk.round == round && pk.ended) {
                    pk.a.pk = pk.b.pk = null;
                    for (Room r : List.of(pk.a, pk.b)) q.push(r, 67, "log_id", pk.logId, "reason_type", 3);
                }
            }
        }, CONTINUE_SECONDS, TimeUnit.SECONDS);
    }

    /** Ends the room's PK; the other side gets type 67 with the reason (1 stopped, 2 error, 3 no next round). */
    static void endPk(Req q, Room me, int reason) {
        Pk pk = me.pk;
        if (pk == null) return;
        if (pk.timer != null) pk.timer.cancel(false);
        pk.a.pk = pk.b.pk = null;
        q.push(pk.other(me), 67, "log_id", pk.logId, "reason_type", reason, "video_id", me.id);
    }

    static JsonObject pkRefuse(Req q) {
        Room me = q.myRoom();
        Invite inv = invite(q, me, "pk");
        me.never_receive = q.i("never_receive", me.never_receive);
        q.push(inv.from, 62, "log_id", inv.logId, "video_id", me.id, "pk_name", owner(q, me));
        return pkResult(q, me);
    }

    static JsonObject pkInterrupt(Req q) {
        Room me = q.myRoom();
        String to = q.str("pk_video_id");
        for (Invite inv : new ArrayList<>(q.st.invites.values()))
            if (inv.from == me && inv.kind.equals("pk") && (to.isEmpty() || inv.to.id.equals(to))) {
                q.st.invites.remove(inv.logId);
                q.push(inv.to, 66, "log_id", inv.logId, "video_id", me.id);
                return pkResult(q, me);
            }
        throw err(Router.NOT_FOUND, "邀请已失效");
    }

    /** pk-receiveContinue {agree}: 0 ends the PK, 1 agrees; when both agree a new round starts. */
    static JsonObject pkContinue(Req q) {
        Room me = q.myRoom();
        Pk pk = me.pk;
        if (pk == null || !pk.ended) throw err(Router.NOT_FOUND, "当前没有等待继续的PK");
        if (!"1".equals(q.need("agree"))) {
            endPk(q, me, 3);
            return pkResult(q, me);
        }
        if (me == pk.a) pk.aAgain = true;
        else pk.bAgain = true;
        if (pk.aAgain && pk.bAgain) {
            if (pk.timer != null) pk.timer.cancel(false);
            pk.round++;
            pk.logId = q.st.nextId();
            addLog(q, pk.a.pkLog, pk.b, pk.logId);
            addLog(q, pk.b.pkLog, pk.a, pk.logId);
            startRound(q, pk);
        }
        return pkResult(q, me);
    }

    // ---------------------------------------------------------------- link-mic
    static List<JsonObject> members(Req q, AccTask task, Room except) {
        List<JsonObject> list = new ArrayList<>();
        for (Room r : task.members)
            if (r != except) {
                JsonObject a = LiveApi.anchor(q.st, r);
                a.addProperty("acc_task_id", task.id);
                a.addProperty("acc_people_num", task.members.size());
                list.add(a);
            }
        return list;
    }

    static JsonObject accApply(Req q) {
        Room me = q.myRoom(), other = partner(q, me, "to_video_id");
        if (me.pk != null || other.pk != null) throw bad("PK中不能连线");
        if (me.acc != null && me.acc == other.acc) throw bad("已在连线中");
        if (other.acc != null && other.acc.members.size() >= MAX_LINKED) throw bad("对方连线人数已满");
        Invite inv = newInvite(q, "acc", me, other);
        q.push(other, 75, "log_id", inv.logId, "video_id", me.id, "inviter_name", owner(q, me));
        return Json.ok("result", inv.logId, "id", inv.logId);
    }

    static JsonObject accStart(Req q) {
        Room me = q.myRoom();
        Invite inv = invite(q, me, "acc");
        Room from = inv.from;
        if (!from.living) throw bad("对方已下播");
        me.acc_never_receive = q.i("never_receive", me.acc_never_receive);
        AccTask task = from.acc != null ? from.acc : me.acc;
        if (task == null) {
            task = new AccTask();
            task.id = q.st.nextId();
            q.st.accTasks.put(task.id, task);
        }
        for (Room r : List.of(from, me))
            if (!task.members.contains(r)) {
                if (task.members.size() >= MAX_LINKED) throw bad("连线人数已满");
                if (r.acc != null && r.acc != task) leaveAcc(q, r);
                task.members.add(r);
                r.acc = task;
            }
        addLog(q, me.accLog, from, inv.logId);
        addLog(q, from.accLog, me, inv.logId);
        for (Room r : task.members) {
            if (r != me)
                q.push(r, 76, "acc_task_id", task.id, "log_id", inv.logId, "video_id", me.id,
                        "list", Json.GSON.toJson(members(q, task, r)));
            q.push(r, 79, "content", owner(q, from) + " 加入了连线", "name", owner(q, from), "acc_task_id", task.id);
        }
        return Json.ok("list", members(q, task, me), "result", true, "has_self", true, "acc_task_id", task.id);
    }

    /** The room leaves its link-mic; the link ends for the others too (type 80, then 77). */
    static void leaveAcc(Req q, Room me) {
        AccTask task = me.acc;
        if (task == null) return;
        q.st.accTasks.remove(task.id);
        for (Room r : task.members) {
            r.acc = null;
            if (r != me) {
                q.push(r, 80, "content", owner(q, me) + " 离开了连线", "name", owner(q, me), "acc_task_id", task.id);
                q.push(r, 77, "acc_task_id", task.id, "video_id", me.id);
            }
        }
        task.members.clear();
    }
}
