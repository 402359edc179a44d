package com.nimbusds.login.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.nimbusds.login.auth.AuthenticationException;
import com.nimbusds.login.config.ApplicationProperties;
import com.nimbusds.login.domain.AuthenticationResult;
import com.nimbusds.login.domain.User;
import com.nimbusds.login.spi.UserAuthenticator;
import com.nimbusds.login.web.Utils;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.fluent.Request;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;
import org.springframework.stereotype.Service;

/**
 * Client of the Connect2id server's authorisation session, session store
 * and logout session web APIs.
 *
 * <p>A response whose body is a JSON object is returned as a map, whatever
 * its HTTP status, so that callers can read its {@code type} or
 * {@code error}. Any other response throws an {@link IOException} that
 * starts with {@code "HTTP <status>"}.
 */
@Service
public class C2idAuthService {

	private final ApplicationProperties config;

	private final UserAuthenticator userAuthenticator;

	private final JsonMapper jsonMapper = new JsonMapper();


	/**
	 * Creates a new Connect2id server client.
	 *
	 * @param config            The login configuration.
	 * @param userAuthenticator The local user authenticator.
	 */
	public C2idAuthService(final ApplicationProperties config,
			       final UserAuthenticator userAuthenticator) {
		this.config = config;
		this.userAuthenticator = userAuthenticator;
	}


	public ApplicationProperties getConfig() {
		return config;
	}


	/**
	 * Starts an authorisation session.
	 *
	 * @param query  The OAuth 2.0 authorisation request query string.
	 * @param subSid The subject session id of the browser, {@code null} if
	 *               none.
	 *
	 * @return The authorisation session response.
	 */
	public Map<String,Object> initAuthRequest(final String query, final String subSid) throws IOException {

		Map<String,Object> body = new HashMap<>();
		body.put("query", query);
		if (StringUtils.isNotBlank(subSid)) {
			body.put("sub_sid", subSid);
		}
		return send(Request.Post(authzUri(null)), config.getAuthz(), body);
	}


	/**
	 * Submits the subject or the consent of an authorisation session.
	 */
	public Map<String,Object> updateAuthRequest(final String sid, final Map<String,Object> body) throws IOException {

		return send(Request.Put(authzUri(sid)), config.getAuthz(), body);
	}


	/**
	 * Cancels an authorisation session: the end-user cancelled or denied.
	 */
	public Map<String,Object> cancelAuthRequest(final String sid) throws IOException {

		return send(Request.Delete(authzUri(sid)), config.getAuthz(), null);
	}


	/**
	 * Authenticates the end-user with the {@link UserAuthenticator}, signs
	 * the subject in and stores its attributes as session claims.
	 *
	 * @param user The submitted credential.
	 * @param sid  The authorisation session id.
	 *
	 * @return The authorisation session response.
	 *
	 * @throws AuthenticationException If the user couldn't be
	 *                                 authenticated.
	 */
	public Map<String,Object> authenticateSubject(final User user, final String sid)
		throws IOException, AuthenticationException {

		AuthenticationResult result = userAuthenticator.authenticate(user);
		Map<String,Object> response = updateAuthRequest(sid, subject(result.getUser(), "pwd"));

		Map<String,Object> claims = Utils.extractSubjectSessionClaims(result);
		String subSid = Utils.subjectSessionId(response);
		if (subSid != null && ! claims.isEmpty()) {
			Utils.updateSubjectSessionClaims(subSid, claims, config, jsonMapper);
			Utils.addClaimsToResponseSession(response, claims);
		}
		return response;
	}


	/**
	 * Signs in a subject that an upstream provider authenticated.
	 */
	public Map<String,Object> authenticateFederatedSubject(final User user, final String sid) throws IOException {

		return updateAuthRequest(sid, subject(user, "fed"));
	}


	/**
	 * Retrieves a subject session.
	 *
	 * @param subSid The subject session id.
	 *
	 * @return The session, {@code null} for a blank id.
	 */
	public Map<String,Object> verifySubject(final String subSid) throws IOException {

		if (StringUtils.isBlank(subSid)) {
			return null;
		}
		return send(Request.Get(config.getEndpoint() + config.getSession().getResourcePath() + "/sessions")
			.addHeader("SID", subSid), config.getSession(), null);
	}


	/**
	 * Starts a logout session.
	 *
	 * @param query     The logout request query string, may be
	 *                  {@code null}.
	 * @param subSid    The subject session id, {@code null} if none.
	 * @param initiator {@code "OP"} for a logout that the provider
	 *                  started, else {@code null}.
	 *
	 * @return The logout session response.
	 */
	public Map<String,Object> logoutSession(final String query, final String subSid, final String initiator)
		throws IOException {

		Map<String,Object> body = new HashMap<>();
		body.put("query", StringUtils.defaultString(query));
		if (StringUtils.isNotBlank(subSid)) {
			body.put("sub_sid", subSid);
		}
		if (initiator != null) {
			body.put("initiator", initiator);
		}
		return send(Request.Post(config.getEndpoint() + config.getLogout().getResourcePath()), config.getLogout(), body);
	}


	/**
	 * Confirms or declines the logout of a logout session.
	 */
	public Map<String,Object> logoutSessionConfirm(final String sid, final boolean confirm) throws IOException {

		return send(Request.Put(config.getEndpoint() + config.getLogout().getResourcePath() + "/" + encode(sid)),
			config.getLogout(), Map.of("confirm_logout", confirm));
	}


	private Map<String,Object> subject(final User user, final String amr) {

		Map<String,Object> data = new HashMap<>();
		data.put("name", user.getName());
		data.put("email", user.getEmail());

		Map<String,Object> subject = new HashMap<>();
		subject.put("sub", user.getId());
		subject.put("amr", List.of(amr));
		subject.put("data", data);
		return subject;
	}


	private String authzUri(final String sid) {

		String uri = config.getEndpoint() + config.getAuthz().getResourcePath();
		return sid == null ? uri : uri + "/" + encode(sid);
	}


	private static String encode(final String value) {

		return URLEncoder.encode(StringUtils.defaultString(value), StandardCharsets.UTF_8);
	}


	@SuppressWarnings("unchecked")
	private Map<String,Object> send(final Request request,
					final ApplicationProperties.Api api,
					final Object body) throws IOException {

		request.addHeader("Authorization", "Bearer " + api.getAccessToken());
		if (body != null) {
			request.addHeader("Content-Type", "application/json;charset=UTF-8")
				.body(new ByteArrayEntity(jsonMapper.writeValueAsBytes(body)));
		}
		return request.execute().handleResponse(hr -> {
			String content = hr.getEntity() != null ? EntityUtils.toString(hr.getEntity(), StandardCharsets.UTF_8) : "";
			try {
				if (content.trim().startsWith("{")) {
					return jsonMapper.readValue(content, Map.class);
				}
			} catch (JsonProcessingException e) {
				// not a JSON object
			}
			throw new IOException("HTTP " + hr.getStatusLine().getStatusCode() + " "
				+ hr.getStatusLine().getReasonPhrase() + ": " + request);
		});
	}
}
