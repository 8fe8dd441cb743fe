/*
 * Holds one TCP socket and its two streams. The streams are obtained once at construction, so the
 * getters return the same objects every time. One constructor dials a host and port, the other
 * adopts a socket accepted by LinkServerTcp, and destroy closes the socket.
 */
package com.evtera;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

class LinkTcp implements Link {
    Socket s ;
    String hostname ;
    int port ;
    InputStream sin ;
    OutputStream sout ;

    public LinkTcp (String hostname, int port) throws TipcIOException {
	this.hostname = hostname ;
	this.port = port ;
	try {
	    s = new Socket(hostname, port) ;
	    // A linger of one second makes close block for up to a second while unsent data is
	    // delivered.
	    s.setSoLinger (true, 1) ;
	    sin = s.getInputStream() ;
	    sout = s.getOutputStream() ;
	} catch (IOException ioe) {
	    throw new TipcIOException (ioe.getMessage()) ;
	}
    }

    /* wraps a socket accepted by LinkServerTcp */
    public LinkTcp (Socket s) throws TipcIOException {
	this.s = s ;
	hostname = null ;
	port = 0 ;
	try {
	    sin = s.getInputStream() ;
	    sout = s.getOutputStream() ;
	} catch (IOException ioe) {
	    throw new TipcIOException (ioe.getMessage()) ;
	}
    }

    public void destroy () throws TipcIOException {
	try {
	    s.close() ;
	} catch (IOException ioe) {
	    throw new TipcIOException (ioe.getMessage()) ;
	}
    }

    public InputStream getInputStream () {
	return sin ;
    }

    public OutputStream getOutputStream () {
	return sout ;
    }



}
