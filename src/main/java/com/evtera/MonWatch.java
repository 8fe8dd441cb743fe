package com.evtera;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class MonWatch {
    MonWatch (TipcMsg msg, int msgNum, String unique, String user) {
	this.msg = msg ;
	this.mtNum = msgNum ;
	this.arg1 = unique ;
	this.arg2 = user ;
	Integer key = new Integer(this.mtNum) ;
	Vector v = null ;
	if (watches == null) {
	    watches = new Hashtable() ;
	} else {
	    v = (Vector) watches.remove(key) ;
	}
	if (v == null) v = new Vector() ;

	v.addElement(this) ;
	watches.put(key, v) ;
    }

    static Hashtable watches = null ;

    TipcMsg msg ;
    int mtNum ;
    String arg1 ;
    String arg2 ;

    boolean matches (int mtNum, String arg1, String arg2) {
	if (this.mtNum != mtNum) return false ;
	if (this.arg1 != null) {
	    if (arg1 == null) return false ;
	    if (!this.arg1.equals(arg1)) return false ;
	} else {
	    if (arg1 != null) return false ;
	}
	if (this.arg2 != null) {
	    if (arg2 == null) return false ;
	    if (!this.arg2.equals(arg2)) return false ;
	} else {
	    if (arg2 != null) return false ;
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
    static boolean exists (int mtNum, String arg1, String arg2)
    {
	if (watches == null) return false ;
	Vector v = (Vector) watches.get(new Integer(mtNum)) ;
	if (v == null) return false ;
	for (Enumeration e = v.elements() ; e.hasMoreElements() ;) {
	    if (((MonWatch)e.nextElement()).matches(mtNum, arg1, arg2)) {
		return true ;
	    }
	}
	return false ;
    }

    static boolean exists (int mtNum, String arg1) { return exists(mtNum, arg1, null) ; }


    static void remove (int mtNum, String arg1, String arg2) {
	if (watches == null) return ;
	Vector v = (Vector) watches.get(new Integer(mtNum)) ;
	if (v == null) return ;
	for (int i=0; i<v.size() ; i++) {
	    MonWatch m = (MonWatch) v.elementAt(i) ;
	    if (m.matches(mtNum, arg1, arg2)) {
		v.removeElementAt(i) ;
		return ;
	    }
	}
    }


	    

}
