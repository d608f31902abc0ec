/*
 * Part of the stand-in for the Firebase Realtime Database (a small working replacement written for
 * this project): writes to the tree in com.google.firebase.FirebaseStandIn, push keys, and value
 * listeners. Deliveries are posted to the main looper, never made inside the call, and go out in
 * the order the listeners were added. Each carries a copy of the node as it is at delivery time.
 * As in Firebase, a value listener hears once when added and then whenever its node's value changes.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseStandIn;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

final class LocalStore {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz"; // ASCII order
    private static final Random RANDOM = new SecureRandom();
    private static String lastPushKey = "";

    private static final class Registration {
        final List<String> path;
        final ValueEventListener listener;
        final boolean once;
        boolean pending, delivered;
        Object last;

        Registration(List<String> path, ValueEventListener listener, boolean once) {
            this.path = path;
            this.listener = listener;
            this.once = once;
        }
    }

    private LocalStore() {}

    /** Applies the writes (path -> value, null removes) together, saves, and notifies listeners. */
    static void write(Map<List<String>, Object> writes) {
        Map<List<String>, Object> normalized = new LinkedHashMap<>();
        for (Map.Entry<List<String>, Object> e : writes.entrySet()) normalized.put(e.getKey(), FirebaseStandIn.normalize(e.getValue()));
        synchronized (FirebaseStandIn.LOCK) {
            for (Map.Entry<List<String>, Object> e : normalized.entrySet()) {
                FirebaseStandIn.setDatabase(FirebaseStandIn.put(FirebaseStandIn.getDatabase(), e.getKey(), 0, e.getValue()));
            }
            FirebaseStandIn.save();
            for (Object o : FirebaseStandIn.registrations()) {
                Registration r = (Registration) o;
                for (List<String> p : normalized.keySet()) if (related(r.path, p)) r.pending = true;
            }
        }
        schedule();
    }

    static void listen(List<String> path, ValueEventListener listener, boolean once) {
        if (listener == null) throw new NullPointerException("listener");
        synchronized (FirebaseStandIn.LOCK) {
            Registration r = new Registration(path, listener, once);
            r.pending = true;
            FirebaseStandIn.registrations().add(r);
        }
        schedule();
    }

    static void unlisten(List<String> path, ValueEventListener listener) {
        if (listener == null) throw new NullPointerException("listener");
        synchronized (FirebaseStandIn.LOCK) {
            for (Iterator<Object> i = FirebaseStandIn.registrations().iterator(); i.hasNext(); ) {
                Registration r = (Registration) i.next();
                if (r.listener == listener && r.path.equals(path)) i.remove();
            }
        }
    }

    /** A key after every key this stand-in made before and after the push keys already under parent. */
    static String pushKey(List<String> parent) {
        synchronized (FirebaseStandIn.LOCK) {
            char[] c = new char[20];
            long now = System.currentTimeMillis();
            for (int i = 7; i >= 0; i--, now /= 64) c[i] = PUSH_CHARS.charAt((int) (now % 64));
            for (int i = 8; i < 20; i++) c[i] = PUSH_CHARS.charAt(RANDOM.nextInt(64));
            String floor = lastPushKey;
            Object node = FirebaseStandIn.get(FirebaseStandIn.getDatabase(), parent);
            if (node instanceof Map) {
                for (Object k : ((Map<?, ?>) node).keySet()) if (isPushKey((String) k) && ((String) k).compareTo(floor) > 0) floor = (String) k;
            }
            String key = new String(c);
            if (key.compareTo(floor) <= 0) key = increment(floor);
            lastPushKey = key;
            return key;
        }
    }

    private static boolean isPushKey(String k) {
        if (k.length() != 20) return false;
        for (int i = 0; i < 20; i++) if (PUSH_CHARS.indexOf(k.charAt(i)) < 0) return false;
        return true;
    }

    private static String increment(String key) {
        char[] c = key.toCharArray();
        for (int i = c.length - 1; i >= 0; i--) {
            int d = PUSH_CHARS.indexOf(c[i]);
            if (d < 63) {
                c[i] = PUSH_CHARS.charAt(d + 1);
                break;
            }
            c[i] = PUSH_CHARS.charAt(0);
        }
        return new String(c);
    }

    private static boolean related(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    private static void schedule() {
        final int generation = FirebaseStandIn.generation();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(generation);
            }
        });
    }

    private static void deliver(int generation) {
        List<Object> registrations;
        synchronized (FirebaseStandIn.LOCK) {
            if (generation != FirebaseStandIn.generation()) return;
            registrations = new ArrayList<>(FirebaseStandIn.registrations());
        }
        for (Object o : registrations) {
            Registration r = (Registration) o;
            DataSnapshot snapshot;
            synchronized (FirebaseStandIn.LOCK) {
                if (generation != FirebaseStandIn.generation()) return;       // reset by a listener
                if (!r.pending || !FirebaseStandIn.registrations().contains(r)) continue;
                r.pending = false;
                Object value = FirebaseStandIn.normalize(FirebaseStandIn.get(FirebaseStandIn.getDatabase(), r.path)); // deep copy
                if (r.once) FirebaseStandIn.registrations().remove(r);
                else if (r.delivered && Objects.equals(value, r.last)) continue;
                r.delivered = true;
                r.last = value;
                snapshot = new DataSnapshot(r.path.isEmpty() ? null : r.path.get(r.path.size() - 1), value);
            }
            try {
                r.listener.onDataChange(snapshot);
            } catch (RuntimeException | Error e) {
                schedule();                                  // the listeners after it still get theirs
                throw e;
            }
        }
    }
}
