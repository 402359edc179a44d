// Stand-in, not a product: part of the one small app that stands in for the Connect2id server, LdapAuth and an upstream OpenID provider.
package stubs;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

import tools.jackson.databind.json.JsonMapper;

/**
 * Stand-in for the Connect2id server, not the product: its authorisation
 * session, session store and logout session web APIs as the login app calls
 * them, kept in memory. Answers are computed from the OAuth 2.0 request's
 * query and the clients of {@code data.json}; an {@code id_token_hint} is
 * read without checking its signature.
 */
@RestController
public class ConnectServerStub {

	private static final String AUTHZ = "/authz-sessions/rest/v3";

	private static final String LOGOUT = "/logout-sessions/rest/v1";

	private static final String SESSIONS = "/session-store/rest/v2/sessions";

	/**
	 * The claims that each scope value stands for.
	 */
	private static final Map<String, List<String>> SCOPE_CLAIMS = Map.of(
		"profile", List.of("name", "picture"),
		"email", List.of("email", "email_verified"),
		"address", List.of("address"),
		"phone", List.of("phone_number", "phone_number_verified"));

	private static final class AuthzSession {
		final String sid = newId();
		Map<String, String> params;
		Map<String, Object> client;
		SubjectSession subject;
	}

	private static final class SubjectSession {
		final String sid = newId();
		final long authTime = System.currentTimeMillis() / 1000;
		String sub;
		Object data;
		Object claims = Map.of();
		final Set<String> clientIds = new LinkedHashSet<>();

		Map<String, Object> toJson() {
			return Map.of("sid", sid, "sub", sub, "auth_time", authTime, "data", data, "claims", claims);
		}
	}

	private record LogoutSession(SubjectSession subject, String redirectUri) {
	}

	private final Map<String, Map<String, Object>> clients = new LinkedHashMap<>();

	private final String accessToken;

	private final JsonMapper jsonMapper;

	private final Map<String, AuthzSession> authzSessions = new ConcurrentHashMap<>();

	private final Map<String, SubjectSession> subjectSessions = new ConcurrentHashMap<>();

	private final Map<String, LogoutSession> logoutSessions = new ConcurrentHashMap<>();

	/**
	 * The consented scope values and claims per subject and client.
	 */
	private final Map<String, Set<String>> consents = new ConcurrentHashMap<>();

	public ConnectServerStub(final StubData stubData,
				 @Value("${stubs.access-token}") final String accessToken,
				 final JsonMapper jsonMapper) {
		stubData.clients().forEach(client -> clients.put((String) client.get("client_id"), client));
		this.accessToken = accessToken;
		this.jsonMapper = jsonMapper;
	}

	/**
	 * Every call must carry the configured bearer token.
	 */
	@ModelAttribute
	public void checkToken(@RequestHeader(name = "Authorization", required = false) final String authorization) {
		if (! ("Bearer " + accessToken).equals(authorization)) {
			throw new ResponseStatusException(HttpStatus.UNAUTHORIZED, "Invalid bearer token");
		}
	}

	@PostMapping(AUTHZ)
	public ResponseEntity<Map<String, Object>> startAuthz(@RequestBody final Map<String, Object> body) {

		Map<String, String> params = parseQuery((String) body.get("query"));
		Map<String, Object> client = clients.get(params.get("client_id"));
		if (client == null) {
			return ok(error("invalid_client", "Unknown client_id"));
		}
		if (! ((List<?>) client.get("redirect_uris")).contains(params.get("redirect_uri"))) {
			return ok(error("invalid_request", "The redirect_uri is not registered"));
		}
		// Only the presence of response_type is checked here, so any value passes, whereas OAuth
		// 2.0 has the server reject an unsupported value with unsupported_response_type.
		if (params.get("response_type") == null) {
			return ok(error("invalid_request", "Missing response_type"));
		}
		AuthzSession session = new AuthzSession();
		session.params = params;
		session.client = client;

		Set<String> prompt = split(params.get("prompt"));
		SubjectSession subject = subjectSessions.get(String.valueOf(body.get("sub_sid")));
		if (subject == null && prompt.contains("none")) {
			return ok(response(session, "error", "login_required"));
		}
		authzSessions.put(session.sid, session);
		if (subject == null || prompt.contains("login") || prompt.contains("select_account")) {
			Map<String, Object> hint = jwtPayload(params.get("id_token_hint"));
			Map<String, Object> answer = new HashMap<>();
			answer.put("type", "auth");
			answer.put("sid", session.sid);
			answer.put("select_account", prompt.contains("select_account"));
			answer.put("create_account", prompt.contains("create"));
			answer.put("login_hint", params.get("login_hint"));
			answer.put("required_sub", hint != null ? hint.get("sub") : null);
			answer.put("ui_locales", List.copyOf(split(params.get("ui_locales"))));
			return ok(answer);
		}
		session.subject = subject;
		return ok(consentPrompt(session));
	}

