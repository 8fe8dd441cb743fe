/*
 * Constants for boolean wire values, alignment, identifier sizes and protocol version numbers; the
 * auth version equals the current one.
 */
package com.evtera;

interface ProtocolConstants {
   int T_BOOL_TRUE = 1;
   int T_BOOL_FALSE = 0;
   int ALIGN = 8;
   int SIZEOF_GUID = 16;
   int SIZEOF_MSGID = 24;
   short PROTOCOL_VERSION = 77;
   short PROTOCOL_VERSION_52_FINAL = 73;
   short PROTOCOL_VERSION_CONN_CAP = 74;
   short PROTOCOL_VERSION_SOD = 76;
   short PROTOCOL_VERSION_AUTH = PROTOCOL_VERSION;
   short SELF_HEADER_PROTOCOL = 72;
   String JAVA_ARCH = "java";
}
