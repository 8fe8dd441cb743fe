/*
 * Keeps a shared last-in, first-out stack of TutCompressor objects: obtain and obtainDefault hand
 * one out, and recycle resets one and keeps it if fewer than 8 are held. All methods lock the
 * class, and the vector is created on the first recycle.
 */
package com.evtera;

import java.util.Vector;

/**
 * Pool of reusable compressors, holding at most 8.
 */
class CompressorPool {
    static Vector pool;

    static synchronized TutCompressor obtainDefault() {
        String name = null;
        String args = null;
        try {
            name = Tut.getOptionStr("ss.compression_name");
        } catch (TipcException exc) {
        }
        try {
            args = Tut.getOptionStr("ss.compression_args");
        } catch (TipcException exc) {
        }

        // If an option lookup throws, its value stays null and is passed on as is.
        return obtain(name, args);
    }

    static synchronized TutCompressor obtain(final String name, final String args) {
        if (pool == null || pool.isEmpty()) {
            return new TutCompressor(name, args);
        }
        TutCompressor ret = (TutCompressor) pool
                .elementAt(pool.size() - 1);
        pool.removeElementAt(pool.size() - 1);
        // A reused compressor keeps its earlier name; only its args are replaced.
        ret.setArgs(args);
        return ret;
    }

    static synchronized void recycle(TutCompressor z) {
        z.reset();
        if (pool == null) {
            pool = new Vector(8); 
        }
        if (pool.size() < 8) {
            pool.addElement(z);
        } else {
            z = null;
        }
    }
}