	@PutMapping(AUTHZ + "/{sid}")
	@SuppressWarnings("unchecked")
	public ResponseEntity<Map<String, Object>> updateAuthz(@PathVariable final String sid,
							       @RequestBody final Map<String, Object> body) {

		AuthzSession session = authzSessions.get(sid);
		if (session == null) {
			return notFound("invalid_session", "Unknown authorisation session");
		}
		if (body.containsKey("sub")) {
			SubjectSession subject = new SubjectSession();
			subject.sub = (String) body.get("sub");
			subject.data = body.getOrDefault("data", Map.of());
			subjectSessions.put(subject.sid, subject);
			session.subject = subject;
			return ok(consentPrompt(session));
		}
		if (session.subject == null) {
			return ok(error("invalid_request", "The subject is not authenticated"));
		}
		Set<String> consent = consents.computeIfAbsent(consentKey(session), key -> ConcurrentHashMap.newKeySet());
		((Collection<String>) body.getOrDefault("scope", List.of())).forEach(value -> consent.add("scope:" + value));
		((Collection<String>) body.getOrDefault("claims", List.of())).forEach(value -> consent.add("claim:" + value));
		session.subject.clientIds.add((String) session.client.get("client_id"));
		authzSessions.remove(sid);
		// The code is a fresh random value that this stub never stores, so no token request can
		// redeem it, unlike the code that an OAuth 2.0 server issues.
		return ok(response(session, "code", newId()));
	}

	@DeleteMapping(AUTHZ + "/{sid}")
	public ResponseEntity<Map<String, Object>> cancelAuthz(@PathVariable final String sid) {

		AuthzSession session = authzSessions.remove(sid);
		if (session == null) {
			return notFound("invalid_session", "Unknown authorisation session");
		}
		return ok(response(session, "error", "access_denied"));
	}

	@GetMapping(SESSIONS)
	public ResponseEntity<Map<String, Object>> getSession(@RequestHeader("SID") final String sid) {

		SubjectSession subject = subjectSessions.get(sid);
		return subject == null ? ResponseEntity.notFound().build() : ok(subject.toJson());
	}

	@PutMapping(SESSIONS + "/claims")
	public ResponseEntity<Void> putClaims(@RequestHeader("SID") final String sid,
					      @RequestBody final Map<String, Object> claims) {

		SubjectSession subject = subjectSessions.get(sid);
		if (subject == null) {
			return ResponseEntity.notFound().build();
		}
		subject.claims = claims;
		return ResponseEntity.noContent().build();
	}

	@PostMapping(LOGOUT)
	public ResponseEntity<Map<String, Object>> startLogout(@RequestBody final Map<String, Object> body) {

		Map<String, String> params = parseQuery((String) body.get("query"));
		SubjectSession subject = subjectSessions.get(String.valueOf(body.get("sub_sid")));
		Map<String, Object> hint = jwtPayload(params.get("id_token_hint"));
		Object audience = hint != null ? hint.get("aud") : null;
		Map<String, Object> client = clients.get(String.valueOf(audience instanceof List<?> list && ! list.isEmpty() ? list.get(0) : audience));

		String requestedUri = params.get("post_logout_redirect_uri");
		String redirectUri = requestedUri;
		if (requestedUri != null) {
			boolean registered = (client != null ? List.of(client) : clients.values()).stream()
				.anyMatch(c -> ((List<?>) c.get("post_logout_redirect_uris")).contains(requestedUri));
			if (! registered) {
				return ok(error("invalid_request", "The post_logout_redirect_uri is not registered"));
			}
			if (params.get("state") != null) {
				redirectUri += (requestedUri.contains("?") ? "&" : "?") + "state=" + encode(params.get("state"));
			}
		}
		if ("OP".equals(body.get("initiator")) || subject == null) {
			return ok(endLogout(subject, true, "OP".equals(body.get("initiator")) ? null : redirectUri));
		}
		String sid = newId();
		logoutSessions.put(sid, new LogoutSession(subject, redirectUri));

		Map<String, Object> answer = new HashMap<>();
		answer.put("type", "confirm");
		answer.put("sid", sid);
		answer.put("sub_session", subject.toJson());
		answer.put("client", client != null ? Map.of("name", client.get("name")) : Map.of());
		answer.put("id_token_hint_present", hint != null);
		return ok(answer);
	}

	@PutMapping(LOGOUT + "/{sid}")
	public ResponseEntity<Map<String, Object>> confirmLogout(@PathVariable final String sid,
								 @RequestBody final Map<String, Object> body) {

		LogoutSession logout = logoutSessions.remove(sid);
		if (logout == null) {
			return notFound("invalid_session", "Unknown logout session");
		}
		return ok(endLogout(logout.subject(), Boolean.TRUE.equals(body.get("confirm_logout")), logout.redirectUri()));
	}

