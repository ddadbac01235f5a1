/* Small working replacement of the neighbour attendance module's immutable map (insertion-ordered, nulls rejected), for running this module outside the host. */
package kd.wtc.wtbs.common.util.third.collect;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class ImmutableMap<K, V> extends AbstractMap<K, V> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<K, V> delegate;

    private ImmutableMap(LinkedHashMap<K, V> map) {
        this.delegate = Collections.unmodifiableMap(map);
    }

    public static <K, V> ImmutableMap<K, V> of(K k1, V v1) {
        LinkedHashMap<K, V> map = new LinkedHashMap<>(2);
        put(map, k1, v1);
        return new ImmutableMap<>(map);
    }

    public static <K, V> ImmutableMap<K, V> of(K k1, V v1, K k2, V v2) {
        LinkedHashMap<K, V> map = new LinkedHashMap<>(4);
        put(map, k1, v1);
        put(map, k2, v2);
        return new ImmutableMap<>(map);
    }

    public static <K, V> ImmutableMap<K, V> of(K k1, V v1, K k2, V v2, K k3, V v3) {
        LinkedHashMap<K, V> map = new LinkedHashMap<>(8);
        put(map, k1, v1);
        put(map, k2, v2);
        put(map, k3, v3);
        return new ImmutableMap<>(map);
    }

    public static <K, V> ImmutableMap<K, V> copyOf(Map<? extends K, ? extends V> source) {
        LinkedHashMap<K, V> map = new LinkedHashMap<>(source.size() * 2);
        for (Map.Entry<? extends K, ? extends V> entry : source.entrySet()) {
            put(map, entry.getKey(), entry.getValue());
        }
        return new ImmutableMap<>(map);
    }

    private static <K, V> void put(LinkedHashMap<K, V> map, K key, V value) {
        if (key == null || value == null) {
            throw new NullPointerException("null key or value in ImmutableMap");
        }
        if (map.containsKey(key)) {
            throw new IllegalArgumentException("duplicate key: " + key);
        }
        map.put(key, value);
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return delegate.entrySet();
    }

    @Override
    public V get(Object key) {
        return delegate.get(key);
    }

    @Override
    public boolean containsKey(Object key) {
        return delegate.containsKey(key);
    }

    @Override
    public int size() {
        return delegate.size();
    }
}
