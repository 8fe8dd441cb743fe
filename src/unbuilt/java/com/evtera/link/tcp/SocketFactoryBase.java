/*
 * Declares the host, port and millisecond-timeout socket call that LinkImpl uses.
 */
package com.evtera.link.tcp;

import java.io.IOException;
import java.net.Socket;

abstract class SocketFactoryBase {
	abstract Socket createSocket(String hostname, int port, int timeout) throws IOException;
}
