/*
 * Tests logout: a relying party's logout request, its confirmation page, and the result page after
 * confirming or declining. It also covers logout from the home page and an invalid request. The
 * request goes to the logout session API with the original query and, when cookies name a session,
 * with its sub_sid. A confirm answer gives a page carrying the logout session id L1, which the
 * confirm form posts back and which is then sent in a PUT.
 */
package com.nimbusds.login.web;

import com.nimbusds.login.FakeServer.Call;
import com.nimbusds.login.WebTestSupport;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.cookie;

class LogoutControllerTest extends WebTestSupport {

	/**
	 * A confirm answer for logout session L1, with the client and user names that the page must
	 * show.
	 */
	private static final String CONFIRM = """
		{"type": "confirm", "sid": "L1", "client": {"name": "The App"}, "id_token_hint_present": true,
		 "sub_session": {"sid": "S1", "sub": "alice", "data": {"name": "Alice"}}}""";

	@Test
	void relyingPartyLogoutAsksForConfirmation() throws Exception {

		SERVER.answer("POST " + LOGOUT, CONFIRM);

		// The GET query string is passed on unchanged.
		mvc.perform(get("/logout?id_token_hint=t1&state=x").cookie(SESSION_COOKIES))
			.andExpect(content().string(allOf(
				containsString("<strong>The App</strong>"),
				containsString("<span class=\"auth-user-name\">Alice</span>"),
				containsString("name=\"logoutSid\" value=\"L1\""),
				not(containsString("Invalid logout request")))));

		Call call = SERVER.call("POST " + LOGOUT);
		assertThat((String) call.json("$.query")).isEqualTo("id_token_hint=t1&state=x");
		assertThat((String) call.json("$.sub_sid")).isEqualTo("S1");
		// A relying party's request sends no initiator, unlike home-page logout, which sends OP.
		assertThat(call.body()).doesNotContain("initiator");
	}

	@Test
	void relyingPartyLogoutByFormPostNeedsNoCsrfToken() throws Exception {

		SERVER.answer("POST " + LOGOUT, CONFIRM);

		// There is no csrf() here: a relying party's form post cannot carry this app's token, so
		// the path must accept it without one. The form parameters are sent on as the query.
		mvc.perform(post("/logout").param("id_token_hint", "t1"))
			.andExpect(content().string(containsString("name=\"logoutSid\" value=\"L1\"")));
		assertThat((String) SERVER.call("POST " + LOGOUT).json("$.query")).isEqualTo("id_token_hint=t1");
	}

	@Test
	void confirmationEndsTheSessionWithFrontChannelLogoutAndRedirect() throws Exception {

		SERVER.answer("PUT " + LOGOUT + "/L1", """
			{"type": "end", "sub_session_closed": true, "post_logout_redirect_uri": "https://app.example/bye?state=x",
			 "frontchannel_logout_uris": ["https://app.example/fcl"]}""");

		// opLogout true confirms logout at the provider too, so the PUT body is confirm_logout
		// true.
		mvc.perform(post("/logout/confirm").cookie(SESSION_COOKIES).with(csrf()).param("logoutSid", "L1").param("opLogout", "true"))
			.andExpect(cookie().maxAge("sid-ab", 0))
			.andExpect(content().string(allOf(
				containsString("<iframe src=\"https://app.example/fcl\""),
				containsString("You have been logged out."),
				containsString("content=\"3;url=https://app.example/bye?state=x\""))));

		// The body is compared as exact text, so key order and spacing matter.
		assertThat(SERVER.call("PUT " + LOGOUT + "/L1").body()).isEqualTo("{\"confirm_logout\":true}");
	}

	@Test
	void declinedLogoutWithoutRedirectAsksToCloseTheWindow() throws Exception {

		SERVER.answer("PUT " + LOGOUT + "/L1", "{\"type\": \"end\", \"sub_session_closed\": false}");

		// opLogout false keeps the session, so no sid-ab cookie is set, and without a redirect URI
		// the page asks the user to close the window.
		mvc.perform(post("/logout/confirm").cookie(SESSION_COOKIES).with(csrf()).param("logoutSid", "L1").param("opLogout", "false"))
			.andExpect(cookie().doesNotExist("sid-ab"))
			.andExpect(content().string(allOf(
				containsString("You stay logged in at the provider."),
				containsString("You can close this window."))));
	}

	@Test
	void homePageLogoutEndsTheSession() throws Exception {

		SERVER.answer("POST " + LOGOUT, "{\"type\": \"end\", \"sub_session_closed\": true}");

		// Home-page logout needs no confirmation: it posts straight to the logout API with an
		// empty query.
		mvc.perform(post("/logout/local").cookie(SESSION_COOKIES).with(csrf()))
			.andExpect(cookie().maxAge("sid-ab", 0))
			.andExpect(content().string(containsString("You have been logged out.")));

		Call call = SERVER.call("POST " + LOGOUT);
		assertThat((String) call.json("$.initiator")).isEqualTo("OP");
		assertThat((String) call.json("$.query")).isEmpty();
	}

	@Test
	void invalidLogoutRequestShowsLogoutErrorPage() throws Exception {

		SERVER.answer("POST " + LOGOUT, "{\"type\": \"error\", \"error\": \"invalid_request\", \"error_description\": \"Bad redirect\"}");

		// The redirect URI is passed on to the server; it is the error answer that rejects it, and
		// the page shows its description.
		mvc.perform(get("/logout?post_logout_redirect_uri=https://evil.example"))
			.andExpect(content().string(allOf(containsString("Invalid logout request"), containsString("Bad redirect"))));
	}
}
