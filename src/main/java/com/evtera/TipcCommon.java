/*
 * Shared protocol constants. Sizes derive from ALIGN of 8, giving SIZEOF_GUID 16 and SIZEOF_MSGID
 * 24 bytes.
 */
package com.evtera;

interface TipcCommon
{
    

    public static final int T_BOOL_TRUE = 1;
    public static final int T_BOOL_FALSE = 0;

    public static final int ALIGN = 8;

    public static final int SIZEOF_GUID = 2*ALIGN;

    public static final int SIZEOF_MSGID = SIZEOF_GUID + ALIGN;
    
    public static final short PROTOCOL_VERSION = (short) 72;

    public static final short SELF_HEADER_PROTOCOL = (short) 72;



    public static final String JAVA_ARCH = "java";


}
