/*
 * Wraps a ServerSocket so each accepted connection becomes a LinkTcp, and rethrows every
 * IOException as a TipcIOException that carries only the original message.
 */
package com.evtera;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

class LinkServerTcp implements LinkServer {

    ServerSocket ss ;


    public LinkServerTcp (int portNumber) throws TipcIOException {
	try {
	    ss = new ServerSocket(portNumber) ;
	} catch (IOException ioe) {
	    throw new TipcIOException (ioe.getMessage()) ;
	} 
    }


    public Link accept () throws TipcIOException {
	try {
	    // Blocks until a client connects.
	    Socket s = ss.accept() ;
	    return new LinkTcp(s) ;
	} catch (IOException ioe) {
	    throw new TipcIOException (ioe.getMessage()) ;
	}
    }

    /**
     * Closing the server socket makes a thread blocked in accept fail with an exception.
     */
    public void destroy () throws TipcIOException {
	try {
	    ss.close() ;
	} catch (IOException ioe) {
	    throw new TipcIOException (ioe.getMessage()) ;
	}
    }

}
