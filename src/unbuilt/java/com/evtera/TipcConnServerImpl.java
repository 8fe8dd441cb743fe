package com.evtera;

/**
 * TipcConnServerImpl - Facilitates connection creation.
 */
class TipcConnServerImpl implements TipcConnServer
{
    LinkServer linkServer;
    /**
     * Built from the global Tut properties. The same instance goes to the link server and to every
     * accepted link.
     */
    TipcProperties properties = new TipcProperties(Tut.getProperties());

    /**
     * Constructor - Creates the link server for the given connection parameters.
     */
    TipcConnServerImpl(String connectionParameters) throws TipcException
    {
        linkServer = LinkFactory.createLinkServer(connectionParameters, this.properties);
    }

    /**
     * accept - Accepts an incoming connection and creates a TipcConnClient object to
     * facilitate message transmission and reception for the application.
     */
    public TipcConnClient accept() throws TipcException
    {
        // Each accepted link is wrapped in a LinkEnhancer with this server's properties.
        return new TipcConnClientImpl(new LinkEnhancer(linkServer.accept(), properties));
    }

    /**
     * destroy - releases links, listeners, and associated resources for use by
     * the garbage collector
     */
    public void destroy() throws TipcException
    {
        // Destroys only the link server. Clients already returned by accept are not touched here.
        linkServer.destroy();
    }
}
