package com.evtera;

import java.util.LinkedList;

/**
 * One entry in the subject tree; subtree always starts as a new empty table, and matchingNodes
 * holds the linked nodes.
 */
class SmartSubjectTableNode {
  SmartSubjectTable subtree;
  Object value;
  LinkedList matchingNodes;
  private final SmartSubjectTable owner;

  SmartSubjectTableNode(SmartSubjectTable owner, Object value) {
    this.owner = owner;
    this.value = value;
    this.subtree = new SmartSubjectTable();
    this.matchingNodes = new LinkedList();
  }

  SmartSubjectTableNode(SmartSubjectTable owner, Object value, LinkedList matchingNodes) {
    this.owner = owner;
    this.value = value;
    this.subtree = new SmartSubjectTable();
    // Copies the list, so later changes to matchingNodes do not affect this node.
    this.matchingNodes = new LinkedList(matchingNodes);

  }

}
