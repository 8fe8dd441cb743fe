/*
 * Opens a TCP socket whose connect attempt gives up after the given millisecond timeout.
 */
package com.evtera.link.tcp;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketFactory1_4 extends SocketFactoryBase {
	public Socket createSocket(String hostname, int port, int timeout) throws IOException {
		Socket sock = new Socket();
		// A timeout of zero waits without limit.
		sock.connect(new InetSocketAddress(hostname,port),timeout);
		return sock;
	}
}
