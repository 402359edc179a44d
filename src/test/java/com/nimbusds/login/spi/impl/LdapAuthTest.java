/*
 * Tests the LdapAuth-backed authenticator and federated subject resolver against a FakeServer that
 * plays the JSON-RPC service. A null result means a wrong password to the authenticator but no
 * local account to the resolver. An error object means the service failed. The resolver looks the
 * upstream login up under a derived username and, in demo mode, maps an unmatched login to a fixed
 * demo user.
 */
package com.nimbusds.login.spi.impl;

import com.nimbusds.login.FakeServer;
import com.nimbusds.login.auth.AuthenticationException;
import com.nimbusds.login.auth.InvalidCredentialsException;
import com.nimbusds.login.config.ApplicationProperties;
import com.nimbusds.login.domain.User;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.oauth2.client.authentication.OAuth2AuthenticationToken;
import org.springframework.security.oauth2.core.user.DefaultOAuth2User;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class LdapAuthTest {

	/**
	 * Shared by every test; the constructor resets it because JUnit builds a new instance for each
	 * test method.
	 */
	private static final FakeServer SERVER = new FakeServer();

	private static final String LDAP = "POST /ldapauth";

	private final ApplicationProperties config = new ApplicationProperties();

	/**
	 * An upstream OAuth 2.0 login whose subject is carol, with "sub" as the name attribute and
	 * "upstream" as the client registration id.
	 */
	private final OAuth2AuthenticationToken upstreamLogin = new OAuth2AuthenticationToken(
		new DefaultOAuth2User(AuthorityUtils.NO_AUTHORITIES, Map.of("sub", "carol"), "sub"), List.of(), "upstream");

	LdapAuthTest() {
		SERVER.reset();
		config.getLdapAuth().setEndpoint(SERVER.url() + "/ldapauth");
		config.getLdapAuth().setApiKey("k1");
	}

	private User credential(final String username, final String password) {
		User user = new User();
		user.setUsername(username);
		user.setPassword(password);
		return user;
	}

	@Test
	void authenticatorRefusesAWrongPasswordAndAServiceError() {

		SERVER.answer(LDAP, "{\"jsonrpc\": \"2.0\", \"id\": \"login\", \"result\": null}");
		// A null result counts as wrong credentials and raises the unchecked exception, unlike the
		// checked one raised for the service error below.
		assertThatThrownBy(() -> new LdapUserAuthenticator(config).authenticate(credential("alice", "wrong")))
			.isInstanceOf(InvalidCredentialsException.class);

		SERVER.answer(LDAP, "{\"jsonrpc\": \"2.0\", \"error\": {\"code\": -32001, \"message\": \"Invalid API key\"}}");
		assertThatThrownBy(() -> new LdapUserAuthenticator(config).authenticate(credential("alice", "secret")))
			.isInstanceOf(AuthenticationException.class);
	}

	@Test
	void resolverRefusesAServiceErrorAndAnUnmappedSubject() {

		// An error object alone, without jsonrpc or id members, is enough to fail the lookup.
		SERVER.answer(LDAP, "{\"error\": {\"code\": -32601, \"message\": \"Method not found\"}}");
		assertThatThrownBy(() -> new LdapSubjectResolver(config).resolve(upstreamLogin))
			.isInstanceOf(AuthenticationException.class).hasMessageContaining("lookup failed");

		SERVER.answer(LDAP, "{\"result\": null}");
		assertThatThrownBy(() -> new LdapSubjectResolver(config).resolve(upstreamLogin))
			.isInstanceOf(AuthenticationException.class).hasMessageContaining("No local account");
		// The username is built from the registration id and the upstream sub: "upstream" and
		// "carol" give "urn:idp:upstream:carol". The configured API key travels in the params too.
		assertThat(SERVER.call(LDAP).<String>json("$.params.username")).isEqualTo("urn:idp:upstream:carol");
		assertThat(SERVER.call(LDAP).<String>json("$.params.apiKey")).isEqualTo("k1");
	}

	@Test
	void resolverMapsAnUnmappedSubjectToTheDemoUserInDemoMode() throws Exception {

		SERVER.answer(LDAP, "{\"result\": null}");
		// Demo mode turns the no-account case into the demo user alice instead of an exception.
		config.setDemoMode(true);

		assertThat(new LdapSubjectResolver(config).resolve(upstreamLogin).getId()).isEqualTo("alice");
	}
}
