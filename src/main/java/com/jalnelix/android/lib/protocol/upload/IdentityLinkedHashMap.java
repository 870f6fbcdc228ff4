/*
 * Implements a Map whose keys match by reference identity instead of equals, while iteration keeps
 * insertion order. Each key is wrapped with Guava's identity Equivalence before it reaches a
 * LinkedHashMap delegate, and it is unwrapped again when keys or entries are read out. The key,
 * value and entry views are inner classes bound to this map and report its live size. The key and
 * entry views iterate over a list copied when iterator() is called. The views' own add, remove,
 * clear and bulk methods throw UnsupportedOperationException.
 */
package com.jalnelix.android.lib.protocol.upload;

import com.google.common.base.Equivalence;

import java.lang.reflect.Array;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 按照对象身份识别的 Map，采用的是 {@class LinkedHashMap} 来作为委托，所以迭代的时候按照插入顺序来
 */
class IdentityLinkedHashMap<K, V> implements Map<K, V> {

    /**
     * Keys are stored as Equivalence wrappers, so hashing and lookup use identity hash codes and
     * ==, and two distinct but equal String keys occupy separate entries.
     */
    private final Map<Equivalence.Wrapper<K>, V> delegate;
    private final Equivalence<Object> equivalence;

    public IdentityLinkedHashMap() {
        delegate = new LinkedHashMap<>();
        equivalence = Equivalence.identity();
    }

    /**
     * Copies src in its iteration order, and its entries hand back the same key objects, so the
     * copy finds exactly the keys that src does.
     */
    public IdentityLinkedHashMap(IdentityLinkedHashMap<K, V> src) {
        delegate = new LinkedHashMap<>();
        equivalence = Equivalence.identity();
        putAll(src);
    }

    @Override
    public int size() {
        return delegate.size();
    }

    @Override
    public boolean isEmpty() {
        return delegate.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        return delegate.containsKey(equivalence.wrap(key));
    }

    @Deprecated
    @Override
    public boolean containsValue(Object value) {
        // Values are stored unwrapped, so this still compares them with equals, not identity.
        return delegate.containsValue(value);
    }

    @Override
    public V get(Object key) {
        return delegate.get(equivalence.wrap(key));
    }

    @Override
    public V put(K key, V value) {
        // Putting the same key object again replaces its value and, as in LinkedHashMap, keeps
        // that key's original place in the order.
        return delegate.put(equivalence.wrap(key), value);
    }

    @Override
    public V remove(Object key) {
        return delegate.remove(equivalence.wrap(key));
    }

