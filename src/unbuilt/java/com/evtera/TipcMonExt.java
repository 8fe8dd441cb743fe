/*
 * Static helpers that set or delete named monitoring values on a server connection. Each value
 * kind has two overloads. The short one fetches the server from TipcSvc.getSrv() and hands it to
 * the long one. The long one casts the given TipcSrv to TipcSrvImpl and forwards the name and
 * value unchanged to that object's attributes member. No state is kept here, so each short-form
 * call acts on whatever server getSrv returns at the moment it is called.
 */
package com.evtera;

public class TipcMonExt
{
    /**
     * Package-private and empty, so only code in com.evtera can create an instance, and none is
     * needed because every method here is static.
     */
    TipcMonExt() { }

    public static void setBool(String monName, boolean value)
         throws TipcException
    {
        // Delegating to the server overload gives every short form the same code path as the
        // explicit one, and TipcSvc.getSrv() is called again on each call rather than cached.
        setBool(TipcSvc.getSrv(), monName, value);
    }

    /**
     * The cast needs the runtime class to be TipcSrvImpl or a subclass, and any other TipcSrv
     * throws ClassCastException. A null server passes the cast but throws NullPointerException
     * when attributes is read. Exceptions from the attributes call reach the caller as they are.
     */
    public static void setBool(TipcSrv server, String monName, boolean value)
         throws TipcException
    {
        ((TipcSrvImpl) server).attributes.setBool(monName, value);
    }

    public static void setBoolArray(String monName, boolean[] value)
         throws TipcException
    {
        setBoolArray(TipcSvc.getSrv(), monName, value);
    }

    /**
     * The array reference is passed on as given, and this method neither copies nor checks it
     * before the attributes call.
     */
    public static void setBoolArray(TipcSrv server, String monName,
                                    boolean[] value)
         throws TipcException
    {
        ((TipcSrvImpl) server).attributes.setBoolArray(monName, value);
    }

    public static void setStr(String monName, String value)
         throws TipcException
    {
        setStr(TipcSvc.getSrv(), monName, value);
    }

    /**
     * setStr and setUtf8 take the same argument types but call different attribute setters, so
     * which entry is written depends on the method the caller names, not on the value passed.
     */
    public static void setStr(TipcSrv server, String monName, String value)
         throws TipcException
    {
        ((TipcSrvImpl) server).attributes.setStr(monName, value);
    }

    public static void setStrArray(String monName, String[] value)
         throws TipcException
    {
        setStrArray(TipcSvc.getSrv(), monName, value);
    }

    public static void setStrArray(TipcSrv server, String monName, 
                                   String[] value)
         throws TipcException
    {
        ((TipcSrvImpl) server).attributes.setStrArray(monName, value);
    }

    public static void setInt4(String monName, int value)
         throws TipcException
    {
        setInt4(TipcSvc.getSrv(), monName, value);
    }

    public static void setInt4(TipcSrv server, String monName, int value)
         throws TipcException
    {
        ((TipcSrvImpl) server).attributes.setInt4(monName, value);
    }

    public static void setInt4Array(String monName, int[] value)
         throws TipcException
    {
        setInt4Array(TipcSvc.getSrv(), monName, value);
    }

    public static void setInt4Array(TipcSrv server, String monName, int[] value)
         throws TipcException
    {
        ((TipcSrvImpl) server).attributes.setInt4Array(monName, value);
    }

    public static void setInt2(String monName, short value)
         throws TipcException
    {
        setInt2(TipcSvc.getSrv(), monName, value);
    }

    /**
     * Takes a short, so an int value must be cast to short by the caller, since no int overload of
     * setInt2 exists.
     */
    public static void setInt2(TipcSrv server, String monName, short value)
         throws TipcException
    {
        ((TipcSrvImpl) server).attributes.setInt2(monName, value);
    }

