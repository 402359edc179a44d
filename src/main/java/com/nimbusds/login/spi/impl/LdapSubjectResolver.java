/*
 * Resolves a federated login to a local account by calling a JSON-RPC 2.0 "user.get" method on the
 * configured endpoint. The upstream subject comes from the OIDC subject or, for plain OAuth2, the
 * token's principal name. subjectPrefix combines it with the registration id to form the looked-up
 * username. A returned result is mapped to a User with per-attribute fallbacks. An empty result
 * falls back to a demo account only in demo mode, and I/O or JSON parse failures become
 * AuthenticationException.
 */
package com.nimbusds.login.spi.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.nimbusds.login.auth.AuthenticationException;
import com.nimbusds.login.config.ApplicationProperties;
import com.nimbusds.login.domain.User;
import com.nimbusds.login.spi.FederatedSubjectResolver;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.fluent.Request;
import org.apache.http.entity.ByteArrayEntity;
import org.springframework.security.core.Authentication;
import org.springframework.security.oauth2.client.authentication.OAuth2AuthenticationToken;
import org.springframework.security.oauth2.core.oidc.user.OidcUser;

/**
 * Resolves a federated subject to its local account via the LDAP identity
 * server.
 */
public class LdapSubjectResolver implements FederatedSubjectResolver {

	private final ApplicationProperties config;

	/**
	 * Shared by every call for both writing the request and parsing the response.
	 */
	private final JsonMapper jsonMapper = new JsonMapper();

	public LdapSubjectResolver(ApplicationProperties config) {

		this.config = config;
	}

	@Override
	public User resolve(Authentication authentication) throws AuthenticationException {

		// Null and non-OAuth2 authentications fail the instanceof test and are rejected.
		if (! (authentication instanceof OAuth2AuthenticationToken oauthToken)) {
			throw new AuthenticationException("Unsupported federated authentication.");
		}

		String provider = oauthToken.getAuthorizedClientRegistrationId();
		String upstreamSubject;
		if (authentication.getPrincipal() instanceof OidcUser oidcUser) {
			upstreamSubject = oidcUser.getSubject();
		} else {
			// For non-OIDC logins the token name is the OAuth2 principal's name attribute.
			upstreamSubject = oauthToken.getName();
		}
		// Null, empty and whitespace-only values are all rejected before any network call.
		if (StringUtils.isBlank(provider) || StringUtils.isBlank(upstreamSubject)) {
			throw new AuthenticationException("Federated authentication has no subject.");
		}

		return lookup(subjectPrefix(provider, upstreamSubject));
	}

	private User lookup(String uid) throws AuthenticationException {

		try {
			Map<String,Object> params = new HashMap<>();
			params.put("username", uid);
			params.put("apiKey", config.getLdapAuth().getApiKey());

			Map<String,Object> request = new HashMap<>();
			request.put("method", "user.get");
			request.put("params", params);
			request.put("id", "federated-subject");
			request.put("jsonrpc", "2.0");

			// The HTTP status is not inspected; the body is always parsed. A missing entity
			// becomes an empty object, which leads to the "no result" branch, and a non-JSON body
			// throws an IOException caught below.
			JsonNode response = Request.Post(config.getLdapAuth().getEndpoint())
				.addHeader("Content-Type", "application/json;charset=UTF-8")
				.body(new ByteArrayEntity(jsonMapper.writeValueAsBytes(request)))
				.execute()
				.handleResponse(hr -> hr.getEntity() == null
					? jsonMapper.createObjectNode()
					: jsonMapper.readTree(hr.getEntity().getContent()));

			// has() tests for presence, so an "error" member counts as failure even when its value
			// is JSON null.
			if (response.has("error")) {
				throw new AuthenticationException("Federated subject lookup failed.");
			}
			JsonNode result = response.get("result");
			if (result == null || result.isNull()) {
				if (config.isDemoMode()) {
					// Use only for demo and testing!
					User u = new User();
					u.setId("alice");
					u.setName("Alice [federated]");
					u.setEmail("alice@wonderland.org");
					u.setUsername("alice");
					return u;
				}
				throw new AuthenticationException("No local account is mapped to federated subject.");
			}
			// path() yields a missing node when "attributes" is absent, so every text() call below
			// returns its fallback instead of failing.
			JsonNode attributes = result.path("attributes");
			User user = new User();
			// The fallbacks chain: id is userID, else the looked-up uid; username is uid, else the
			// looked-up uid; name is name, else the username. For example, attributes
			// {"uid":["jdoe"]} give username "jdoe" and name "jdoe".
			user.setId(text(attributes, "userID", uid));
			user.setUsername(text(attributes, "uid", uid));
			user.setName(text(attributes, "name", user.getUsername()));
			String email = text(attributes, "email", null);
			// Email stays unset when the attribute is absent or null.
			if (email != null) {
				user.setEmail(email);
			}
			return user;
		} catch (IOException e) {
			throw new AuthenticationException("Federated subject lookup failed.", e);
		}
	}

	/**
	 * A missing or JSON null member returns the fallback. A non-empty array returns its first
	 * element as text, and other values go through asText(fallback).
	 */
	private String text(JsonNode object, String name, String fallback) {

		JsonNode value = object.get(name);
		if (value == null || value.isNull()) {
			return fallback;
		}
		return value.isArray() && !value.isEmpty() ? value.get(0).asText() : value.asText(fallback);
	}
}
