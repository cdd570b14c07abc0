// Stands in for firebase-database's FirebaseDatabase: one in-memory tree per process, seeded from firebase-database.json
// on the class path; writes copy the path they change, so snapshots are immutable.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;
import java.util.SortedMap;
import java.util.TreeMap;
import org.json.JSONObject;

/**
 * Unlike Firebase, there is no server, no FirebaseApp setup and no offline persistence: every
 * reference reads and writes the one static tree, and listeners stay in a static list until
 * unlisten or reset removes them.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    private static final Object INIT = new Object();
    private static final List<Map.Entry<List<String>, Object>> listeners = new ArrayList<>();
    private static Object root;
    private static boolean loaded;

    static final Comparator<String> KEYS = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        return x != null ? (y != null ? x.compareTo(y) : -1) : y != null ? 1 : a.compareTo(b);
    };

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Collections.<String>emptyList());
    }

    /** Drops all listeners and reloads the starting content. */
    public static synchronized void reset() {
        listeners.clear();
        loaded = false;
    }

    private static Integer asInt(String s) {
        try {
            Integer i = Integer.valueOf(s);
            return i.toString().equals(s) ? i : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Object tree() {
        if (!loaded) {
            // Firebase reads from its server, but here the first read or write throws if
            // firebase-database.json is missing or is not a JSON object.
            try (InputStream in = FirebaseDatabase.class.getResourceAsStream("/firebase-database.json")) {
                root = toNode(json(new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next())));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            loaded = true;
        }
        return root;
    }

    private static Map<String, Object> json(JSONObject o) throws Exception {
        Map<String, Object> m = new HashMap<>();
        for (Iterator<String> i = o.keys(); i.hasNext(); ) {
            String k = i.next();
            Object v = o.get(k);
            m.put(k, v instanceof JSONObject ? json((JSONObject) v) : v);
        }
        return m;
    }

    static String property(String s) {
        int i = 0;
        while (i < s.length() && Character.isUpperCase(s.charAt(i))) i++;
        return s.substring(0, i).toLowerCase() + s.substring(i);
    }

    static Object toNode(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Double || v instanceof Float) return ((Number) v).doubleValue();
        if (v instanceof Number) return ((Number) v).longValue();
        Map<String, Object> props = new HashMap<>();
        try {
            if (v instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) props.put(String.valueOf(e.getKey()), e.getValue());
            } else {
                for (Method g : v.getClass().getMethods()) {
                    String n = g.getName();
                    int p = n.startsWith("get") ? 3 : n.startsWith("is") ? 2 : 0;
                    if (p > 0 && n.length() > p && g.getParameterTypes().length == 0
                            && !Modifier.isStatic(g.getModifiers()) && g.getDeclaringClass() != Object.class
                            && !g.getDeclaringClass().isInterface())
                        props.put(property(n.substring(p)), g.invoke(v));
                }
                for (Field f : v.getClass().getFields())
                    if (!Modifier.isStatic(f.getModifiers())) props.put(f.getName(), f.get(v));
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        TreeMap<String, Object> m = new TreeMap<>(KEYS);
        for (Map.Entry<String, Object> e : props.entrySet()) {
            Object c = toNode(e.getValue());
            if (c != null) m.put(e.getKey(), c);
        }
        return m.isEmpty() ? null : m;
    }

    static Object at(Object node, List<String> path) {
        for (String k : path) node = node instanceof Map ? ((Map<?, ?>) node).get(k) : null;
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> m = node instanceof Map ? new TreeMap<>((SortedMap<String, Object>) node) : new TreeMap<>(KEYS);
        Object child = put(m.get(path.get(i)), path, i + 1, value);
        if (child == null) m.remove(path.get(i));
        else m.put(path.get(i), child);
        return m.isEmpty() ? null : m;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static synchronized void write(List<String> path, Object value) {
        Object node = toNode(value), old = tree();
        if (Objects.equals(at(old, path), node)) return;
        root = put(old, path, 0, node);
        for (Map.Entry<List<String>, Object> l : listeners) fire(l.getKey(), l.getValue(), at(old, l.getKey()), at(root, l.getKey()));
    }

    static synchronized void listen(List<String> path, Object listener, boolean keep) {
        if (keep) listeners.add(new SimpleEntry<>(path, listener));
        fire(path, listener, INIT, at(tree(), path));
    }

    static synchronized void unlisten(List<String> path, Object listener) {
        listeners.removeIf(l -> l.getKey().equals(path) && l.getValue() == listener);
    }

    @SuppressWarnings("unchecked")
    private static void fire(List<String> path, Object listener, Object before, Object now) {
        if (Objects.equals(before, now)) return;
        if (listener instanceof ValueEventListener) {
            DataSnapshot s = new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), now);
            post(() -> ((ValueEventListener) listener).onDataChange(s));
            return;
        }
        ChildEventListener c = (ChildEventListener) listener;
        Map<String, Object> b = before instanceof Map ? (Map<String, Object>) before : Collections.<String, Object>emptyMap();
        Map<String, Object> n = now instanceof Map ? (Map<String, Object>) now : Collections.<String, Object>emptyMap();
        for (Map.Entry<String, Object> e : b.entrySet())
            if (!n.containsKey(e.getKey())) {
                DataSnapshot s = new DataSnapshot(e.getKey(), e.getValue());
                post(() -> c.onChildRemoved(s));
            }
        String prev = null;
        for (Map.Entry<String, Object> e : n.entrySet()) {
            DataSnapshot s = new DataSnapshot(e.getKey(), e.getValue());
            Object o = b.get(e.getKey());
            String p = prev;
            if (o == null) post(() -> c.onChildAdded(s, p));
            else if (!o.equals(e.getValue())) post(() -> c.onChildChanged(s, p));
            prev = e.getKey();
        }
    }
}
