/*
 * Carries a lookup result between tree levels: the node reached and the key text not yet matched.
 */
package com.evtera;

class SmartSubjectTableLookup {
  SmartSubjectTableNode node;
  String remainder;
  private final SmartSubjectTable owner;

  SmartSubjectTableLookup(SmartSubjectTable owner, String remainder, SmartSubjectTableNode node) {
    this.owner = owner;
    this.node = node;
    this.remainder = remainder;
  }
}
