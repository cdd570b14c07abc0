// Stands in for firebase-database's DataSnapshot: an immutable node of the in-memory tree, mapped onto beans on request.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return node != null;
    }

    public DataSnapshot child(String path) {
        List<String> p = DatabaseReference.split(path);
        return new DataSnapshot(p.isEmpty() ? key : p.get(p.size() - 1), FirebaseDatabase.at(node, p));
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map)
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
        return children;
    }

    public Object getValue() {
        // Gives nested HashMaps even when the keys run 0, 1, 2 and so on, where Firebase gives a
        // List for such array-like children.
        return copy(node);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        try {
            return (T) convert(node, type);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static Object copy(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> m = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put((String) e.getKey(), copy(e.getValue()));
        return m;
    }

    private static Object convert(Object v, Class<?> t) throws ReflectiveOperationException {
        if (v == null) return null;
        // Any value becomes its text here, and a Boolean is parsed from any value's text, where
        // Firebase's mapper throws a DatabaseException for such type mismatches.
        if (t == String.class) return v.toString();
        if (t == boolean.class || t == Boolean.class) return v instanceof Boolean ? v : Boolean.valueOf(v.toString());
        if (t == int.class || t == Integer.class) return ((Number) v).intValue();
        if (t == long.class || t == Long.class) return ((Number) v).longValue();
        if (t == double.class || t == Double.class) return ((Number) v).doubleValue();
        if (t == Object.class || t == Map.class) return copy(v);
        Constructor<?> c = t.getDeclaredConstructor();
        c.setAccessible(true);
        Object bean = c.newInstance();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) set(bean, (String) e.getKey(), e.getValue());
        return bean;
    }

    private static void set(Object bean, String name, Object value) throws ReflectiveOperationException {
        for (Method m : bean.getClass().getMethods())
            if (m.getName().startsWith("set") && m.getParameterTypes().length == 1 && !Modifier.isStatic(m.getModifiers())
                    && FirebaseDatabase.property(m.getName().substring(3)).equals(name)) {
                m.invoke(bean, convert(value, m.getParameterTypes()[0]));
                return;
            }
        for (Class<?> c = bean.getClass(); c != Object.class; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (f.getName().equals(name) && !Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(bean, convert(value, f.getType()));
                    return;
                }
    }
}
