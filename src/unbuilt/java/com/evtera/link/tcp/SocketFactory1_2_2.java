/*
 * Opens a connected TCP socket with the plain constructor and ignores the timeout argument.
 */
package com.evtera.link.tcp;

import java.io.IOException;
import java.net.Socket;

public class SocketFactory1_2_2 extends SocketFactoryBase {
	public Socket createSocket(String hostname, int port, int timeout) throws IOException {
		return new Socket(hostname,port);
	}
}
