/*
 * Builds BASIC credentials as an 84-byte block: the name's bytes cut to 64 and zero-padded, then a
 * fresh 4-byte random salt at offset 64, then at offset 68 the 16-byte MD5 of the salt followed by
 * the password bytes.
 */
package com.evtera;

import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class BasicCredentials extends Credentials {
	
	public static final int BASIC = 2;
	
	public BasicCredentials(String name, String password) {
		this.api = BASIC;
		this.data = new byte[84];
		
		// Name bytes come from the platform default charset.
		System.arraycopy(name.getBytes(), 0, data, 0, Math.min(64, name.getBytes().length));
		
		byte[] salt = new byte[4];
		new SecureRandom().nextBytes(salt);
		System.arraycopy(salt, 0, data, 64, 4);
		
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			Tut.exitFailure("unable to encode password: " + e.getMessage());
		}
		md.update(salt);
		md.update(password.getBytes());
		try {
			md.digest(data, 68, 16);
		} catch (DigestException e) {
			Tut.exitFailure("unable to encode password: " + e.getMessage());
		}
	}
}
