package com.evtera;

/**
 * This class represents a TIPC server. It can accept client connections.
 */
public interface TipcConnServer
{

    /**
     * This method destroys a server.
     */
    public void destroy() throws TipcException;

    /**
     * This method waits for a client to connect to this server and returns the client's connection.
     */
    public TipcConnClient accept() throws TipcException;

}
