/*
 * Drives the consent page and its accept, deny and logout actions through MockMvc against the fake
 * server SERVER. Each test checks both what the browser gets (HTML or a redirect) and the JSON
 * requests the controller sends. Most tests first call authorize, which leaves the pending
 * authorisation session A1 in the shared MockHttpSession session, so each consent step must use
 * that same session. Answers registered on SERVER before a request decide what the controller gets
 * back, and SERVER.call returns the recorded request for checks.
 */
package com.nimbusds.login.web;

import com.nimbusds.login.FakeServer.Call;
import com.nimbusds.login.WebTestSupport;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.matchesRegex;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.cookie;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

class ConsentControllerTest extends WebTestSupport {

	@Test
	void consentPageShowsClientOrderedScopeAndClaimsAndUserWithLogout() throws Exception {

		// Stores the CONSENT answer for A1 in session; without it the GET below has no prompt to
		// render.
		authorize(CONSENT, SESSION_COOKIES);

		// The (?s) flag lets .* cross line breaks, so each regex checks only the order in which
		// the tags appear anywhere in the page.
		mvc.perform(get("/consent?authSessionId=A1").session(session))
			.andExpect(content().string(allOf(
				containsString("<strong>The App</strong> (#app)"),
				containsString("<span class=\"auth-user-name\">Alice</span>"),
				containsString("action=\"/consent/logout\""),
				containsString("name=\"authSessionId\" value=\"A1\""),
				// new scope: openid before email; then the consented profile
				matchesRegex("(?s).*<tt>openid</tt>.*<tt>email</tt>.*Previously consented.*<tt>profile</tt>.*"),
				// essential email, then voluntary name, email_verified, address in the claim order
				matchesRegex("(?s).*<tt>email</tt>.*Voluntary.*<tt>name</tt>.*<tt>email_verified</tt>.*<tt>address</tt>.*<tt>picture</tt>.*"))));
	}

	@Test
	void consentSendsTheClientItsCode() throws Exception {

		authorize(CONSENT, SESSION_COOKIES);
		// The PUT to A1 submits the consent; this fragment-mode answer carries a finished URI,
		// which must come back unchanged as the redirect.
		SERVER.answer("PUT " + AUTHZ + "/A1", """
			{"type": "response", "mode": "fragment", "sub_sid": "S1",
			 "parameters": {"uri": "https://app.example/cb#code=c1&state=s1"}}""");

		// Only profile is posted as a scope, yet the recorded PUT lists openid first, so openid
		// reaches the server without being ticked in the form.
		mvc.perform(post("/consent").session(session).with(csrf())
				.param("authSessionId", "A1").param("scope", "profile").param("claim", "email"))
			.andExpect(redirectedUrl("https://app.example/cb#code=c1&state=s1"));

		Call call = SERVER.call("PUT " + AUTHZ + "/A1");
		// containsExactly also checks order: openid, then profile.
		assertThat((List<String>) call.json("$.scope")).containsExactly("openid", "profile");
		assertThat((List<String>) call.json("$.claims")).containsExactly("email");
	}

	@Test
	void formPostResponseIsPostedByThePage() throws Exception {

		authorize(CONSENT, SESSION_COOKIES);
		// A form_post answer gives a target URI and form fields that the browser must post, not a
		// URI to redirect to.
		SERVER.answer("PUT " + AUTHZ + "/A1", """
			{"type": "response", "mode": "form_post", "sub_sid": "S1",
			 "parameters": {"uri": "https://app.example/cb", "form": {"code": "c1", "state": "s1"}}}""");

		// No scope or claim is posted; the check covers only the self-submitting page built from
		// the answer's form map, with one hidden input per entry and a button for browsers without
		// scripts.
		mvc.perform(post("/consent").session(session).with(csrf()).param("authSessionId", "A1"))
			.andExpect(content().string(allOf(
				containsString("onload=\"document.forms[0].submit()\""),
				containsString("<form method=\"post\" action=\"https://app.example/cb\">"),
				containsString("<input type=\"hidden\" name=\"code\" value=\"c1\">"),
				containsString("<input type=\"hidden\" name=\"state\" value=\"s1\">"),
				containsString("<noscript><button type=\"submit\">"))));
	}

	@Test
	void denySendsTheClientAccessDenied() throws Exception {

		// There is no authorize call and no session: denying needs only the authSessionId
		// parameter, and the DELETE answer alone yields the redirect.
		SERVER.answer("DELETE " + AUTHZ + "/A1", """
			{"type": "response", "mode": "query", "parameters": {"uri": "https://app.example/cb?error=access_denied"}}""");

		mvc.perform(post("/consent/deny").with(csrf()).param("authSessionId", "A1"))
			.andExpect(redirectedUrl("https://app.example/cb?error=access_denied"));
	}

	@Test
	void consentLogoutDropsTheSessionAndShowsTheLoginPage() throws Exception {

		authorize(CONSENT, SESSION_COOKIES);
		// The session logout is answered with a 404 invalid_session, yet the normal redirect is
		// expected, so a failed logout must not stop the restart.
		SERVER.answer("PUT " + LOGOUT + "/S1", 404, "{\"error\": \"invalid_session\"}");
		// The restart opens a fresh authorisation session A2, which the login redirect must carry.
		SERVER.answer("POST " + AUTHZ, "{\"type\": \"auth\", \"sid\": \"A2\"}");

		mvc.perform(post("/consent/logout").session(session).cookie(SESSION_COOKIES).with(csrf()))
			.andExpect(redirectedUrl("/login?authSessionId=A2&" + QUERY))
			.andExpect(cookie().maxAge("sid-ab", 0));

		assertThat(SERVER.called("PUT " + LOGOUT + "/S1")).isTrue();
		Call restart = SERVER.call("POST " + AUTHZ);
		assertThat((String) restart.json("$.query")).isEqualTo(QUERY);
		// With no sub_sid, the restarted request runs without the ended session.
		assertThat(restart.body()).doesNotContain("sub_sid");
	}
}
