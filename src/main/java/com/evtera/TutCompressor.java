/*
 * Wraps one Compressor, picked by class name, or a ZLIB when the name is null. Reset, argument
 * setup, stream wrapping, compress and uncompress are all passed straight to it. The constructor
 * applies the given arguments as soon as the compressor exists. When the class loads, a static
 * block looks up the compression stats and size options once; each failed lookup logs a Trace
 * warning and leaves its field null.
 */
package com.evtera;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class TutCompressor
{
    Compressor compressor;
    static TipcOption statsOption = null;
    static TipcOption sizeOption = null;

    static {
        // Both fields start null, so these checks always pass when the class loads.
        if (statsOption == null) {
            try {
                statsOption = Tut.getOption("ss.compression_stats");
            } catch (TipcException tipcException) {
                Trace.warning("TutCompressor", tipcException.getMessage());
            }
        }
        if (sizeOption == null) {
            try {
                sizeOption = Tut.getOption("ss.compression_size");
            } catch (TipcException tipcException) {
                Trace.warning("TutCompressor", tipcException.getMessage());
            }
        }
    }

    

    // Construct an instance of a given compressor class.
    public TutCompressor(String compressor_class, String args)
    {

        if (compressor_class == null)
            this.compressor = new ZLIB();
        else
        {
            try
            {
                // The named class needs an accessible no-argument constructor. Loading and
                // instantiation failures are rethrown as TipcRuntimeException carrying the cause's
                // message, while a class that is not a Compressor fails the cast with
                // ClassCastException.
                Class compClass = Class.forName(compressor_class);
                this.compressor = (Compressor) compClass.newInstance();
            }
            catch (ClassNotFoundException e)
            {
                throw new TipcRuntimeException("Compressor class not found - " + e.getMessage());
            }
            catch (InstantiationException e)
            {
                throw new TipcRuntimeException("Compressor class not instantiated - " + e.getMessage());
            }
            catch (IllegalAccessException e)
            {
                throw new TipcRuntimeException("Compressor class not accessible - " + e.getMessage());
            }

        }
        // Runs on both paths, so the arguments, possibly null, reach the compressor before it is
        // used.
        setArgs(args);
    }

    /**
     * Reset method.
     *
     */
    public void reset()
    {
        this.compressor.reset();
    }

    /**
     * Set the configured arguments for this compressor .
     *
     * @param options - the compressor arguments.
     */
     public void setArgs(String options)
    {
        this.compressor.setArgs(options);
    }

    public FilterInputStream getInputStream(InputStream stream) throws TipcIOException
    {
        return compressor.getInputStream(stream);
    }

    public FilterOutputStream getOutputStream(OutputStream stream) throws TipcIOException
    {
        return compressor.getOutputStream(stream);
    }

    public int compress(TipcDataOutput intoOS, byte[] in, int pos, int in_len, boolean flush)
    {
        return compressor.compress(intoOS, in, pos, in_len, flush);
    }

    public int uncompress(byte[] in, int pos, int len, byte[] out, int outpos, int out_len)
    {
        return compressor.uncompress(in,pos,len,out,outpos,out_len);
    }

}
