/*
 * Base class for MockMvc tests of the whole Spring Boot app. One FakeServer, shared by all
 * subclasses through a static field, stands in for the Connect2id server and LdapAuth. The dynamic
 * properties point the app's endpoints at it before the context starts, and each test begins with
 * no recorded calls or answers. authorize drives the first step of a login: it sets the server's
 * answer to the authorisation session POST, then sends the browser's authorisation request.
 */
package com.nimbusds.login;

import jakarta.servlet.http.Cookie;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.webmvc.test.autoconfigure.AutoConfigureMockMvc;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

/**
 * The whole app with MockMvc, its Connect2id server and LdapAuth answered by
 * a {@link FakeServer}.
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class WebTestSupport {

	/**
	 * Static, so its URL is known when the dynamic property source runs, before any test instance
	 * exists.
	 */
	public static final FakeServer SERVER = new FakeServer();

	/**
	 * Request paths as FakeServer sees them, used to build call keys such as "POST " + AUTHZ.
	 */
	public static final String AUTHZ = "/authz-sessions/rest/v3";

	public static final String SESSIONS = "/session-store/rest/v2/sessions";

	public static final String LOGOUT = "/logout-sessions/rest/v1";

	/**
	 * Already a full call key, unlike the path constants above.
	 */
	public static final String LDAP = "POST /ldapauth";

	public static final String QUERY = "client_id=app&response_type=code&redirect_uri=https://app.example/cb&state=s1";

	/**
	 * The browser's slot cookies for one live subject session S1.
	 */
	public static final Cookie[] SESSION_COOKIES = {new Cookie("sid-list", "ab"), new Cookie("sid-ab", "S1")};

	/**
	 * A consent answer for authorisation session A1 of subject session S1; its scope and claims
	 * are each split into new and already consented items.
	 */
	public static final String CONSENT = """
		{"type": "consent", "sid": "A1",
		 "sub_session": {"sid": "S1", "sub": "alice", "data": {"name": "Alice"}},
		 "client": {"client_id": "app", "name": "The App"},
		 "scope": {"new": ["email", "openid"], "consented": ["profile"]},
		 "claims": {"new": {"essential": ["email"], "voluntary": ["email_verified", "address", "name"]},
		            "consented": {"essential": [], "voluntary": ["picture"]}}}""";

	@DynamicPropertySource
	static void servers(final DynamicPropertyRegistry registry) {
		// The method references defer the URL lookup until Spring reads each property.
		registry.add("c2id.endpoint", SERVER::url);
		registry.add("c2id.ldap-auth.endpoint", () -> SERVER.url() + "/ldapauth");
	}

	@Autowired
	protected MockMvc mvc;

	/**
	 * JUnit creates a new instance for each test method, so each test gets a fresh HTTP session.
	 */
	protected final MockHttpSession session = new MockHttpSession();

	@BeforeEach
	void resetServer() {
		SERVER.reset();
	}

	/**
	 * Sends the browser's authorisation request, which the server answers
	 * with the given JSON.
	 */
	protected ResultActions authorize(final String answer, final Cookie... cookies) throws Exception {
		SERVER.answer("POST " + AUTHZ, answer);
		MockHttpServletRequestBuilder request = get("/?" + QUERY).session(session);
		// Cookies are added only when some are given; the shared session lets later requests in
		// the same test see what this one stored.
		return mvc.perform(cookies.length > 0 ? request.cookie(cookies) : request);
	}
}
