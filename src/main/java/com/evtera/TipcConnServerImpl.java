/*
 * Wraps a server link built from an address string; accept wraps each accepted link in a new
 * client connection.
 */
package com.evtera;

class TipcConnServerImpl implements TipcConnServer
{
    LinkServer link;

    TipcConnServerImpl(String ipaddr) throws TipcException
    {
	link = LinkFactory.createServer(ipaddr);
    }

    public void destroy() throws TipcException
	{
	    link.destroy();
	}

    public TipcConnClient accept() throws TipcException
	{
	    return new TipcConnClientImpl(link.accept());
	}
}
