/*
 * Stand-in: not part of Firebase. A small working replacement for the Firebase backend (Realtime
 * Database and Auth), written for this project because the Firebase libraries cannot be fetched
 * here. It holds the one state that com.google.firebase.database and com.google.firebase.auth
 * (also stand-ins) work on.
 *
 * State file: named by the system property "firebase.data". Read when the stand-in is first used
 * (and by reset()), written after every change. Without the property: starts empty, memory only.
 * A missing or empty file is an empty state. Layout:
 *   {
 *     "database": { ...the database tree: objects are nodes, strings/booleans/numbers are leaves... },
 *     "auth": {
 *       "accounts": { "<uid>": { "email": "a@b.c", "password": "secret1", "verified": false } },
 *       "currentUser": "<uid>"            <- absent while nobody is signed in
 *     }
 *   }
 * An account can be marked verified by editing the file: FirebaseUser.reload() reads the accounts
 * back from it. Keys sort as Firebase sorts them: keys that are 32-bit integers first, by value,
 * then the others in string order.
 *
 * Control for a host or test harness: FirebaseStandIn.reset() drops all state, registered
 * listeners and pending deliveries, and reads the file again (as a restart of the app would).
 * The other public members are the stand-in's own plumbing; callers hold LOCK while using them.
 */
