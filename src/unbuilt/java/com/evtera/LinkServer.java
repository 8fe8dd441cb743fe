/*
 * Server-side counterpart of Link: create it on a node and target, take a Link from each accept,
 * and destroy it when finished.
 */
package com.evtera;

import java.net.ServerSocket;

public interface LinkServer {
	
	public void create(String node, String target) throws TipcIOException;

	public void destroy() throws TipcIOException;

	public Link accept() throws TipcIOException;

	public ServerSocket getServerSocket() throws TipcIOException;
	
	public boolean ioctl(int cmd, Object arg) throws TipcException;

}
