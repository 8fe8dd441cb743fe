/*
 * Turns a logical connection name of the form protocol:host:port into TCP links. parseLcn splits
 * the name at its first two colons and replaces the special host _node with the local host name.
 * createServer listens on the parsed port, and createClient connects to the parsed host and port.
 */
package com.evtera;

import java.net.InetAddress;
import java.net.UnknownHostException;

class LinkFactory {
    final static int TCP    = 0 ;
    final static int LOCAL  = 1 ;
    final static int DECNET = 2 ;
    final static int SNA    = 3 ;

    static class ParsedLcn {
	int	protocol ;
	String	hostname ;
	int	portnumber ;
    }

    /**
     * Example: "x:_node:5101" gives the local host name and port 5101. The text before the first
     * colon must exist but is not otherwise read, so every name yields TCP. A missing second
     * colon, or a port that is not an integer such as "x:host:" or "x:host:abc", raises
     * TipcBadArgumentException.
     */
    static ParsedLcn parseLcn (String lcn) throws TipcException {
	/* protocol:host:port */
	int i =0, j = 0 ;
	i = lcn.indexOf(':') ; /* the 1st ':' */
	if (i < 0) {
	    throw new TipcBadArgumentException
		("error parsing logical connection name "+lcn) ;
	}
	String t = lcn.substring(0, i) ;
	ParsedLcn p = new ParsedLcn () ;

	/* use tcp all the time */
	p.protocol = LinkFactory.TCP ;

	j = i+1 ;
	i = lcn.indexOf(':', j) ; /* the 2nd ':' */
	if (i < 0) {
	    throw new TipcBadArgumentException
		("error parsing logical connection name "+lcn) ;
	}
	String hostname =  lcn.substring(j, i) ;
	j = i+1 ;

	if (hostname.compareTo("_node") == 0) {
	    try {
		InetAddress addr = InetAddress.getLocalHost() ;
		p.hostname = new String(addr.getHostName()) ;
	    } catch (UnknownHostException uhe) {
		throw new TipcAssertionException
		    ("can't get local host address: "+uhe.getMessage()) ;
	    }
	} else {
	    p.hostname = new String(hostname) ;
	}
	String portStr = lcn.substring(j) ;
	try {
	    p.portnumber = Integer.parseInt(portStr) ;
	} catch (NumberFormatException nfe) {
	    throw new TipcBadArgumentException
		("error parsing logical connection name "+lcn) ;
	}
	return p ;
    }

    static LinkServer createServer (String lcn) throws TipcException {
	ParsedLcn p = parseLcn(lcn) ;
	Tut.affirm(p.protocol == LinkFactory.TCP, "unsupported protocol "+lcn) ;
	return new LinkServerTcp(p.portnumber) ;
    }
    static Link createClient (String lcn) throws TipcException {
	ParsedLcn p = parseLcn(lcn) ;
	Tut.affirm(p.protocol == LinkFactory.TCP, "unsupported protocol "+lcn) ;
	return new LinkTcp(p.hostname, p.portnumber) ;
    }
}
