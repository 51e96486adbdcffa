/*
 * Stand-in for the identity-server SDK class of the same name (com.iplanet.am.util), written
 * from its callers in 001_server. Not the product's code. getInstance(name) gives a log that
 * appends lines to the file <name> in java.io.tmpdir (stderr if that cannot be written).
 */
package com.iplanet.am.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;

public class Debug {

	private static final Hashtable instances = new Hashtable();
	private final String name;

	private Debug(String name) {
		this.name = name;
	}

	public static synchronized Debug getInstance(String name) {
		Debug d = (Debug) instances.get(name);
		if (d == null) {
			d = new Debug(name);
			instances.put(name, d);
		}
		return d;
	}

	public synchronized void error(String msg) {
		String line = new Date() + " " + name + ": " + msg + System.lineSeparator();
		try (FileWriter w = new FileWriter(new File(System.getProperty("java.io.tmpdir"), name), true)) {
			w.write(line);
		} catch (IOException e) {
			System.err.print(line);
		}
	}
}
