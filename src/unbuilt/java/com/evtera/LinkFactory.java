/*
 * Turns a connection string into a ready Link or LinkServer. The protocol part picks a driver
 * class named com.evtera.link.<protocol>.LinkImpl or LinkServerImpl, loaded by reflection. The
 * driver is built with its TipcProperties constructor or, failing that, its no-argument one, and
 * the result is wrapped in LinkEnhancer or LinkServerEnhancer. The create methods first merge any
 * properties from the string into the caller's TipcProperties, then load the driver and call
 * create with the host and target.
 */
package com.evtera;

import java.lang.reflect.Constructor;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class LinkFactory {
	
	static class ConnectionSpec {
		String protocol;
		String host;
		String target;
		LinkProps props;
	}

	/**
	 * Any Exception while loading the class, not only a missing class, yields false.
	 */
	static boolean hasDriver(String protocol) {
		String driver = new String("com.evtera.link." + protocol + ".LinkImpl");
		try {
			Class.forName(driver);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static String getDefaultAddress(String protocol) {
		String driver = new String("com.evtera.link." + protocol + ".LinkImpl");
		String address = null;
		try {
			Class l = Class.forName(driver);
			// Calls a static no-argument getDefaultAddress on the driver; any failure, including a
			// missing method, returns null.
			address = (String)l.getMethod("getDefaultAddress",  null).invoke(null, null);
		} catch (Exception e) {
		}
		return address;
	}

	static ConnectionSpec parseConnection(String connection) throws TipcException {
		ConnectionSpec spec = new ConnectionSpec();
		// Both ':' and '?' split the string, and empty fields are skipped. So tcp:_NODE:5101?a=1
		// gives protocol tcp, a host from Tut.getNode(), target 5101 and props a=1, while
		// tcp::5101 has only two tokens and is rejected.
		StringTokenizer tokens = new StringTokenizer(connection, ":?");
		String token = null;
		try {
			spec.protocol = tokens.nextToken().toLowerCase();
			token = tokens.nextToken();
			if (token.equalsIgnoreCase("_NODE"))
				spec.host = Tut.getNode();
			else
				spec.host = token;
			spec.target = tokens.nextToken();
			if (tokens.hasMoreElements())
				spec.props = new LinkProps(tokens.nextToken());
			// A fifth token, such as one produced by a ':' inside the properties, makes the name
			// invalid.
			if(tokens.hasMoreElements())
				throw new TipcBadArgumentException("invalid connection name " + connection);
		} catch (NoSuchElementException e) {
			throw new TipcBadArgumentException("invalid connection name " + connection);
		}
		return spec;
	}

	public static LinkServer getLinkServer(String protocol, TipcProperties props) throws TipcException {
		String driver = new String("com.evtera.link." + protocol + ".LinkServerImpl");
		LinkServer server = null;
		try {
			Class l = Class.forName(driver);
			try {
				Class[] types = new Class[1];
				types[0] = Class.forName("com.evtera.TipcProperties");
				Constructor c = l.getConstructor(types);
				Object[] params = new Object[1];
				params[0] = props;
				server = (LinkServer)c.newInstance(params);
			} catch (NoSuchMethodException e) {
				// Without a TipcProperties constructor, the props are not given to the driver.
				server = (LinkServer)l.newInstance();
			}
		} catch (ClassNotFoundException e) {
			throw new TipcNotFoundException("unable to load " + protocol + " protocol driver - " + e.getMessage());
		} catch (Exception e) {
			throw new TipcException("unable to load " + protocol + " protocol driver - " + e.getMessage());
		}
		return new LinkServerEnhancer(server, props);
	}

	public static Link getLink(String protocol, TipcProperties props) throws TipcException {
		String driver = new String("com.evtera.link." + protocol + ".LinkImpl");
		Link link = null;
		try {
			Class l = Class.forName(driver);
			try {
				Class[] types = new Class[1];
				types[0] = Class.forName("com.evtera.TipcProperties");
				Constructor c = l.getConstructor(types);
				Object[] params = new Object[1];
				params[0] = props;
				link = (Link)c.newInstance(params);
			} catch (NoSuchMethodException e) {
				link = (Link)l.newInstance();
			}
		} catch (ClassNotFoundException e) {
			throw new TipcNotFoundException("unable to load " + protocol + " protocol driver - " + e.getMessage());
		} catch (Exception e) {
			throw new TipcException("unable to load " + protocol + " protocol driver - " + e.getMessage());
		}
		return new LinkEnhancer(link, props);
	}

	static LinkServer createLinkServer(String connection, TipcProperties props) throws TipcException {
		ConnectionSpec spec = parseConnection(connection);
		// The spec's properties are added into the caller's props object, so the driver and the
		// enhancer see them; when props is null they are dropped.
		if(null != props && null != spec.props)
			props.addAll(spec.props.properties());
		LinkServer server = getLinkServer(spec.protocol, props);
		server.create(spec.host, spec.target);
		return server;
	}

	static Link createLink(String connection, TipcProperties props) throws TipcException {
		ConnectionSpec spec = parseConnection(connection);
		if(null != props && null != spec.props)
			props.addAll(spec.props.properties());
		Link link = getLink(spec.protocol, props);
		link.create(spec.host, spec.target);
		return link;
	}
}
