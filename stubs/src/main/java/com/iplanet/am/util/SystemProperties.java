/*
 * Stand-in for the identity-server SDK class of the same name (com.iplanet.am.util), written
 * from its callers in 001_server. Not the product's code. get(key) returns the JVM system
 * property of that name if set, else the value in AMConfig.properties on the class path
 * (shipped in the stubs jar). Read on every call, never cached, so tests can set ports.
 */
package com.iplanet.am.util;

import java.io.InputStream;
import java.util.Properties;

public class SystemProperties {

	public static String get(String key) {
		String value = System.getProperty(key);
		if (value != null)
			return value;
		Properties props = new Properties();
		try (InputStream in = SystemProperties.class.getResourceAsStream("/AMConfig.properties")) {
			if (in != null)
				props.load(in);
		} catch (java.io.IOException e) {
			return null;
		}
		return props.getProperty(key);
	}
}
