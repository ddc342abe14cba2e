/*
 * SplitApi: the backend stand-in's (see KhataServer) JSON endpoints under api/: login by phone for a
 * bearer token, then groups, their members and expenses, acting for the token's user. Ids are JSON
 * numbers, except an expense's own "id", which is a string. Refusals the app should show are HTTP 200
 * with "status": false and "Message".
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import server.Store.Group;
import server.Store.GroupTxn;
import server.Store.Member;
import server.Store.User;

import java.math.BigDecimal;
import java.util.UUID;

import static server.KhataServer.obj;

final class SplitApi {
    record Reply(int code, JsonObject body) {}

    private final Store store;

    SplitApi(Store store) {
        this.store = store;
    }

    Reply handle(Req r) {
        String path = r.path.endsWith("/") ? r.path.substring(0, r.path.length() - 1) : r.path;
        String[] seg = path.substring("/api/".length()).split("/");
        String route = r.method + " " + seg[0] + (seg.length > 1 ? "/{id}" : "");
        if (route.equals("POST login")) return login(r);
        User u = authorized(r);
        if (u == null) return new Reply(401, KhataServer.error("Unauthenticated: send Authorization: Bearer <access_token>"));
        int id = seg.length > 1 ? parseId(seg[1]) : 0;
        try {
            switch (route) {
                case "GET groups": return ok("Groups", myGroups(u));
                case "POST groups": return ok("Group created successfully", createGroup(u, r));
                case "GET groups/{id}": return ok("Group details", groupDetail(group(id, u)));
                case "PUT groups/{id}": return setStatus(u, group(id, u), Req.str(r.json, "status"));
                case "DELETE groups/{id}": return setStatus(u, group(id, u), "1");
                case "POST groupusers": return ok("Users added successfully", addUsers(u, r));
                case "POST grouptransactions": return ok("Transaction added successfully", addTxn(u, r));
                case "DELETE grouptransactions/{id}": return deleteTxn(u, id);
                default: return new Reply(404, KhataServer.error("Not found: " + r.method + " " + r.path));
            }
        } catch (Req.Refused e) {
            return new Reply(200, KhataServer.error(e.getMessage()));
        }
    }

    private Reply login(Req r) {
        String phone = Req.str(r.json, "phone_no");
        if (phone == null || phone.isEmpty()) return new Reply(422, KhataServer.error("Missing field: phone_no"));
        User u = store.userFor(phone);
        String token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
        store.tokens.put(token, u.id);
        return new Reply(200, obj("status", true, "access_token", token, "token_type", "Bearer"));
    }

    private User authorized(Req r) {
        String h = r.authorization == null ? "" : r.authorization.trim();
        if (!h.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        Integer id = store.tokens.get(h.substring(7).trim());
        return id == null ? null : store.users.get(id);
    }

    // ---- groups ------------------------------------------------------------------------------

    private JsonArray myGroups(User u) {
        JsonArray list = new JsonArray();
        for (Group g : store.groups.values()) {
            if (!store.isMember(g, u)) continue;
            list.add(groupJson(g, "groups_users", membersJson(g)));
        }
        return list;
    }

    private JsonObject createGroup(User u, Req r) {
        String name = Req.str(r.json, "name");
        if (name == null || name.isEmpty()) throw new Req.Refused("Missing field: name");
        Group g = new Group();
        g.id = store.newId();
        g.userId = u.id;
        g.name = name;
        g.created = g.updated = Store.now();
        store.groups.put(g.id, g);
        addMember(g, u.name.isEmpty() ? u.phone : u.name, u.phone, "admin");
        return groupJson(g);
    }

    private JsonObject groupDetail(Group g) {
        JsonArray txns = new JsonArray();
        for (GroupTxn t : store.groupTxns.values()) if (t.groupId == g.id) txns.add(txnJson(t));
        return groupJson(g, "users_n_trans", membersJson(g), "transactions", txns);
    }

    /** PUT {status:"0"} reopens, DELETE closes; the group itself stays. */
    private Reply setStatus(User u, Group g, String status) {
        if (g.userId != u.id) throw new Req.Refused("Only the group's creator can open or close it");
        if (!"0".equals(status) && !"1".equals(status)) throw new Req.Refused("status must be \"0\" or \"1\"");
        g.status = status;
        g.updated = Store.now();
        return ok(status.equals("1") ? "Group closed successfully" : "Group opened successfully", groupJson(g));
    }

    private JsonArray addUsers(User u, Req r) {
        Group g = group(parseId(Req.str(r.json, "group_id")), u);
        JsonElement users = r.json.get("users");
        if (users == null || !users.isJsonArray()) throw new Req.Refused("Missing field: users");
        JsonArray added = new JsonArray();
        for (JsonElement e : users.getAsJsonArray()) {
            if (!e.isJsonObject()) continue;
            JsonObject o = e.getAsJsonObject();
            String phone = Req.str(o, "phone"), name = Req.str(o, "name");
            if (phone == null || phone.isEmpty()) throw new Req.Refused("Each user needs a phone");
            if (store.membersOf(g.id).stream().anyMatch(m -> m.phone.equals(phone))) continue;
            added.add(memberJson(addMember(g, name == null || name.isEmpty() ? phone : name, phone, "member")));
        }
        return added;
    }

    private Member addMember(Group g, String name, String phone, String type) {
        Member m = new Member();
        m.id = store.newId();
        m.groupId = g.id;
        m.name = name;
        m.phone = phone;
        m.type = type;
        store.members.put(m.id, m);
        return m;
    }

    // ---- expenses ----------------------------------------------------------------------------

    private JsonObject addTxn(User u, Req r) {
        Group g = group(parseId(Req.str(r.json, "group_id")), u);
        if (g.status.equals("1")) throw new Req.Refused("This group is closed");
        Member payer = store.members.get(parseId(Req.str(r.json, "user_id")));
        if (payer == null || payer.groupId != g.id) throw new Req.Refused("Unknown group member");
        long amount;
        try {
            BigDecimal a = new BigDecimal(String.valueOf(Req.str(r.json, "amount")));
            amount = a.stripTrailingZeros().longValueExact();
        } catch (NumberFormatException | ArithmeticException e) {
            throw new Req.Refused("The amount must be a whole number");
        }
        if (amount <= 0) throw new Req.Refused("The amount must be more than 0");
        String msg = Req.str(r.json, "msg");
        GroupTxn t = new GroupTxn();
        t.id = store.newId();
        t.groupId = g.id;
        t.memberId = payer.id;
        t.amount = amount;
        t.msg = msg == null ? "" : msg;
        t.created = Store.now();
        store.groupTxns.put(t.id, t);
        return txnJson(t);
    }

    /** Only the payer (by phone) or the group's creator may delete, and not in a closed group. */
    private Reply deleteTxn(User u, int id) {
        GroupTxn t = store.groupTxns.get(id);
        if (t == null) throw new Req.Refused("Unknown transaction");
        Group g = group(t.groupId, u);
        if (g.status.equals("1")) throw new Req.Refused("This group is closed");
        if (g.userId != u.id && !store.members.get(t.memberId).phone.equals(u.phone)) {
            throw new Req.Refused("Only the payer can delete this transaction");
        }
        store.groupTxns.remove(id);
        return ok("Transaction deleted successfully", txnJson(t));
    }

    // ---- lookups and JSON --------------------------------------------------------------------

    /** The group with this id, which the user created or belongs to. */
    private Group group(int id, User u) {
        Group g = store.groups.get(id);
        if (g == null) throw new Req.Refused("Unknown group");
        if (!store.isMember(g, u)) throw new Req.Refused("You are not a member of this group");
        return g;
    }

    private static int parseId(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The group's own fields, followed by the extra key, value pairs given. */
    private static JsonObject groupJson(Group g, Object... extra) {
        JsonObject o = obj("id", g.id, "name", g.name, "user_id", g.userId, "type", "split", "status", g.status,
                "created_at", g.created, "updated_at", g.updated);
        obj(extra).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return o;
    }

    private JsonArray membersJson(Group g) {
        JsonArray list = new JsonArray();
        for (Member m : store.membersOf(g.id)) list.add(memberJson(m));
        return list;
    }

    private JsonObject memberJson(Member m) {
        return obj("id", m.id, "name", m.name, "phone", m.phone, "app_username", appUsername(m.phone),
                "group_id", m.groupId, "type", m.type);
    }

    private JsonObject txnJson(GroupTxn t) {
        Member m = store.members.get(t.memberId);
        return obj("id", String.valueOf(t.id), "group_id", t.groupId, "user_id", t.memberId,
                "amount", String.valueOf(t.amount), "msg", t.msg, "created_at", t.created, "phone", m.phone,
                "name", m.name, "app_username", appUsername(m.phone));
    }

    /** The registered user's name for this phone, or null when no user has it (or it is not set yet). */
    private String appUsername(String phone) {
        User u = store.userByPhone(phone);
        return u == null || u.name.isEmpty() ? null : u.name;
    }

    private static Reply ok(String message, JsonElement data) {
        return new Reply(200, obj("status", true, "Message", message, "data", data));
    }
}
