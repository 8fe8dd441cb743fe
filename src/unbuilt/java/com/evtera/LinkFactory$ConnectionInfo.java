package com.evtera;

/**
 * This holds the fields of a parsed connection name; props stays null when the name has only three
 * fields.
 */
class LinkFactory$ConnectionInfo {
	String	protocol;	// the protocol being requested
	String	host;		// the host to connect to
	String	address;	// the address/port on the host to connect with
	LinkProps props;	// protocol specific properties for link.
}
