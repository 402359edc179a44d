/*
 * Tests login through an upstream OpenID provider. Before each test, federated login starts for
 * authorisation session A1; each test then completes it with a mock OAuth 2.0 login whose subject
 * is carol. Completion looks up the upstream subject as a local account with a user.get call to
 * the LDAP endpoint. It then either sets that account as the subject of A1 or shows the login page
 * with an error.
 */
package com.nimbusds.login.web;

import com.nimbusds.login.FakeServer.Call;
import com.nimbusds.login.WebTestSupport;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.oauth2.client.registration.ClientRegistrationRepository;
import org.springframework.test.web.servlet.ResultActions;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.oauth2Login;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

class FederatedLoginControllerTest extends WebTestSupport {

	@Autowired
	private ClientRegistrationRepository registrations;

	/**
	 * Runs before each test so that session holds the pending A1, which completion later reads.
	 * The redirect hands the browser to Spring Security's OAuth 2.0 login for the upstream
	 * registration.
	 */
	@BeforeEach
	void startFederatedLogin() throws Exception {

		authorize("{\"type\": \"auth\", \"sid\": \"A1\"}");
		mvc.perform(get("/login/federated/upstream?authSessionId=A1").session(session))
			.andExpect(redirectedUrl("/oauth2/authorization/upstream"));
	}

	/**
	 * oauth2Login() puts an authenticated OAuth 2.0 user straight into the request, skipping the
	 * round trip to the provider; only the sub attribute is set.
	 */
	private ResultActions complete() throws Exception {
		return mvc.perform(get("/login/federated/complete").session(session)
			.with(oauth2Login().clientRegistration(registrations.findByRegistrationId("upstream"))
				.attributes(attributes -> attributes.put("sub", "carol"))));
	}

	@Test
	void upstreamLoginSignsInTheMappedLocalAccount() throws Exception {

		// The lookup answer maps the upstream subject to the local userID c1, which must become
		// the subject.
		SERVER.answer(LDAP, "{\"result\": {\"attributes\": {\"userID\": \"c1\", \"uid\": \"urn:idp:upstream:carol\", \"name\": \"Carol\"}}}");
		SERVER.answer("PUT " + AUTHZ + "/A1", CONSENT);

		complete().andExpect(redirectedUrl("/consent?authSessionId=A1&" + QUERY));

		Call lookup = SERVER.call(LDAP);
		assertThat((String) lookup.json("$.method")).isEqualTo("user.get");
		// The looked-up username combines the registration id and the upstream sub: upstream and
		// carol give urn:idp:upstream:carol.
		assertThat((String) lookup.json("$.params.username")).isEqualTo("urn:idp:upstream:carol");
		Call subject = SERVER.call("PUT " + AUTHZ + "/A1");
		assertThat((String) subject.json("$.sub")).isEqualTo("c1");
		// The amr value fed marks a federated login, unlike pwd for a password login.
		assertThat((String) subject.json("$.amr[0]")).isEqualTo("fed");
	}

	@Test
	void unknownAccountShowsLoginPageWithError() throws Exception {

		// A null result means that no local account maps to carol.
		SERVER.answer(LDAP, "{\"result\": null}");

		// the callback carries no authSessionId: the page keeps the pending one for another try
		complete().andExpect(content().string(allOf(containsString("Invalid username or password."),
			containsString("action=\"/login?authSessionId=A1\""), containsString("href=\"/login/cancel?authSessionId=A1\""),
			containsString("href=\"/login/federated/upstream?authSessionId=A1\""))));
		// With no account, A1 is never given a subject.
		assertThat(SERVER.called("PUT " + AUTHZ + "/A1")).isFalse();
	}
}
