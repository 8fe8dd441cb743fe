/*
 * Splits subject keys between two SmartSubjectTable instances: keys starting with "/" go to one,
 * all others to the other. Every keyed method asserts a non-null key through Tut.affirm and then
 * forwards to the chosen table. size, values and keys combine the results of both tables.
 */
package com.evtera;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

class SubjectTable2Impl extends SubjectChecker implements SubjectTable {
  /**
   * Receives keys that start with "/"; relativeTable takes the rest.
   */
  private SmartSubjectTable absoluteTable = new SmartSubjectTable();
  private SmartSubjectTable relativeTable = new SmartSubjectTable();

  public int size() {
    return absoluteTable.size() + relativeTable.size();
  }

  Collection values() {
    // absoluteTable.values() returns a fresh HashSet, so the relative values are added into it,
    // and a value present in both tables appears once.
    Collection result = absoluteTable.values();
    result.addAll(relativeTable.values());
    return result;
  }

  public Set keySet() {
    return new HashSet(keys());
  }

  Collection keys() {
    // The set from absoluteTable is freshly built and becomes the result; each relative key passes
    // through SubjectChecker.lastToken before being added.
    Collection absoluteKeys = absoluteTable.keys();
    Iterator it = relativeTable.keys().iterator();
    String result;
    while (it.hasNext()) {
      result = (String) it.next();
      absoluteKeys.add(SubjectChecker.lastToken(result));
    }
    return absoluteKeys;
  }

  public boolean containsKey(String inKey) {
    Tut.affirm(inKey != null, "attempt to search for null key in subject table");
    if (inKey.startsWith("/")) {
      return absoluteTable.containsKey(inKey);
    } else {
      return relativeTable.containsKey(inKey);
    }
  }

  public Enumeration elements() {
    Vector v = new Vector();
    v.addAll(values());
    return v.elements();
  }

  public Object put(String inKey, Object inValue) {
    Tut.affirm(inKey != null, "attempt to put null key in subject table");
    if (inKey.startsWith("/")) {
      return absoluteTable.put(inKey, inValue);
    } else {
      return relativeTable.put(inKey, inValue);
    }
  }

  public Object get(String inKey) {
    Tut.affirm(inKey != null, "attempt to get null key from subject table");
    if (inKey.startsWith("/")) {
      return absoluteTable.get(inKey);
    } else {
      return relativeTable.get(inKey);
    }
  }

  public Object remove(String inKey) {
    Tut.affirm(inKey != null, "attempt to remove null key from subject table");
    if (inKey.startsWith("/")) {
      return absoluteTable.remove(inKey);
    } else {
      return relativeTable.remove(inKey);
    }
  }

  public boolean subjectMatches(String inSubject) {
    Tut.affirm(inSubject != null, "attempt to match null subject in subject table");
    if (inSubject.startsWith("/")) {
      return absoluteTable.subjectMatches(inSubject);
    } else {
      return relativeTable.subjectMatches(inSubject);
    }
  }
}