package com.google.firebase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class FirebaseStandIn {
    public static final String PROPERTY = "firebase.data";
    public static final Object LOCK = new Object();

    public static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override public int compare(String a, String b) {
            Integer x = asInt(a), y = asInt(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null) return -1;
            if (y != null) return 1;
            return a.compareTo(b);
        }
    };

    private static boolean loaded;
    private static int generation;
    private static Object database;                      // null, a leaf, or a TreeMap
    private static TreeMap<String, Object> auth;
    private static final List<Object> registrations = new ArrayList<>();

    private FirebaseStandIn() {}

    /** Drops all state, listeners and pending deliveries, then reads the state file again. */
    public static void reset() {
        synchronized (LOCK) {
            generation++;
            registrations.clear();
            loaded = false;
            ensureLoaded();
        }
    }

    private static void ensureLoaded() {
        if (loaded) return;
        Map<String, Object> file = readFile();
        database = file.get("database");
        auth = file.get("auth") instanceof TreeMap ? cast(file.get("auth")) : new TreeMap<String, Object>(KEY_ORDER);
        loaded = true;
    }

    public static int generation() { synchronized (LOCK) { ensureLoaded(); return generation; } }

    public static Object getDatabase() { ensureLoaded(); return database; }

    public static void setDatabase(Object value) { ensureLoaded(); database = value; }

    /** The "auth" object, live; its "accounts" map is always there. */
    public static TreeMap<String, Object> getAuth() {
        ensureLoaded();
        if (!(auth.get("accounts") instanceof TreeMap)) auth.put("accounts", new TreeMap<String, Object>(KEY_ORDER));
        return auth;
    }

    /** Listener registrations of the database stand-in, in the order they were added. */
    public static List<Object> registrations() { ensureLoaded(); return registrations; }

    /** Takes auth.accounts afresh from the state file, if there is one (an admin may have edited it). */
    public static void rereadAccounts() {
        ensureLoaded();
        String name = System.getProperty(PROPERTY);
        if (name == null || !new File(name).isFile()) return;
        Object fileAuth = readFile().get("auth");
        Object accounts = fileAuth instanceof Map ? ((Map<?, ?>) fileAuth).get("accounts") : null;
        getAuth().put("accounts", accounts instanceof TreeMap ? accounts : new TreeMap<String, Object>(KEY_ORDER));
    }

    /** Writes the whole state to the file named by the property, if it is set. */
    public static void save() {
        ensureLoaded();
        String name = System.getProperty(PROPERTY);
        if (name == null) return;
        TreeMap<String, Object> all = new TreeMap<>(KEY_ORDER);
        if (database != null) all.put("database", database);
        all.put("auth", auth);
        Object state = normalize(all);
        try {
            String text = state == null ? "{}" : ((JSONObject) toJson(state)).toString(2);
            File file = new File(name).getAbsoluteFile();
            File dir = file.getParentFile();
            if (dir != null) dir.mkdirs();
            File tmp = new File(dir, file.getName() + ".tmp");
            try (OutputStream out = new FileOutputStream(tmp)) {
                out.write((text + "\n").getBytes(StandardCharsets.UTF_8));
            }
            if (!tmp.renameTo(file)) throw new IOException("cannot replace " + file);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Firebase stand-in: cannot write " + name, e);
        }
    }

    private static Map<String, Object> readFile() {
        String name = System.getProperty(PROPERTY);
        TreeMap<String, Object> empty = new TreeMap<>(KEY_ORDER);
        if (name == null || !new File(name).isFile()) return empty;
        try (InputStream in = new FileInputStream(name)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
            String text = new String(bytes.toByteArray(), StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) return empty;
            Object state = normalize(fromJson(new JSONTokener(text).nextValue()));
            return state instanceof TreeMap ? FirebaseStandIn.<TreeMap<String, Object>>cast(state) : empty;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Firebase stand-in: cannot read " + name, e);
        }
    }

    // ---- values: null, String, Boolean, Long, Double, or TreeMap<String, Object> (never empty) ----

    /** A fresh copy in stored form: numbers become Long (whole) or Double, empty maps and nulls vanish. */
    public static Object normalize(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Number) {
            if (v instanceof Double || v instanceof Float) {
                double d = ((Number) v).doubleValue();
                if (d == Math.rint(d) && Math.abs(d) < 9.0e15) return (long) d;
                return d;
            }
            return ((Number) v).longValue();
        }
        if (v instanceof Character) return v.toString();
        if (v instanceof Map) {
            TreeMap<String, Object> m = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                Object c = normalize(e.getValue());
                if (c != null) m.put(String.valueOf(e.getKey()), c);
            }
            return m.isEmpty() ? null : m;
        }
        throw new IllegalArgumentException("Firebase stand-in cannot store a " + v.getClass().getName());
    }

    /** A plain mutable deep copy (HashMap for nodes), as handed to app code. */
    public static Object plainCopy(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> m = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put((String) e.getKey(), plainCopy(e.getValue()));
        return m;
    }

    /** Splits a '/' path onto a base path; empty segments are skipped. Null throws, as in Firebase. */
    public static List<String> path(List<String> base, String relative) {
        if (relative == null) throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        List<String> p = new ArrayList<>(base);
        for (String s : relative.split("/")) if (!s.isEmpty()) p.add(s);
        return p;
    }

    public static Object get(Object node, List<String> path) {
        for (String k : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(k);
        }
        return node;
    }

    /** Puts an already normalized value at path i.. under node (mutating it); returns the new node. */
    public static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> m = node instanceof TreeMap ? FirebaseStandIn.<TreeMap<String, Object>>cast(node) : new TreeMap<String, Object>(KEY_ORDER);
        Object c = put(m.get(path.get(i)), path, i + 1, value);
        if (c == null) m.remove(path.get(i)); else m.put(path.get(i), c);
        return m.isEmpty() ? null : m;
    }

    public static Object toJson(Object v) throws JSONException {
        if (!(v instanceof Map)) return v;
        JSONObject o = new JSONObject();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) o.put((String) e.getKey(), toJson(e.getValue()));
        return o;
    }

    private static Object fromJson(Object v) throws JSONException {
        if (v == JSONObject.NULL) return null;
        if (v instanceof JSONObject) {
            Map<String, Object> m = new HashMap<>();
            for (Iterator<String> it = ((JSONObject) v).keys(); it.hasNext(); ) {
                String k = it.next();
                m.put(k, fromJson(((JSONObject) v).get(k)));
            }
            return m;
        }
        if (v instanceof JSONArray) {                     // Firebase keeps arrays as "0", "1", ... children
            Map<String, Object> m = new HashMap<>();
            for (int i = 0; i < ((JSONArray) v).length(); i++) m.put(String.valueOf(i), fromJson(((JSONArray) v).get(i)));
            return m;
        }
        return v;
    }

    private static Integer asInt(String k) {
        if (k.isEmpty() || k.length() > 11 || !k.matches("0|-?[1-9][0-9]*")) return null;
        long n = Long.parseLong(k);
        return n < Integer.MIN_VALUE || n > Integer.MAX_VALUE ? null : (int) n;
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object o) { return (T) o; }
}
