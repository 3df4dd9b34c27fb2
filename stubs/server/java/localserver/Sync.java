/*
 * Stand-in for the app's server: record sync ids (see LocalServer). Records live per owner in
 * collections keyed by uuid, with updateTime and a deleted flag (tombstones); the newer
 * updateTime wins on upload.
 */
package localserver;

import localserver.LocalServer.Part;
import localserver.LocalServer.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class Sync {

    static final String[] COLLECTIONS = {"books", "categories", "links", "labels", "accounts", "details",
            "bills", "auto", "budgets"};

    private final LocalServer s;

    Sync(LocalServer s) {
        this.s = s;
    }

    /** The reply for a sync id, or null when the id is not one of these. */
    JSONObject handle(int id, Request r) throws Exception {
        switch (id) {
            // upload: "in>out" list keys, "-" marks a delete list
            case 1116:
            case 1125:
                return upload(r, "books", "newbooks>newbooks", "-delbooks>delbooks");
            case 1111:
            case 1123:
                return upload(r, "categories", "newc>newCatBack", "-delc>delCatBack");
            case 2031:
            case 2030:
                return upload(r, "links", "saveList>saveResultList", "-deleteList>deleteResultList");
            case 2021:
            case 2020:
                return upload(r, "labels", "saveList>saveResultList", "-deleteList>deleteResultList");
            case 4003:
                return upload(r, "accounts", "saveList>saveResultList", "updateList>updateResultList", "-deleteList>deleteResultList");
            case 4009:
                return upload(r, "details", "saveList>saveResultList", "updateList>updateResultList", "-deleteList>deleteResultList");
            case 4016:
                return upload(r, "auto", "saveList>saveResultList", "updateList>updateResultList", "-deleteList>deleteResultList");
            case 1113:
            case 1124:
                return upload(r, "bills", "newitems>newitems", "-delitems>delitems");
            case 1997:
                return images(r);
            // download: what the client has > add list, delete list, (empty) update list
            case 1139:
                return download(r, "books", "bookUuids", "addBooks", "deleteBooks", null);
            case 1141:
                return download(r, "categories", "categoryUuids", "addCategorys", "deleteCategorys", "updateCategorys");
            case 1137:
                return download(r, "bills", "accountUuids", "addGeneralCounts", "deleteGeneralCounts", "updateGeneralCounts");
            case 4004:
                return download(r, "accounts", "uuidList", "list", "deleteList", null);
            case 4010:
                return download(r, "details", "uuidList", "list", "deleteList", null);
            case 4017:
                return download(r, "auto", "uuidList", "list", "deleteList", null);
            case 2032:
                return download(r, "links", "uuidList", "list", "deleteList", null);
            case 2022:
                return download(r, "labels", "uuidList", "list", "deleteList", null);
            case 1992:
                return check(r);
            case 2260:
                return saveOrders(r);
            case 2261:
                return orders(r);
            case 1036:
                return claim(r);
            // single records
            case 1011:
                return single(r, "categories", false);
            case 1013:
            case 1015:
                return single(r, "bills", false);
            case 1014:
                return single(r, "bills", true);
            case 1016:
                return single(r, "books", false);
            case 1017:
                return single(r, "books", true);
            case 1019:
            case 1020:
                return single(r, "auto", false);
            case 1021:
                return single(r, "auto", true);
            case 1022:
            case 1023:
                return single(r, "budgets", false);
            case 4000:
                return single(r, "accounts", false);
        }
        return null;
    }

    private JSONObject ownerData(String owner) throws JSONException {
        return LocalServer.child(s.obj("owners"), owner);
    }

    private JSONObject collection(String owner, String name) throws JSONException {
        return LocalServer.child(ownerData(owner), name);
    }

    /** Upserts item unless the stored copy is newer (or force); keeps the newest updateTime. */
    private static void save(JSONObject coll, JSONObject item, boolean force) throws JSONException {
        String uuid = item.optString("uuid");
        long time = item.has("updateTime") ? item.optLong("updateTime")
                : item.has("insertTime") ? item.optLong("insertTime") : System.currentTimeMillis();
        JSONObject cur = coll.optJSONObject(uuid);
        if (cur == null) {
            cur = new JSONObject();
            coll.put(uuid, cur);
        } else if (!force && cur.optLong("updateTime") > time) {
            return;
        }
        long newest = Math.max(cur.optLong("updateTime"), time);
        for (Iterator<String> it = item.keys(); it.hasNext(); ) {
            String key = it.next();
            cur.put(key, item.get(key));
        }
        cur.put("updateTime", newest);
        cur.put("deleted", false);
    }

    private static void remove(JSONObject coll, String uuid, long time) throws JSONException {
        JSONObject cur = coll.optJSONObject(uuid);
        if (cur == null) {
            cur = new JSONObject().put("uuid", uuid);
            coll.put(uuid, cur);
        }
        cur.put("updateTime", Math.max(cur.optLong("updateTime"), time > 0 ? time : System.currentTimeMillis()));
        cur.put("deleted", true);
    }

    private JSONObject upload(Request r, String name, String... lists) throws Exception {
        JSONObject coll = collection(s.owner(r), name);
        JSONObject reply = LocalServer.result(0, "");
        for (String spec : lists) {
            boolean delete = spec.startsWith("-");
            String[] keys = spec.substring(delete ? 1 : 0).split(">");
            JSONArray in = r.json.optJSONArray(keys[0]);
            JSONArray out = new JSONArray();
            for (int i = 0; in != null && i < in.length(); i++) {
                JSONObject item = in.optJSONObject(i);
                if (item == null || item.optString("uuid").isEmpty()) {
                    continue;
                }
                if (delete) {
                    remove(coll, item.optString("uuid"), item.optLong("updateTime"));
                } else {
                    save(coll, item, false);
                }
                out.put(new JSONObject().put("uuid", item.optString("uuid")).put("status", 0));
            }
            reply.put(keys[1], out);
        }
        return reply;
    }

    /** Records the client lacks or has older go in addKey; tombstones of records it has go in delKey. */
    private JSONObject download(Request r, String name, String haveKey, String addKey, String delKey, String updateKey) throws Exception {
        String owner = s.owner(r);
        JSONObject coll = collection(owner, name);
        Map<String, Long> have = new HashMap<>();
        JSONArray list = r.json.optJSONArray(haveKey);
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o != null) {
                have.put(o.optString("uuid"), o.optLong("updateTime"));
            }
        }
        JSONArray add = new JSONArray();
        JSONArray del = new JSONArray();
        for (Iterator<String> it = coll.keys(); it.hasNext(); ) {
            String uuid = it.next();
            JSONObject rec = coll.getJSONObject(uuid);
            Long known = have.get(uuid);
            if (rec.optBoolean("deleted")) {
                if (known != null) {
                    del.put(new JSONObject().put("uuid", uuid).put("updateTime", rec.optLong("updateTime")));
                }
            } else if (known == null || known < rec.optLong("updateTime")) {
                add.put(out(r, owner, name, rec));
            }
        }
        JSONObject data = new JSONObject().put(addKey, add).put(delKey, del);
        if (updateKey != null) {
            data.put(updateKey, new JSONArray());
        }
        return LocalServer.result(0, "").put("data", data);
    }

    /** A stored record with the keys only downloads carry. */
    private JSONObject out(Request r, String owner, String name, JSONObject rec) throws JSONException {
        JSONObject o = new JSONObject(rec.toString());
        o.remove("deleted");
        int cusId = owner.startsWith("u") ? Integer.parseInt(owner.substring(1)) : 8888;
        if (name.equals("books")) {
            o.put("cusId", cusId);
            o.put("issystem", rec.optInt("isSystem"));
        } else if (name.equals("categories")) {
            o.put("cusId", cusId);
        } else if (name.equals("bills")) {
            o.put("bookUuid", rec.optString("accountBookUuid"));
            o.put("photoURL", LocalServer.url(r, LocalServer.child(ownerData(owner), "images").optString(rec.optString("uuid"))));
        }
        return o;
    }

    private JSONObject check(Request r) throws Exception {
        String owner = s.owner(r);
        String[][] keys = {{"bookUuids", "books"}, {"accountsUuids", "bills"}, {"categoryUuids", "categories"},
                {"labelUuids", "labels"}, {"bookCategoryUuids", "links"}};
        JSONObject data = new JSONObject();
        for (String[] k : keys) {
            JSONObject coll = collection(owner, k[1]);
            JSONArray list = new JSONArray();
            for (Iterator<String> it = coll.keys(); it.hasNext(); ) {
                JSONObject rec = coll.getJSONObject(it.next());
                if (!rec.optBoolean("deleted")) {
                    list.put(new JSONObject().put("uuid", rec.optString("uuid")).put("updateTime", rec.optLong("updateTime")));
                }
            }
            data.put(k[0], list);
        }
        return LocalServer.result(0, "").put("data", data);
    }

    /** 1997: one part per bill uuid. */
    private JSONObject images(Request r) throws Exception {
        JSONObject images = LocalServer.child(ownerData(s.owner(r)), "images");
        JSONArray back = new JSONArray();
        for (Part p : r.files) {
            images.put(p.name, s.store(p));
            back.put(new JSONObject().put("uuid", p.name).put("status", 1));
        }
        return LocalServer.result(0, "").put("uploadFilesBack", back);
    }

    private JSONObject single(Request r, String name, boolean delete) throws Exception {
        String owner = s.owner(r);
        JSONObject item = LocalServer.fields(r.json);
        String uuid = item.optString("uuid");
        if (uuid.isEmpty()) {
            return LocalServer.result(1, "缺少uuid");
        }
        if (delete) {
            remove(collection(owner, name), uuid, item.optLong("updateTime"));
        } else {
            if (name.equals("bills")) {
                JSONObject images = LocalServer.child(ownerData(owner), "images");
                if (!r.files.isEmpty()) {
                    images.put(uuid, s.store(r.files.get(0)));
                } else if (item.optInt("isDeletePhoto") == 1) {
                    images.remove(uuid);
                }
                item.remove("isDeletePhoto");
            } else if (name.equals("auto") && item.has("cost")) {
                item.put("money", item.opt("cost"));
            }
            save(collection(owner, name), item, true);
        }
        return LocalServer.result(0, "").put("data", new JSONObject().put("uuid", uuid));
    }

    /** bookCategoryOrderList [{bookUuid, orders}] per book, or orders (book order). */
    private JSONObject saveOrders(Request r) throws Exception {
        JSONObject data = ownerData(s.owner(r));
        JSONArray list = r.json.optJSONArray("bookCategoryOrderList");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o != null) {
                LocalServer.child(data, "orders").put(o.optString("bookUuid"), o.opt("orders"));
            }
        }
        if (r.json.has("orders")) {
            data.put("bookOrders", r.json.opt("orders"));
        }
        return LocalServer.result(0, "");
    }

    private JSONObject orders(Request r) throws Exception {
        JSONObject orders = LocalServer.child(ownerData(s.owner(r)), "orders");
        JSONArray list = new JSONArray();
        for (Iterator<String> it = orders.keys(); it.hasNext(); ) {
            String bookUuid = it.next();
            list.put(new JSONObject().put("bookUuid", bookUuid).put("orders", orders.opt(bookUuid)));
        }
        return LocalServer.result(0, "").put("bookCategoryOrderList", list);
    }

    /** 1036: moves this device's tourist records to the logged-in user. */
    private JSONObject claim(Request r) throws Exception {
        String to = "u" + s.user(r).optInt("id");
        String from = "m" + r.json.optString("mobileId");
        JSONObject src = s.obj("owners").optJSONObject(from);
        if (src != null) {
            for (String name : COLLECTIONS) {
                JSONObject coll = src.optJSONObject(name);
                JSONObject dest = collection(to, name);
                for (Iterator<String> it = coll == null ? null : coll.keys(); it != null && it.hasNext(); ) {
                    JSONObject rec = coll.getJSONObject(it.next());
                    if (rec.optBoolean("deleted")) {
                        remove(dest, rec.optString("uuid"), rec.optLong("updateTime"));
                    } else {
                        save(dest, rec, false);
                    }
                }
            }
            for (String name : new String[]{"images", "orders"}) {
                JSONObject map = src.optJSONObject(name);
                for (Iterator<String> it = map == null ? null : map.keys(); it != null && it.hasNext(); ) {
                    String key = it.next();
                    LocalServer.child(ownerData(to), name).put(key, map.get(key));
                }
            }
            s.obj("owners").remove(from);
        }
        return LocalServer.result(0, "认领成功");
    }
}
