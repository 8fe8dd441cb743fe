package com.evtera.link.tcp;

import com.evtera.Link;
import com.evtera.LinkServer;
import com.evtera.TipcException;
import com.evtera.TipcIOException;
import com.evtera.TipcProperties;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 *
 * <B>Low level API only</B>
 * <P>
 *
 * Implementation of <B> LinkServer </B> protocol object using TCP.
 *
 */

public class LinkServerImpl implements LinkServer {


    /**
     * Stays null until create succeeds; accept, destroy and getServerSocket depend on it.
     */
    ServerSocket        serverSocket    = null;

    TipcProperties properties = null;

    /**
     * Constructor.  
     */
    public LinkServerImpl(TipcProperties p) {
		properties = p;
    }

    /**
     * Creates the link server.   
     *
     * @param ipaddress the host address to bind to.  "_ANY" binds to any address.
     * @param protoaddress the TCP port
	 * @exception com.evtera.TipcIOException thrown on I/O error.
     */

    public void create (String ipaddress, String protoaddress) 
		throws TipcIOException {
				
    	try {
		    // The literal "_ANY" binds every local address; any other value is resolved as a host
		    // name or address.
		    if (ipaddress.equalsIgnoreCase("_ANY")) {
				// Integer.parseInt can throw NumberFormatException here, which neither catch
				// clause wraps.
				serverSocket = new ServerSocket(Integer.parseInt(protoaddress));
		    } else {
				// A backlog of 0 lets ServerSocket choose its default queue length.
				serverSocket = new ServerSocket(Integer.parseInt(protoaddress),0,
						      InetAddress.getByName(ipaddress));
		    }
		} catch (UnknownHostException e) {
		    throw new TipcIOException("unknown host: " + ipaddress);
		} catch (IOException i) {
		    throw new TipcIOException(i.getMessage());
		}	
    }

    /** Accepts incoming connection from Link Client 
     *
     * @return new LinkImpl object.
	 * @exception com.evtera.TipcIOException thrown on I/O error.
     */

    public Link accept () throws TipcIOException {

		Link link = null;
		Socket socket = null;
		
		try {
		    // Blocks until a client connects or the server socket is closed.
		    socket = serverSocket.accept();
		    // Each accepted link shares this server's property set.
		    link = new LinkImpl(socket, properties);
	    } catch (java.io.IOException i) {
	    	throw new TipcIOException(i.getMessage());
	    }
	
	    return link;
    }

    /** Destroys Link Server. 
     *
	 * @exception com.evtera.TipcIOException thrown on I/O error.
     */
		
    public void destroy() throws TipcIOException {
		try {
		    serverSocket.close();
		} catch (java.io.IOException i) {
		    throw new TipcIOException(i.getMessage());
		}
    }

    /** Get the serverSocket for this connection.  This method is TCP specific.
     *
     * @return The ServerSocket of the LinkServer.
     */
    public ServerSocket getServerSocket() {
		return serverSocket;
    }
   
    public boolean ioctl (int request, Object param) 
		throws TipcException {
		// This server handles no requests, so every request returns false.
		return false;
    }
    
}
