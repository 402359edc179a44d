/*
 * A mutable bean that carries either the submitted username and password into an authenticator or,
 * once authenticated, the subject id, username, name and email that go on to the authorisation
 * session.
 */
package com.nimbusds.login.domain;

/**
 * A user: the submitted credential or the authenticated account.
 */
public class User {

	/**
	 * The subject identifier.
	 */
	private String id;

	private String username;

	private String name;

	private String email;

	/**
	 * Set only on the submitted credential; the user that LdapUserAuthenticator builds leaves it
	 * null.
	 */
	private String password;

	public String getId() {
		return id;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(final String username) {
		this.username = username;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(final String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(final String password) {
		this.password = password;
	}
}
