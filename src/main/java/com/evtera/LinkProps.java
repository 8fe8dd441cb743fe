/*
 * Parses a query-style string such as a=1&b=2&a=3 into a table that maps each name to its list of
 * URL-decoded values, and exposes the result joined as a Properties object.
 */
package com.evtera;

import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class LinkProps {
	private Hashtable table;
	
	public LinkProps(String props) {
		table = new Hashtable();
		StringTokenizer t = new StringTokenizer(props, "&");
		while(t.hasMoreTokens()) {
			StringTokenizer pt = new StringTokenizer(t.nextToken(), "=");
			String name = pt.nextToken();
			Vector values = (Vector)table.get(name);
			if(null == values) {
				values = new Vector();
				table.put(name, values);
			}
			// A token with no '=value' part throws here; the name then stays in the table with no
			// values, and get returns an empty string for it.
			try {
				values.add(URLDecoder.decode(pt.nextToken()));
			} catch (Exception e) {
				// ignore
			}
		}
	}
	
	public Enumeration names() {
		return table.keys();
	}
	
	/**
	 * Joins the values with a comma and a space, so for a=1&a=2, get("a") returns 1, 2. The name
	 * must be one that the constructor parsed.
	 */
	public String get(String name) {
		String value = new String("");
		Vector values = (Vector)table.get(name);
		for(int i = 0; i < values.size(); i++) {
			if(i > 0)
				value = value.concat(", ");
			value = value.concat((String)values.elementAt(i));			
		}
		return value;
	}

	public Properties properties() {
		Properties props = new Properties();
		for(Enumeration names = names(); names.hasMoreElements(); ) {
			String name = (String)names.nextElement();
			props.put(name, this.get(name));
		}
		return props;
	}
}
