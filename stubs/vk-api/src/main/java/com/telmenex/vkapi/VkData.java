/*
 * Keeps every change in memory under the object's lock. call() rejects unknown methods with error
 * 3 and unknown tokens with error 5, runs the method in run() and wraps its result as a response
 * object, turning an IllegalArgumentException into error 100. A photo goes through three steps in
 * order: upload() keys the posted bytes by photo and hash, photos.saveMessagesPhoto moves them to
 * a path that file() serves and to an id that messages.send accepts as an attachment.
 */
package com.telmenex.vkapi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Part of the stand-in for VK's API server (replaces the data and the API methods of VK's
 * servers): the account owner, users, friendships, chats, messages and uploaded photos, seeded from
 * vkapi-seed.json and changed in memory by the calls, and the API 5.x methods that the app calls.
 */
final class VkData {
    static final int CHAT = 2000000000;
    /**
     * Only these methods answer here, and any other name gets error 3, whereas VK serves many
     * more.
     */
    private static final List<String> METHODS = Arrays.asList("users.get", "users.search", "friends.search",
            "friends.getOnline", "messages.getDialogs", "messages.getHistory", "messages.get", "messages.getById", "messages.send",
            "messages.markAsRead", "messages.delete", "photos.getMessagesUploadServer", "photos.saveMessagesPhoto",
            "account.registerDevice", "account.setOnline", "account.setOffline", "stats.trackVisitor");

    /** One message of a dialog (peer: a user id, or CHAT + chat id). */
    private static final class Msg {
        int id;
        int peer;
        int from;
        int read;
        long date;
        String body;
        boolean deleted;
        List<Object> attachments = new ArrayList<>();
        List<Object> fwd = new ArrayList<>();
        Map<String, Object> action = new LinkedHashMap<>();
    }

    private final String base;
    private final Set<String> tokens;
    private final int owner;
    private final Map<Integer, Map<String, Object>> users = new LinkedHashMap<>();
    private final Map<Integer, Set<Integer>> friends = new HashMap<>();
    private final Map<Integer, Map<String, Object>> chats = new HashMap<>();
    private final TreeMap<Integer, Msg> messages = new TreeMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, Map<String, Object>> photos = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> devices = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextPhotoId = 1;

    /** Loads the seed; base is the stand-in's plain-http address, put in for {base} in the seed. */
    VkData(String base, Set<String> tokens) {
        this.base = base;
        this.tokens = tokens;
        Map<?, ?> seed = (Map<?, ?>) Json.parse(seedText().replace("{base}", base));
        owner = num(seed.get("owner"));
        for (Object o : (List<?>) seed.get("users")) {
            @SuppressWarnings("unchecked") Map<String, Object> u = (Map<String, Object>) o;
            users.put(num(u.get("id")), u);
            friends.put(num(u.get("id")), new TreeSet<Integer>());
        }
        for (Object o : (List<?>) seed.get("friends")) {
            int a = num(((List<?>) o).get(0));
            int b = num(((List<?>) o).get(1));
            friends.get(a).add(b);
            friends.get(b).add(a);
        }
        for (Object o : (List<?>) seed.get("chats")) {
            @SuppressWarnings("unchecked") Map<String, Object> c = (Map<String, Object>) o;
            chats.put(num(c.get("id")), c);
        }
        for (Object o : (List<?>) seed.get("messages")) {
            Map<?, ?> s = (Map<?, ?>) o;
            Msg m = new Msg();
            m.id = num(s.get("id"));
            m.peer = num(s.get("peer"));
            m.from = num(s.get("from"));
            m.read = num(s.get("read"));
            m.date = ((Number) s.get("date")).longValue();
            m.body = s.containsKey("body") ? (String) s.get("body") : "";
            if (s.containsKey("attachments")) {
                m.attachments.addAll((List<?>) s.get("attachments"));
            }
            if (s.containsKey("fwd")) {
                for (Object id : (List<?>) s.get("fwd")) {
                    m.fwd.add(forwarded(messages.get(num(id))));
                }
            }
            for (String k : new String[]{"action", "action_text", "action_mid"}) {
                if (s.containsKey(k)) {
                    m.action.put(k, s.get(k));
                }
            }
            messages.put(m.id, m);
        }
    }

