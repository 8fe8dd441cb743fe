/*
 * Adapts java.util.Hashtable to StringHash by forwarding each String-keyed call to the inherited
 * Hashtable method, so storage and null handling come from Hashtable.
 */
package com.evtera;

import java.util.Hashtable;
import java.util.Set;

/**
 * This implementation just calls out to a java.util.Hashtable.
 */

class HashTableImpl extends Hashtable implements StringHash {

    /**
     * These String-parameter methods overload Hashtable's Object-parameter versions rather than
     * override them, but both reach the same table.
     */
    public boolean containsKey(String key) {
        return super.containsKey(key);
    }

    public Object get(String key) {
        return super.get(key);
    }

    public Set keySet() {
        return super.keySet();
    }

    /**
     * Hashtable rejects a null key or element with NullPointerException.
     */
    public Object put(String key, Object element) {
        return super.put(key, element);
    }

    public Object remove(String key) {
        return super.remove(key);
    }

}
