/*
 * Wraps a LinkServer and forwards each of its calls unchanged, keeping the properties it was
 * given.
 */
package com.evtera;

import java.net.ServerSocket;

public class LinkServerEnhancer implements LinkServer
{
  private LinkServer server;
  private TipcProperties props;

  public LinkServerEnhancer(LinkServer server, TipcProperties props)
  {
    this.server = server;
    this.props = props;
  }

  public void create(String service, String target) throws TipcIOException
  {
    server.create(service, target);
  }

  public void destroy() throws TipcIOException
  {
    server.destroy();
  }

  /**
   * The accepted Link is returned just as the server made it, without a LinkEnhancer, so the
   * compression options are not applied to it here.
   */
  public Link accept() throws TipcIOException
  {
    return server.accept();
  }

  public ServerSocket getServerSocket() throws TipcIOException
  {
    return server.getServerSocket();
  }
  
  public boolean ioctl(int cmd, Object arg) throws TipcException {
      return server.ioctl(cmd, arg);
  }

}
