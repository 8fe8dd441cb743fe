/*
 * Bundles a SmartSubjectTable$Node with a remainder string and a fixed reference to the owning
 * SmartSubjectTable.
 */
package com.evtera;

class SmartSubjectTable$LookupResult {

	SmartSubjectTable$Node node;      //  Retrieved from the subjectTable
	String				remainder;
	private final SmartSubjectTable owner;

	SmartSubjectTable$LookupResult(SmartSubjectTable owner, String remainder, SmartSubjectTable$Node node) {
		this.owner = owner;
		this.node = node;
		this.remainder = remainder;
	}
}
