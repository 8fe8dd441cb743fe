package com.evtera;

/**
 * TipcException is an <code>Exception</code> class extended by EvteRa-specific
 * <code>Exception</code> classes.  TipcException is also used directly in the EvteRa API.
 *
 */
public class TipcException extends Exception
{
    /**
     * Default constructor -- Creates a TipcException.
     */
    public TipcException ()
    {
        super ();
    }

    /**
     * Creates a TipcException with the specified message.
     * @param s User-defined messsage string.
     */
    public TipcException (java.lang.String s)
    {
        super (s);
    }


    /**
     * Zero when a constructor without a number was used; setErrNum can assign it afterwards.
     */
    private int errNum;                // provide a way to identify related errors

    public int getErrNum ()
    {
        return errNum;
    }

    public void setErrNum (int errNum)
    {
        this.errNum = errNum;
    }

    /**
     * Tags the message with a number so callers can group related errors without parsing the text.
     */
    public TipcException (int errNum, String s)
    {
        super (s);
        this.errNum = errNum;
    }

}
