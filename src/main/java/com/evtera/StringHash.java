/*
 * Declares the string-keyed map operations that the subject table classes implement.
 */
package com.evtera;

import java.util.Set;

interface StringHash {
  int size();

  Set keySet();

  Object remove(String key);

  Object put(String key, Object value);

  boolean containsKey(String key);

  Object get(String key);
}
