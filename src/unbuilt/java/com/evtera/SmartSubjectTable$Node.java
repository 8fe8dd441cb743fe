package com.evtera;

import java.util.LinkedList;

class SmartSubjectTable$Node {
	//This is a node structure for the tree.  It keeps track of it's own values 
	//and children

	SmartSubjectTable children;
	Object value;
	/**
	 * Shared references into the same tree; put and remove keep these lists symmetric between the
	 * two nodes.
	 */
	LinkedList matchingNodes; //  Matching nodes are subjects that this subject has a pattern match on
	private final SmartSubjectTable owner;

	//  Basic constructor pairs value with the node they're in
	SmartSubjectTable$Node(SmartSubjectTable owner, Object value){
		this.owner = owner;
		this.value = value;
		// Each node gets its own empty child table, so children is non-null until the node is
		// pruned.
		children = new SmartSubjectTable();
		matchingNodes = new LinkedList();
	}

	//  Other constructor initializes the value and copies the passed list
	//  		of matching nodes into matchingNodes.
	SmartSubjectTable$Node(SmartSubjectTable owner, Object value, LinkedList matchingNodes){
		this.owner = owner;
		this.value = value;
		children = new SmartSubjectTable();
		// The list is copied, so nodes built from the same list in put do not share it.
		this.matchingNodes = new LinkedList(matchingNodes);
	}	
}