	private Map<String, Object> endLogout(final SubjectSession subject, final boolean close, final String redirectUri) {

		boolean closed = close && subject != null && subjectSessions.remove(subject.sid) != null;
		Map<String, Object> answer = new HashMap<>();
		answer.put("type", "end");
		answer.put("sub_session_closed", closed);
		answer.put("frontchannel_logout_uris", ! closed ? List.of() : subject.clientIds.stream()
			.map(clientId -> clients.get(clientId).get("frontchannel_logout_uri"))
			.filter(uri -> uri != null)
			.toList());
		if (redirectUri != null) {
			answer.put("post_logout_redirect_uri", redirectUri);
		}
		return answer;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> consentPrompt(final AuthzSession session) {

		Set<String> scope = split(session.params.get("scope"));
		Set<String> essential = new LinkedHashSet<>();
		Set<String> voluntary = new LinkedHashSet<>();
		// Here profile stands for only name and picture, while OpenID Connect Core maps it to a
		// longer list that also includes given_name, family_name and locale; the email, address
		// and phone lists match that standard.
		scope.forEach(value -> voluntary.addAll(SCOPE_CLAIMS.getOrDefault(value, List.of())));
		if (session.params.get("claims") != null) {
			Map<String, Object> request = jsonMapper.readValue(session.params.get("claims"), Map.class);
			for (Object member : request.values()) {
				if (member instanceof Map<?, ?> claims) {
					claims.forEach((name, spec) -> (spec instanceof Map<?, ?> m && Boolean.TRUE.equals(m.get("essential"))
						? essential : voluntary).add((String) name));
				}
			}
		}
		voluntary.removeAll(essential);
		Set<String> consent = consents.getOrDefault(consentKey(session), Set.of());

		Map<String, Object> answer = new HashMap<>();
		answer.put("type", "consent");
		answer.put("sid", session.sid);
		answer.put("sub_session", session.subject.toJson());
		answer.put("client", Map.of("client_id", session.client.get("client_id"), "name", session.client.get("name")));
		answer.put("scope", Map.of("new", pick(scope, consent, "scope:", false), "consented", pick(scope, consent, "scope:", true)));
		answer.put("claims", Map.of(
			"new", Map.of("essential", pick(essential, consent, "claim:", false), "voluntary", pick(voluntary, consent, "claim:", false)),
			"consented", Map.of("essential", pick(essential, consent, "claim:", true), "voluntary", pick(voluntary, consent, "claim:", true))));
		return answer;
	}

	private static List<String> pick(final Set<String> values, final Set<String> consent, final String prefix, final boolean consented) {
		return values.stream().filter(value -> consent.contains(prefix + value) == consented).toList();
	}

	/**
	 * The authorisation response to the client, in the requested response
	 * mode.
	 */
	private Map<String, Object> response(final AuthzSession session, final String name, final String value) {

		Map<String, String> form = new LinkedHashMap<>();
		form.put(name, value);
		if (session.params.get("state") != null) {
			form.put("state", session.params.get("state"));
		}
		String mode = session.params.getOrDefault("response_mode", "query");
		String redirectUri = session.params.get("redirect_uri");
		String encoded = form.entrySet().stream()
			.map(entry -> encode(entry.getKey()) + "=" + encode(entry.getValue()))
			.collect(Collectors.joining("&"));
		String uri = switch (mode) {
			case "query" -> redirectUri + (redirectUri.contains("?") ? "&" : "?") + encoded;
			case "fragment" -> redirectUri + "#" + encoded;
			default -> redirectUri;
		};
		Map<String, Object> answer = new HashMap<>();
		answer.put("type", "response");
		answer.put("mode", mode);
		answer.put("parameters", Map.of("uri", uri, "form", form));
		if (session.subject != null) {
			answer.put("sub_sid", session.subject.sid);
		}
		return answer;
	}

	private String consentKey(final AuthzSession session) {
		return session.subject.sub + " " + session.client.get("client_id");
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> jwtPayload(final String jwt) {

		String[] parts = jwt != null ? jwt.split("\\.") : new String[0];
		return parts.length < 2 ? null : jsonMapper.readValue(Base64.getUrlDecoder().decode(parts[1]), Map.class);
	}

	private static Map<String, String> parseQuery(final String query) {

		Map<String, String> params = new HashMap<>();
		for (String part : (query != null ? query : "").split("&")) {
			int separator = part.indexOf('=');
			if (separator > 0) {
				// A repeated parameter silently keeps its last value here, whereas OAuth 2.0
				// forbids a request parameter to appear more than once.
				params.put(URLDecoder.decode(part.substring(0, separator), StandardCharsets.UTF_8),
					URLDecoder.decode(part.substring(separator + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static Set<String> split(final String values) {
		Set<String> set = new LinkedHashSet<>();
		for (String value : (values != null ? values.trim() : "").split("\\s+")) {
			if (! value.isEmpty()) {
				set.add(value);
			}
		}
		return set;
	}

	private static String encode(final String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	private static String newId() {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8)).substring(0, 32);
	}

	private static Map<String, Object> error(final String error, final String description) {
		return Map.of("type", "error", "error", error, "error_description", description);
	}

	private static ResponseEntity<Map<String, Object>> notFound(final String error, final String description) {
		return ResponseEntity.status(HttpStatus.NOT_FOUND).body(Map.of("error", error, "error_description", description));
	}

	private static ResponseEntity<Map<String, Object>> ok(final Map<String, Object> answer) {
		return ResponseEntity.ok(answer);
	}
}
