package com.evtera;

import java.util.Enumeration;

/**
 * The following defines an interface for a hash-table, where the keys in
 * question are subject patterns.
 */

interface SubjectTable extends StringHash {

  /**
   * True when the subject has a stored entry or matches one.
   */
  boolean subjectMatches(String subject);

  Enumeration elements();
}
