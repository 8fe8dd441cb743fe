package com.evtera.link.tcp;

import com.evtera.Link;
import com.evtera.TipcBadArgumentException;
import com.evtera.TipcException;
import com.evtera.TipcIOException;
import com.evtera.TipcProperties;
import com.evtera.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Properties;

/**
 *
 * <B>Low level API only</B>
 * <P>
 *
 * Implementation of <B> Link </B> protocol object using TCP.
 *
 */


public class LinkImpl implements Link {

    Socket 		socket		= null;
    InputStream		inputStream 	= null;
    OutputStream	outputStream	= null;

    TipcProperties properties = null;

    /**
     * Constructor.
     *
     * @param p property set
     */

    public LinkImpl(TipcProperties p) {
		properties = p;
    }

    /**
     * Constructor.  
     *
     * @param socket wraps a link around this socket
     * @param p property set
	 * @exception com.evtera.TipcIOException thrown on I/O error.
     */

    public LinkImpl(Socket socket, TipcProperties p) throws TipcIOException {

		this.socket = socket;

		try {
			this.inputStream 	= this.socket.getInputStream();
			this.outputStream 	= this.socket.getOutputStream();
		} catch (java.io.IOException i) {
			throw new TipcIOException(i.getMessage());
		}

		this.properties 	= p;
    }

    /**
     * Creates the link.  
     *
     * @param hostname the host to which the link should be connected.
     * @param address the TCP port
	 * @exception com.evtera.TipcIOException thrown on I/O error.
     */
     
    public void create(String hostname, String address) throws TipcIOException {
		// NumberFormatException is unchecked and is not wrapped, so callers see it rather than
		// TipcIOException when the port is not numeric.
		int 	paddress 	= Integer.parseInt(address); 	// can throw NumberFormatException
		socket = null;
		boolean newSocketFactory = true;
	
		try {
		    // The timeout is in seconds and is scaled to milliseconds below, so 2.5 becomes 2500;
		    // a fraction under one millisecond truncates to 0.
		    double timeout_secs = properties.getOption("ss.socket_connect_timeout").getValueDouble();
		    try {	
				// Linkage errors from a runtime without the newer socket API are caught so the
				// older factory can be used instead.
				SocketFactoryBase factory = new SocketFactory1_4();
				socket = factory.createSocket(hostname, paddress,(int)(timeout_secs*1000));
		    } catch (NoClassDefFoundError ex) {
			newSocketFactory = false;
		    } catch (NoSuchMethodError ex) {
			newSocketFactory = false;
		    } catch (IllegalAccessError ex) {
			newSocketFactory = false;
		    }
		    
		    // fall back to a socket without connect timeout
		    if (!newSocketFactory) {
		    	// This factory ignores the timeout, so the connect may block for as long as the
		    	// platform allows.
		    	SocketFactoryBase factory = new SocketFactory1_2_2();
		    	socket = factory.createSocket(hostname, paddress,(int)(timeout_secs*1000));
		    }
	
		    // A missing or unreadable nodelay option only skips this setting; the link is still
		    // created.
		    try {
		    	socket.setTcpNoDelay(properties.getOption("ss.tcp_nodelay").getValueBool());
		    } catch (TipcException e) { }

		    // Linger is on with one second, so close waits up to a second for unsent data before
		    // resetting.
		    socket.setSoLinger(true, 1);  
	
		    this.inputStream 	= socket.getInputStream();
		    this.outputStream 	= socket.getOutputStream();

    	} catch (final Exception x) {
			throw new TipcIOException(x.getMessage());
	    }
    }
    
    /**
     * Creates the link.  
     */
    public void create(Socket sock, String hostname, String address)
		throws TipcIOException {
	
		// The result is discarded; this only rejects a non-numeric port with
		// NumberFormatException.
		Integer.parseInt(address); 	// can throw NumberFormatException
	
		try {
		    this.socket 	= sock;
		    try {
		    	this.socket.setTcpNoDelay(properties.getOption("ss.tcp_nodelay").getValueBool());
		    } catch (TipcException e) { }
		    this.socket.setSoLinger(true, 1);
	
		    this.inputStream 	= socket.getInputStream();
		    this.outputStream 	= socket.getOutputStream();
		} catch (java.io.IOException i) {
		    throw new TipcIOException(i.getMessage());
		}
    }
    
    /** Destroys the link.  <BR>
     * @exception com.evtera.TipcIOException thrown on I/O error.
     */
    public void destroy() throws TipcIOException {
		try {
		    // Throws NullPointerException if the link was never created.
		    this.socket.close();
		} catch (java.io.IOException i) {
		    throw new TipcIOException(i.getMessage());
		}
    }

    /** get input stream from Link <BR>
     */
		
    public InputStream getInputStream() {
		return inputStream;
    }

    /** get output stream from Link <BR>
     */

    public OutputStream getOutputStream() {
		return outputStream;
    }

    /** get socket for this Link <BR>
     *  This method is TCP-specific.
     */

    public Socket getSocket() {
		return socket;
    }

    /** Gets the default address for this protocol. <BR>
     *  This method is static, so it can be used without an instance of LinkImpl. <P>
     *
     *  @return default address (TCP port)--used when address is 
     *  not specified.
     */
	
    public static String getDefaultAddress() {
		return "5101";
    }
    
    public boolean ioctl (int request, Object param) throws TipcException {
    	boolean    		result 	= false;
    	
    	switch (request) {
    		
    	// Reports that this link does not broadcast; param must be a Properties to receive the
    	// entry.
    	case 0: // get properties
    		
    		if (!(param instanceof Properties)) {
    			throw new TipcBadArgumentException("bad argument for IOCTL get property command");
    		}
    		
    		((Properties) param).put("ss.link.broadcast","false");

    		result = true;	    			
    		
    		break;
    	    	
    	// Both requests share one path, and nothing happens unless param equals "CLOSE" ignoring
    	// case.
    	case 1: // close link
    	case 2: // close RPC service link
    		
    		if (!(param instanceof String)) {
    			throw new TipcBadArgumentException("bad argument for IOCTL cmd--not a string");
    		}
    		
    		boolean close_rpc_link = ((String) param).equalsIgnoreCase("CLOSE");
    		
    		if (close_rpc_link) {
    			
    			try {	
    			    // Half-closing both directions unblocks readers and writers without closing
    			    // the socket; failures are only traced.
    			    socket.shutdownInput();
    			    socket.shutdownOutput();
    			} catch (Exception ex) {			
    				Trace.warning(this.getClass(), ex.toString());
    			}
    			
    			result = true;
    		}
    		
    		break;
    	}
    	// Unknown requests return false rather than throwing.
    	return result;
    }
}
