/*
 * Decides at construction, from the compression options, whether to build a TutCompressor. It then
 * passes create, destroy, getSocket and ioctl straight to the wrapped link. The input and output
 * streams are built on first request, through the compressor's filter streams when one exists.
 * Every later call returns the same stream objects.
 */
package com.evtera;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Wraps a <code>Link</code> and, if message compression is turned on,
 * runs its streams through a <code>TutCompressor</code>.
 */
public class LinkEnhancer implements Link {
    
    private Link link;
    private TipcProperties props;
    private TutCompressor compressor;
    private OutputStream output;
    private InputStream input;
    
    public LinkEnhancer(Link link, TipcProperties props) throws TipcException {
        this.link = link;
        this.props = props;
        
        // Stays false when neither option can be read.
        boolean compression = false;
        // When the prefixed read throws, the catch also skips the un-prefixed read; when only the
        // un-prefixed read throws, the prefixed value stands.
        try {
            compression = props.getOptionBool("ss.compression");
            // the option may also be given without the "ss." prefix
            compression = props.getOptionBool("compression");
        } catch (TipcException e) {
        }
        
        if(compression) {
            // The name and args may remain null, and are then passed to TutCompressor as null.
            String compressionName = null;
            try {
                compressionName = props.getOptionStr("ss.compression_name");
            	// the option may also be given without the "ss." prefix
                compressionName = props.getOptionStr("compression_name");
            } catch (TipcException e) {
            }
            String compressionArgs = null;
            try {
                compressionArgs = props.getOptionStr("ss.compression_args");
            	// the option may also be given without the "ss." prefix
                compressionArgs = props.getOptionStr("compression_args");
            } catch (TipcException e) {
            }
			try {
                compressor = new TutCompressor(compressionName, compressionArgs);
            } catch (Exception e) {
                // Any failure while building the compressor, checked or not, becomes a
                // TipcException that carries only the message.
                throw new TipcException(e.getMessage());
            }
        }
    }

    public void create(String service, String target) throws TipcIOException {
        link.create(service, target);
    }

    public void create(Socket socket, String service, String target) throws TipcIOException {
        link.create(socket, service, target);
    }

    public void destroy() throws TipcIOException {
        link.destroy();
    }

    public InputStream getInputStream() throws TipcIOException {
        // Cached, so the link's stream is wrapped only once and every caller shares the one stream
        // instead of getting separate wrappers over it.
        if (null == input) {
            if (null != compressor) {
                input = compressor.getInputStream(link.getInputStream());
            } else {
                input = link.getInputStream();
            }
        }
        return input;
    }

    public OutputStream getOutputStream() throws TipcIOException {
        if (null == output) {
            if (null != compressor) {
                output = compressor.getOutputStream(link.getOutputStream());
            } else {
                output = link.getOutputStream();
            }
        }
        return output;
    }

    public Socket getSocket() throws TipcIOException {
        return link.getSocket();
    }
    
    public boolean ioctl(int cmd, Object arg) throws TipcException {
        return link.ioctl(cmd, arg);
    }

}
