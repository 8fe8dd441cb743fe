/*
 * Listens for incoming connections, handing each one over as a Link, and can be shut down.
 */
package com.evtera;

interface LinkServer {
    Link accept () throws TipcIOException ;
    void destroy () throws TipcIOException ;
}
