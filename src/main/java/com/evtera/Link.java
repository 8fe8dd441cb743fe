/*
 * Represents a connected channel as an input and output stream pair that can be destroyed.
 */
package com.evtera;

import java.io.InputStream;
import java.io.OutputStream;

interface Link {
    InputStream getInputStream () throws TipcIOException ;
    OutputStream getOutputStream () throws TipcIOException ;
    void destroy () throws TipcIOException ;
}