    public static void setInt2Array(String monName, short[] value)
         throws TipcException
    {
        setInt2Array(TipcSvc.getSrv(), monName, value);
    }

    public static void setInt2Array(TipcSrv server, String monName,
                                    short[] value)
         throws TipcException
    {
        ((TipcSrvImpl) server).attributes.setInt2Array(monName, value);
    }

    public static void setInt8(String monName, long value)
         throws TipcException
    {
        setInt8(TipcSvc.getSrv(), monName, value);
    }

    public static void setInt8(TipcSrv server, String monName, long value)
         throws TipcException
    {
        ((TipcSrvImpl) server).attributes.setInt8(monName, value);
    }

    public static void setInt8Array(String monName, long[] value)
         throws TipcException
    {
        setInt8Array(TipcSvc.getSrv(), monName, value);
    }

    public static void setInt8Array(TipcSrv server, String monName,
                                    long[] value)
         throws TipcException
    {
        ((TipcSrvImpl) server).attributes.setInt8Array(monName, value);
    }

    public static void setReal8(String monName, double value)
         throws TipcException
    {
        setReal8(TipcSvc.getSrv(), monName, value);
    }

    public static void setReal8(TipcSrv server, String monName, double value)
         throws TipcException
    {
        ((TipcSrvImpl) server).attributes.setReal8(monName, value);
    }

    public static void setReal8Array(String monName, double[] value)
         throws TipcException
    {
        setReal8Array(TipcSvc.getSrv(), monName, value);
    }

    public static void setReal8Array(TipcSrv server, String monName,
                                     double[] value)
         throws TipcException
    {
        ((TipcSrvImpl) server).attributes.setReal8Array(monName, value);
    }

    public static void setReal4(String monName, float value)
         throws TipcException
    {
        setReal4(TipcSvc.getSrv(), monName, value);
    }

    public static void setReal4(TipcSrv server, String monName, float value)
         throws TipcException
    {
        ((TipcSrvImpl) server).attributes.setReal4(monName, value);
    }

    public static void setReal4Array(String monName, float[] value)
         throws TipcException
    {
        setReal4Array(TipcSvc.getSrv(), monName, value);
    }

    public static void setReal4Array(TipcSrv server, String monName,
                                     float[] value)
         throws TipcException
    {
        ((TipcSrvImpl) server).attributes.setReal4Array(monName, value);
    }

    public static void setUtf8(String monName, String value)
         throws TipcException
    {
        setUtf8(TipcSvc.getSrv(), monName, value);
    }

    public static void setUtf8(TipcSrv server, String monName, String value)
         throws TipcException
    {
        ((TipcSrvImpl) server).attributes.setUtf8(monName, value);
    }

    public static void setUtf8Array(String monName, String[] value)
         throws TipcException
    {
        setUtf8Array(TipcSvc.getSrv(), monName, value);
    }

    public static void setUtf8Array(TipcSrv server, String monName, 
                                    String[] value)
         throws TipcException
    {
        ((TipcSrvImpl) server).attributes.setUtf8Array(monName, value);
    }

    public static void setBinary(String monName, byte[] value)
         throws TipcException
    {
        setBinary(TipcSvc.getSrv(), monName, value);
    }

    /**
     * The byte array goes to setBinary whole. There is no offset or length form here, unlike the
     * binary methods on TipcMsg.
     */
    public static void setBinary(TipcSrv server, String monName, byte[] value)
         throws TipcException
    {
        ((TipcSrvImpl) server).attributes.setBinary(monName, value);
    }

    public static void delete(String monName)
         throws TipcException
    {
        delete(TipcSvc.getSrv(), monName);
    }

    /**
     * Removes the named entry through the same cast and the same attributes object that the
     * setters write to for that server, with the same ClassCastException and NullPointerException
     * cases.
     */
    public static void delete(TipcSrv server, String monName)
         throws TipcException
    {
        ((TipcSrvImpl) server).attributes.delete(monName);
    }
}
