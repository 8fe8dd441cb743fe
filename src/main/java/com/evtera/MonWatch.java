/*
 * Keeps a process-wide table of watch messages keyed by message type number, where each key holds
 * a Vector of entries. Creating a MonWatch registers it in that table. exists and remove find
 * entries through matches, and resendWatches sends the stored message of every entry through the
 * given server.
 */
package com.evtera;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class MonWatch {
    MonWatch (TipcMsg msg, int msgNum, String monitee, String monitor) {
	this.msg = msg ;
	this.mtNum = msgNum ;
	this.monitee = monitee ;
	this.monitor = monitor ;
	Integer key = new Integer(this.mtNum) ;
	Vector v = null ;
	if (watches == null) {
	    watches = new Hashtable() ;
	} else {
	    // Taking the list out and putting it back keeps one Vector per type number, and the new
	    // entry goes to its end.
	    v = (Vector) watches.remove(key) ;
	}
	if (v == null) v = new Vector() ;

	v.addElement(this) ;
	watches.put(key, v) ;
    }

    static Hashtable watches = null ;

    TipcMsg msg ;
    int mtNum ;
    String monitee ;
    String monitor ;

    /**
     * Both names must agree exactly, and a null only matches a null, so a watch with no monitor is
     * distinct from a watch with any monitor.
     */
    boolean matches (int mtNum, String monitee, String monitor) {
	if (this.mtNum != mtNum) return false ;
	if (this.monitee != null) {
	    if (monitee == null) return false ;
	    if (!this.monitee.equals(monitee)) return false ;
	} else {
	    if (monitee != null) return false ;
	}
	if (this.monitor != null) {
	    if (monitor == null) return false ;
	    if (!this.monitor.equals(monitor)) return false ;
	} else {
	    if (monitor != null) return false ;
	}
	return true ;
    }

    static void resendWatches (TipcSrv srv) throws TipcException {
	if (watches == null) return ;
	synchronized(watches) {
	    for (Enumeration e = watches.elements() ; e.hasMoreElements() ; ) {
		for (Enumeration f=((Vector)e.nextElement()).elements();f.hasMoreElements();) {
		    MonWatch m = (MonWatch)f.nextElement() ;
		    srv.send (m.msg) ;
		}
	    }
	}
    }
    static boolean exists (int mtNum, String monitee, String monitor)
    {
	if (watches == null) return false ;
	Vector v = (Vector) watches.get(new Integer(mtNum)) ;
	if (v == null) return false ;
	for (Enumeration e = v.elements() ; e.hasMoreElements() ;) {
	    if (((MonWatch)e.nextElement()).matches(mtNum, monitee, monitor)) {
		return true ;
	    }
	}
	return false ;
    }

    /**
     * Passes a null monitor, so only watches stored without a monitor match.
     */
    static boolean exists (int mtNum, String monitee) { return exists(mtNum, monitee, null) ; }


    /**
     * Removes at most the first matching entry, and an emptied list stays in the table.
     */
    static void remove (int mtNum, String monitee, String monitor) {
	if (watches == null) return ;
	Vector v = (Vector) watches.get(new Integer(mtNum)) ;
	if (v == null) return ;
	for (int i=0; i<v.size() ; i++) {
	    MonWatch m = (MonWatch) v.elementAt(i) ;
	    if (m.matches(mtNum, monitee, monitor)) {
		v.removeElementAt(i) ;
		return ;
	    }
	}
    }


	    

}
