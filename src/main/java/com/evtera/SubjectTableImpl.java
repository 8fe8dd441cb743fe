/*
 * Adds subject matching to a hash table: an exact key with a non-null value matches at once;
 * otherwise every stored key is tried with TipcSvc.matchSubjects.
 */
package com.evtera;

import java.util.Enumeration;

class SubjectTableImpl extends HashTableImpl implements SubjectTable {
    public boolean subjectMatches(String pattern) {
	if (null != get(pattern)) {
	    return true;
	} else {
	    Enumeration it = keys();
	    while (it.hasMoreElements()) {
		if (TipcSvc.matchSubjects((String)it.nextElement(),
					  pattern))
		    return true;
	    }
	}
	return false;
    }
}
