/*
 * Stand-in for the identity-server SDK class of the same name (com.sun.identity.sm), written
 * from its callers in 001_server. Not the product's code. The kinds of sub-schema of a
 * service; each is the entry ou=<name>,ou=<service>,ou=services,o=comms-config (see
 * ServiceSchemaManager).
 */
package com.sun.identity.sm;

public class SchemaType {

	public static final SchemaType GLOBAL = new SchemaType("Global");
	public static final SchemaType ORGANIZATION = new SchemaType("Organization");
	public static final SchemaType DOMAIN = new SchemaType("Domain");
	public static final SchemaType USER = new SchemaType("User");
	public static final SchemaType GROUP = new SchemaType("Group");

	private final String name;

	private SchemaType(String name) {
		this.name = name;
	}

	public String getType() {
		return name;
	}

	public String toString() {
		return name;
	}
}
