package com.evtera;

/**
 * Values in different groups overlap, e.g. 0 is best effort, no load balancing, read check and
 * little endian, so compare only within one group.
 */
public interface TipcDefs
{
    /** 
     * Enums for Delivery Success.
     *
     */
    public static final int DELIVERY_BEST_EFFORT    =  0;

    public static final int DELIVERY_SOME           =  1;

    public static final int DELIVERY_ALL            =  2;

    /* Load Balancing Types */
    /** 
     * Enums for Load Balancing Types.
     */
    public static final int LB_NONE        =  0;

    public static final int LB_ROUND_ROBIN  =  1;

    public static final int LB_WEIGHTED               =  2;

    public static final int LB_SORTED                 =  3;


    public static final int IO_CHECK_READ  = 0;
    
    public static final int IO_CHECK_WRITE = 1;


    /** 
     * A TipcDefs field for TipcConnClient.setTimeout(). 
     */
    public static final double TIMEOUT_FOREVER = -1.0;
    
    /**
     * A TipcDefs field for TipcConnClient.setAutoFlushSize().
     */
    public static final int NO_AUTO_FLUSH = -1;

    public static final int POS_PRIORITY = -1;

    /* Processor architecture formats */
    /** 
     * This constant gives the TipcMsg data byte format. 
     */
    public static final int INT_LITTLE_ENDIAN = 0;

    public static final int INT_BIG_ENDIAN    = 1;

    /**
     * Real number formats. The same 0 and 1 also name integer byte orders.
     */
    public static final int REAL_DEC_G        = 0;

    public static final int REAL_DEC_D        = 1;

    public static final int REAL_IEEE         = 2;

    public static final int REAL_370          = 3;

    /**
     * Character set codes. Unlike the other groups, they do not count from 0.
     */
    public static final int CHAR_US_ASCII          = 437;

    public static final int CHAR_US_EBCDIC         = 37;

}