    @Deprecated
    @Override
    public boolean remove(Object key, Object value) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    @Override
    public boolean replace(K key, V oldValue, V newValue) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m) {
        Set<? extends Entry<? extends K, ? extends V>> entrys = m.entrySet();
        if (entrys != null) {
            for (Entry<? extends K, ? extends V> entry : entrys) {
                delegate.put(equivalence.wrap(entry.getKey()), entry.getValue());
            }
        }
    }


    @Override
    public void clear() {
        delegate.clear();
    }

    @Override
    public IterateOnlySetView<K> keySet() {
        return new IterateOnlySetView<K>() {
            @Override
            public Iterator<K> iterator() {
                // Keys are copied into a list when iterator() is called, so the iterator shows the
                // map as it was then and is not disturbed by later changes to the map.
                List<K> keys = new ArrayList<>();
                for (Equivalence.Wrapper<K> key : delegate.keySet()) {
                    keys.add(key.get());
                }
                return keys.iterator();
            }

            @Override
            public boolean contains(Object o) {
                // Replaces the base class's equals scan with an identity lookup in the delegate.
                return IdentityLinkedHashMap.this.containsKey(o);
            }
        };
    }

    @Override
    public IterateOnlyCollectionView<V> values() {
        return new IterateOnlyCollectionView<V>() {
            @Override
            public Iterator<V> iterator() {
                // Unlike the other two views, this iterator runs directly over the delegate, so
                // structurally changing the map during iteration typically makes LinkedHashMap's
                // fail-fast iterator throw ConcurrentModificationException.
                return delegate.values().iterator();
            }
        };
    }

    @Override
    public IterateOnlySetView<Entry<K, V>> entrySet() {
        return new IterateOnlySetView<Entry<K, V>>() {
            @Override
            public Iterator<Entry<K, V>> iterator() {
                List<Entry<K, V>> entries = new ArrayList<>();
                for (Entry<Equivalence.Wrapper<K>, V> entry : delegate.entrySet()) {
                    K key = entry.getKey().get();
                    // Each entry is a new SimpleEntry, so setValue on it changes only that copy,
                    // not this map. contains on this view comes from the base class and matches
                    // entries by equals on key and value.
                    entries.add(new AbstractMap.SimpleEntry<>(key, entry.getValue()));
                }
                return entries.iterator();
            }
        };
    }

    /**
     * The private constructor means only classes nested in IdentityLinkedHashMap can extend it,
     * and as an inner class each view reads the enclosing map's current state.
     */
    public abstract class IterateOnlyCollectionView<E> implements Collection<E> {

        private IterateOnlyCollectionView() {
        }

        @Override
        public int size() {
            return IdentityLinkedHashMap.this.size();
        }

        @Override
        public boolean isEmpty() {
            return size() == 0;
        }

        @Override
        public boolean contains(Object o) {
            // Walks the view's elements and compares each one with equals().
            Iterator<E> it = iterator();
            while (it.hasNext()) {
                E element = it.next();
                if (o == null ? element == null : o.equals(element)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public Object[] toArray() {
            // Copies the iterated elements into an ArrayList, which castOrCopyToCollection returns
            // unchanged because it is already a Collection. The zero-length Object array then
            // yields a plain Object[] in iteration order.
            Collection<E> collection = castOrCopyToCollection(newArrayList(iterator()));
            return collection.toArray((E[]) Array.newInstance(Object.class, 0));
        }

        private <E> ArrayList<E> newArrayList(Iterator<? extends E> it) {
            ArrayList<E> list = new ArrayList<E>();
            while (it.hasNext()) {
                E element = it.next();
                list.add(element);
            }
            return list;
        }

        private <E> Collection<E> castOrCopyToCollection(Iterable<E> iterable) {
            return (iterable instanceof Collection)
                    ? (Collection<E>) iterable
                    : newArrayList(iterable.iterator());
        }

        @Deprecated
        @Override
        public <T> T[] toArray(T[] a) {
            throw new UnsupportedOperationException();
        }

        @Deprecated
        @Override
        public boolean add(E e) {
            throw new UnsupportedOperationException();
        }

        @Deprecated
        @Override
        public boolean remove(Object o) {
            throw new UnsupportedOperationException();
        }

        @Deprecated
        @Override
        public boolean containsAll(Collection<?> c) {
            throw new UnsupportedOperationException();
        }

        @Deprecated
        @Override
        public boolean addAll(Collection<? extends E> c) {
            throw new UnsupportedOperationException();
        }

        @Deprecated
        @Override
        public boolean retainAll(Collection<?> c) {
            throw new UnsupportedOperationException();
        }

        @Deprecated
        @Override
        public boolean removeAll(Collection<?> c) {
            throw new UnsupportedOperationException();
        }

        @Deprecated
        @Override
        public void clear() {
            throw new UnsupportedOperationException();
        }

        @Override
        public String toString() {
            Iterator<?> it = iterator();
            StringBuilder buffer = new StringBuilder();
            Object value;
            buffer.append("[");
            if (it != null) {
                while (it.hasNext()) {
                    value = it.next();
                    // A null element is written as the text null, and elements are joined with a
                    // bare comma, so keys a and b give [a,b] and an empty view gives [].
                    buffer.append(value == null ? null : value.toString()).append(",");
                }
            }
            if (buffer.length() > 1) // 如果有值，那么删除最后一个','
                buffer.deleteCharAt(buffer.length() - 1);
            buffer.append("]");
            return buffer.toString();
        }

        @Deprecated
        @Override
        public int hashCode() {
            // Because equals and hashCode throw, a view cannot be compared with another collection
            // or used as a key in a hash-based collection.
            throw new UnsupportedOperationException();
        }

        @Deprecated
        @Override
        public boolean equals(Object o) {
            throw new UnsupportedOperationException();
        }

    }

    /**
     * Adds only the Set type; contains and iteration come from the base class or from the
     * anonymous subclasses in keySet and entrySet.
     */
    public abstract class IterateOnlySetView<E> extends IterateOnlyCollectionView<E> implements Set<E> {

        private IterateOnlySetView() {
            super();
        }
    }

}
