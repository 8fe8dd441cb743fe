package com.evtera;

import java.util.LinkedList;

/**
 * One entry in the subject tree; subtree always starts as a new empty table, and children holds
 * the linked nodes.
 */
class SmartSubjectTableNode {
  SmartSubjectTable subtree;
  Object value;
  LinkedList children;
  private final SmartSubjectTable owner;

  SmartSubjectTableNode(SmartSubjectTable owner, Object value) {
    this.owner = owner;
    this.value = value;
    this.subtree = new SmartSubjectTable();
    this.children = new LinkedList();
  }

  SmartSubjectTableNode(SmartSubjectTable owner, Object value, LinkedList parents) {
    this.owner = owner;
    this.value = value;
    this.subtree = new SmartSubjectTable();
    // Copies the list, so later changes to parents do not affect this node.
    this.children = new LinkedList(parents);

  }

}
