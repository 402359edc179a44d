/*
 * Posts the submitted username and password, with the configured API key, as a JSON-RPC 2.0
 * user.authGet call to the LdapAuth endpoint and turns the reply into an AuthenticationResult. A
 * transport or parse failure, or a non-null error member in the reply, becomes the checked
 * AuthenticationException. A reply without a result object is taken as wrong credentials and
 * throws the unchecked InvalidCredentialsException. The user's id, username, name and email come
 * from the result's attributes, each falling back to the submitted username or to null.
 */
package com.nimbusds.login.spi.impl;

import com.fasterxml.jackson.databind.json.JsonMapper;
import com.nimbusds.login.auth.AuthenticationException;
import com.nimbusds.login.auth.InvalidCredentialsException;
import com.nimbusds.login.config.ApplicationProperties;
import com.nimbusds.login.domain.AuthenticationResult;
import com.nimbusds.login.domain.User;
import com.nimbusds.login.spi.UserAuthenticator;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.fluent.Request;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Authenticates a user with the LdapAuth JSON-RPC service
 * ({@code user.authGet}).
 */
public class LdapUserAuthenticator implements UserAuthenticator {

	private final ApplicationProperties config;

	private final JsonMapper jsonMapper = new JsonMapper();

	public LdapUserAuthenticator(final ApplicationProperties config) {

		this.config = config;
	}

	@Override
	@SuppressWarnings("unchecked")
	public AuthenticationResult authenticate(final User credential) throws AuthenticationException {

		Map<String,Object> response;
		try {
			Map<String,Object> params = new HashMap<>();
			params.put("username", credential.getUsername());
			params.put("password", credential.getPassword());
			params.put("apiKey", config.getLdapAuth().getApiKey());

			Map<String,Object> request = new HashMap<>();
			request.put("method", "user.authGet");
			request.put("params", params);
			request.put("id", "login");
			request.put("jsonrpc", "2.0");

			// The body is parsed as JSON whatever the HTTP status, so a JSON error member sent
			// with an error status still reaches the checks below; Jackson parse errors are
			// IOExceptions and are wrapped like network failures.
			response = Request.Post(config.getLdapAuth().getEndpoint())
				.addHeader("Content-Type", "application/json;charset=UTF-8")
				.body(new ByteArrayEntity(jsonMapper.writeValueAsBytes(request)))
				.execute()
				.handleResponse(hr -> jsonMapper.readValue(hr.getEntity().getContent(), Map.class));
		} catch (IOException e) {
			throw new AuthenticationException("LdapAuth request failed.", e);
		}

		if (response.get("error") != null) {
			throw new AuthenticationException("LdapAuth error: " + response.get("error"));
		}
		// A missing, null or non-object result counts as a credential failure, not a service
		// failure.
		if (! (response.get("result") instanceof Map<?,?> result)) {
			throw new InvalidCredentialsException("Invalid username or password.");
		}
		Map<String,Object> attributes = result.get("attributes") instanceof Map<?,?> map
			? (Map<String,Object>) map : Map.of();

		User user = new User();
		user.setId(text(attributes, "userID", credential.getUsername()));
		user.setUsername(text(attributes, "uid", credential.getUsername()));
		// The name falls back to the username resolved on the line above, so these setters must
		// keep their order: attributes {uid: ["alice"]} with no name give the name "alice".
		user.setName(text(attributes, "name", user.getUsername()));
		user.setEmail(text(attributes, "email", null));
		return new AuthenticationResult(user, response);
	}

	private String text(final Map<String,Object> attributes, final String name, final String fallback) {

		Object value = attributes.get(name);
		// A multi-valued attribute gives its first element, and an empty list counts as absent:
		// email [] gives null.
		if (value instanceof List<?> list) {
			value = list.isEmpty() ? null : list.get(0);
		}
		return value != null ? String.valueOf(value) : fallback;
	}
}