    private static String seedText() {
        try (InputStream in = VkData.class.getResourceAsStream("/vkapi-seed.json")) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                b.write(buf, 0, n);
            }
            return new String(b.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A sign-in of the account owner: a new token, as VK's sign-in hands it back. */
    synchronized String signIn() {
        String token = randomHex(32);
        tokens.add(token);
        return "access_token=" + token + "&user_id=" + owner + "&expires_in=0";
    }

    /** Runs one API method; p holds the request's parameters. Returns the JSON answer. */
    synchronized String call(String method, Map<String, String> p) {
        if (!METHODS.contains(method)) {
            return error(3, "Unknown method passed", method, p);
        }
        // Any issued token is accepted; here it never expires and no permission scope is checked,
        // unlike VK's tokens.
        if (!tokens.contains(String.valueOf(p.get("access_token")))) {
            return error(5, "User authorization failed: invalid access_token.", method, p);
        }
        try {
            return Json.write(obj("response", run(method, p)));
        } catch (IllegalArgumentException e) {
            return error(100, "One of the parameters specified was missing or invalid: " + e.getMessage(), method, p);
        }
    }

    private Object run(String method, Map<String, String> p) {
        List<Msg> list = new ArrayList<>();
        switch (method) {
            case "users.get": {
                List<Integer> ids = ids(p.get("user_ids"));
                List<Object> r = new ArrayList<>();
                for (int id : ids.isEmpty() ? Collections.singletonList(owner) : ids) {
                    if (users.containsKey(id)) {
                        r.add(user(id, p, false));
                    }
                }
                return r;
            }
            case "users.search":
                return users(matching(users.keySet(), p), p, false);
            case "friends.search":
                return users(matching(friendsOf(p), p), p, true);
            case "friends.getOnline": {
                List<Integer> online = new ArrayList<>();
                for (int id : friendsOf(p)) {
                    if (flag(id, "online")) {
                        online.add(id);
                    }
                }
                online = slice(online, p);
                if (num(p, "online_mobile", 0) != 1) {
                    return online;
                }
                List<Integer> web = new ArrayList<>();
                List<Integer> mobile = new ArrayList<>();
                for (int id : online) {
                    (flag(id, "mobile") ? mobile : web).add(id);
                }
                return obj("online", web, "online_mobile", mobile);
            }
            case "messages.getDialogs": {
                Map<Integer, Msg> last = new HashMap<>();
                Map<Integer, Integer> unread = new HashMap<>();
                for (Msg m : messages.values()) {
                    if (!m.deleted) {
                        last.put(m.peer, m);
                        if (m.from != owner && m.read == 0) {
                            unread.merge(m.peer, 1, Integer::sum);
                        }
                    }
                }
                list.addAll(last.values());
                list.sort((a, b) -> b.id - a.id);
                if (num(p, "unread", 0) == 1) {
                    list.removeIf(m -> !unread.containsKey(m.peer));
                }
                List<Object> items = new ArrayList<>();
                for (Msg m : slice(list, p)) {
                    Map<String, Object> d = new LinkedHashMap<>();
                    if (unread.containsKey(m.peer)) {
                        d.put("unread", unread.get(m.peer));
                    }
                    d.put("message", render(m));
                    items.add(d);
                }
                return obj("count", list.size(), "items", items);
            }
            case "messages.getHistory": {
                int peer = peer(num(p, "peer_id", num(p, "user_id", 0)));
                for (Msg m : messages.descendingMap().values()) {
                    if (!m.deleted && m.peer == peer) {
                        list.add(m);
                    }
                }
                return messages(list, p);
            }
            case "messages.get": {
                int out = num(p, "out", 0);
                boolean unread = num(p, "unread", 0) == 1 || (num(p, "filters", 0) & 1) != 0;
                for (Msg m : messages.descendingMap().values()) {
                    if (!m.deleted && (m.from == owner ? 1 : 0) == out && (!unread || m.read == 0)) {
                        list.add(m);
                    }
                }
                return messages(list, p);
            }
            case "messages.getById":
                for (int id : ids(p.get("message_ids"))) {
                    if (messages.containsKey(id) && !messages.get(id).deleted) {
                        list.add(messages.get(id));
                    }
                }
                return messages(list, p);
            case "messages.send": {
                Msg m = new Msg();
                m.peer = peer(p.containsKey("chat_id") ? CHAT + num(p, "chat_id", 0) : num(p, "peer_id", num(p, "user_id", 0)));
                m.from = owner;
                m.date = Instant.now().getEpochSecond();
                m.body = p.containsKey("message") ? p.get("message") : "";
                for (String a : csv(p.get("attachment"))) {
                    if (!photos.containsKey(a)) {
                        throw new IllegalArgumentException("attachment");
                    }
                    m.attachments.add(obj("type", "photo", "photo", photos.get(a)));
                }
                for (int id : ids(p.get("forward_messages"))) {
                    Msg f = messages.get(id);
                    if (f == null || f.deleted) {
                        throw new IllegalArgumentException("forward_messages");
                    }
                    m.fwd.add(forwarded(f));
                }
                if (m.body.isEmpty() && m.attachments.isEmpty() && m.fwd.isEmpty()) {
                    throw new IllegalArgumentException("message");
                }
                m.id = messages.isEmpty() ? 1 : messages.lastKey() + 1;
                messages.put(m.id, m);
                return m.id;
            }
            case "messages.markAsRead": {
                // The incoming ones among message_ids (in peer_id's dialog when it is given); with
                // peer_id alone, the peer's incoming messages up to start_message_id (all without it).
                List<Integer> ids = ids(p.get("message_ids"));
                boolean byPeer = !csv(p.get("peer_id")).isEmpty();
                int peer = byPeer ? peer(num(p, "peer_id", 0)) : 0;
                int upTo = num(p, "start_message_id", Integer.MAX_VALUE);
                for (Msg m : messages.values()) {
                    if (m.from != owner && (!byPeer || m.peer == peer)
                            && (ids.isEmpty() ? byPeer && m.id <= upTo : ids.contains(m.id))) {
                        m.read = 1;
                    }
                }
                return 1;
            }
            case "messages.delete": {
                Map<String, Object> r = new LinkedHashMap<>();
                for (int id : ids(p.get("message_ids"))) {
                    Msg m = messages.get(id);
                    r.put(String.valueOf(id), m != null && !m.deleted ? 1 : 0);
                    if (m != null) {
                        m.deleted = true;
                    }
                }
                if (r.isEmpty()) {
                    throw new IllegalArgumentException("message_ids");
                }
                return r;
            }
            case "photos.getMessagesUploadServer":
                return obj("upload_url", base + "/upload", "album_id", -3, "user_id", owner);
            case "photos.saveMessagesPhoto": {
                byte[] file = uploads.remove(p.get("photo") + ":" + p.get("hash"));
                if (file == null) {
                    throw new IllegalArgumentException("photo");
                }
                int id = nextPhotoId++;
                String path = "/photos/" + owner + "_" + id + ".jpg";
                files.put(path, file);
                Map<String, Object> photo = obj("id", id, "album_id", -3, "owner_id", owner);
                // Every size points at the same uploaded bytes, while VK serves scaled copies of
                // the photo at each size.
                for (String size : new String[]{"75", "130", "604", "807"}) {
                    photo.put("photo_" + size, base + path);
                }
                photo.put("text", "");
                photo.put("date", Instant.now().getEpochSecond());
                photos.put("photo" + owner + "_" + id, photo);
                return Collections.singletonList(photo);
            }
            case "account.registerDevice":
                if (csv(p.get("token")).isEmpty()) {
                    throw new IllegalArgumentException("token");
                }
                // The token is only stored for pushToken(); no push notification is ever sent from
                // here, unlike VK.
                devices.put(p.get("device_id"), p.get("token"));
                return 1;
            case "account.setOnline":
            case "account.setOffline":
                users.get(owner).put("online", method.equals("account.setOnline") ? 1L : 0L);
                return 1;
            // Nothing is recorded for stats.trackVisitor.
            default: // stats.trackVisitor
                return 1;
        }
    }

    /** A message from user from to the owner, unread. */
    synchronized int receive(int from, String body) {
        Msg m = new Msg();
        m.peer = peer(from);
        m.from = from;
        m.date = Instant.now().getEpochSecond();
        m.body = body;
        m.id = messages.lastKey() + 1;
        messages.put(m.id, m);
        return m.id;
    }

    synchronized String pushToken(String deviceId) {
        return devices.get(deviceId);
    }

    /** Takes a photo posted to the upload URL; the answer's keys go to photos.saveMessagesPhoto. */
    synchronized String upload(byte[] file) {
        String photo = file == null ? "" : randomHex(8);
        String hash = file == null ? "" : randomHex(16);
        if (file != null) {
            uploads.put(photo + ":" + hash, file);
        }
        return Json.write(obj("server", 1, "photo", photo, "hash", hash));
    }

    /** The bytes of an uploaded photo, by its path, or null. */
    synchronized byte[] file(String path) {
        return files.get(path);
    }

    private Map<String, Object> render(Msg m) {
        Map<String, Object> r = obj("id", m.id, "date", m.date, "out", m.from == owner ? 1 : 0,
                "user_id", m.peer > CHAT ? m.from : m.peer, "read_state", m.read);
        Map<String, Object> chat = m.peer > CHAT ? chats.get(m.peer - CHAT) : null;
        r.put("title", chat == null ? " ... " : chat.get("title"));
        r.put("body", m.body);
        if (chat != null) {
            r.put("chat_id", m.peer - CHAT);
            r.put("users_count", ((List<?>) chat.get("members")).size());
            for (String size : new String[]{"50", "100", "200"}) {
                r.put("photo_" + size, image("c" + (m.peer - CHAT), size));
            }
        }
        if (!m.attachments.isEmpty()) {
            r.put("attachments", m.attachments);
        }
        if (!m.fwd.isEmpty()) {
            r.put("fwd_messages", m.fwd);
        }
        r.putAll(m.action);
        return r;
    }

    private static Map<String, Object> forwarded(Msg f) {
        Map<String, Object> r = obj("user_id", f.from, "date", f.date, "body", f.body);
        if (!f.attachments.isEmpty()) {
            r.put("attachments", f.attachments);
        }
        if (!f.fwd.isEmpty()) {
            r.put("fwd_messages", f.fwd);
        }
        return r;
    }

    private Map<String, Object> messages(List<Msg> list, Map<String, String> p) {
        List<Object> items = new ArrayList<>();
        for (Msg m : slice(list, p)) {
            items.add(render(m));
        }
        return obj("count", list.size(), "items", items);
    }

    private Map<String, Object> users(List<Integer> ids, Map<String, String> p, boolean online) {
        List<Object> items = new ArrayList<>();
        for (int id : slice(ids, p)) {
            items.add(user(id, p, online));
        }
        return obj("count", ids.size(), "items", items);
    }

    /** A user with the asked fields; friends lists always carry online and online_mobile. */
    private Map<String, Object> user(int id, Map<String, String> p, boolean online) {
        Map<String, Object> u = users.get(id);
        Map<String, Object> r = obj("id", id, "first_name", u.get("first_name"), "last_name", u.get("last_name"));
        List<String> fields = csv(p.get("fields"));
        for (String size : new String[]{"50", "100", "200"}) {
            if (fields.contains("photo_" + size)) {
                r.put("photo_" + size, image("u" + id, size));
            }
        }
        if (online || fields.contains("online")) {
            r.put("online", flag(id, "online") ? 1 : 0);
            r.put("online_mobile", flag(id, "online") && flag(id, "mobile") ? 1 : 0);
        }
        return r;
    }

    private String image(String name, String size) {
        return base + "/img/" + name + "_" + size + ".png";
    }

    private List<Integer> matching(Collection<Integer> ids, Map<String, String> p) {
        String q = p.containsKey("q") ? p.get("q").trim().toLowerCase() : "";
        List<Integer> r = new ArrayList<>();
        for (int id : ids) {
            Map<String, Object> u = users.get(id);
            // The first name is repeated so that a query in either order, "first last" or "last
            // first", matches. This name match is all that search does here, with none of VK's
            // other search parameters.
            String name = u.get("first_name") + " " + u.get("last_name") + " " + u.get("first_name");
            if (name.toLowerCase().contains(q)) {
                r.add(id);
            }
        }
        return r;
    }

    private Set<Integer> friendsOf(Map<String, String> p) {
        Set<Integer> f = friends.get(num(p, "user_id", owner));
        if (f == null) {
            throw new IllegalArgumentException("user_id");
        }
        return f;
    }

    private int peer(int peer) {
        if (peer > CHAT ? !chats.containsKey(peer - CHAT) : !users.containsKey(peer)) {
            throw new IllegalArgumentException("peer");
        }
        return peer;
    }

    private boolean flag(int id, String key) {
        Object v = users.get(id).get(key);
        return v != null && num(v) == 1;
    }

    /**
     * offset and count are clamped to the list, and count defaults to 20. Here count has no upper
     * limit, while VK caps it per method, at 200 for message lists.
     */
    private static <T> List<T> slice(List<T> list, Map<String, String> p) {
        int from = Math.min(list.size(), Math.max(0, num(p, "offset", 0)));
        int to = Math.min(list.size(), from + Math.max(0, num(p, "count", 20)));
        return new ArrayList<>(list.subList(from, to));
    }

    private static int num(Map<String, String> p, String key, int def) {
        String v = p.get(key);
        try {
            return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(key);
        }
    }

    private static int num(Object o) {
        return ((Number) o).intValue();
    }

    private static List<String> csv(String s) {
        List<String> r = new ArrayList<>();
        for (String v : (s == null ? "" : s).split(",")) {
            if (!v.trim().isEmpty()) {
                r.add(v.trim());
            }
        }
        return r;
    }

    private static List<Integer> ids(String s) {
        List<Integer> r = new ArrayList<>();
        for (String v : csv(s)) {
            try {
                r.add(Integer.parseInt(v));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(v);
            }
        }
        return r;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private String error(int code, String message, String method, Map<String, String> p) {
        List<Object> params = new ArrayList<>();
        params.add(obj("key", "method", "value", method));
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().equals("access_token")) {
                params.add(obj("key", e.getKey(), "value", e.getValue()));
            }
        }
        return Json.write(obj("error", obj("error_code", code, "error_msg", message, "request_params", params)));
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }
}
