/*
 * Tests the entry point that starts an authorisation request, and the home page. authorize posts
 * the request to the authorisation session API, and the answer decides where the browser goes: an
 * auth answer leads to the login page and the CONSENT answer to the consent page. A response
 * answer goes straight to the client, and an error answer goes to an encoded error page. The home
 * page greets the user only when session cookies are sent, and it fetches that session by its SID
 * header.
 */
package com.nimbusds.login.web;

import com.nimbusds.login.FakeServer.Call;
import com.nimbusds.login.WebTestSupport;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.cookie;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

class HomeControllerTest extends WebTestSupport {

	@Test
	void requestWithoutSessionGoesToLoginPage() throws Exception {

		authorize("{\"type\": \"auth\", \"sid\": \"A1\"}")
			.andExpect(redirectedUrl("/login?authSessionId=A1&" + QUERY));

		Call call = SERVER.call("POST " + AUTHZ);
		assertThat(call.header("Authorization")).isEqualTo("Bearer ztucZS1ZyFKgh0tUEruUtiSTXhnexmd6");
		assertThat((String) call.json("$.query")).isEqualTo(QUERY);
		// Without session cookies, no sub_sid is sent, so the server gets no session to reuse.
		assertThat(call.body()).doesNotContain("sub_sid");
	}

	@Test
	void requestWithLiveSessionGoesToConsentPage() throws Exception {

		authorize(CONSENT, SESSION_COOKIES)
			.andExpect(redirectedUrl("/consent?authSessionId=A1&" + QUERY))
			.andExpect(cookie().value("current-session", "ab"));

		// The cookies resolve to session S1, which the request passes on as sub_sid.
		assertThat((String) SERVER.call("POST " + AUTHZ).json("$.sub_sid")).isEqualTo("S1");
	}

	@Test
	void responseGoesToClient() throws Exception {

		authorize("""
			{"type": "response", "mode": "query", "sub_sid": "S1",
			 "parameters": {"uri": "https://app.example/cb?code=c1&state=s1"}}""", SESSION_COOKIES)
			.andExpect(redirectedUrl("https://app.example/cb?code=c1&state=s1"));
	}

	@Test
	void invalidRequestShowsErrorPage() throws Exception {

		// The error page URL is taken from the redirect because the message is encoded into it;
		// following it must show the error_description.
		String errorPage = authorize("{\"type\": \"error\", \"error\": \"invalid_client\", \"error_description\": \"Unknown client\"}")
			.andReturn().getResponse().getRedirectedUrl();

		mvc.perform(get(errorPage)).andExpect(content().string(containsString("Unknown client")));
	}

	@Test
	void homePageGreetsSignedInUserWithLogoutButton() throws Exception {

		SERVER.answer("GET " + SESSIONS, "{\"sub\": \"alice\", \"data\": {\"name\": \"Alice\"}, \"claims\": {\"email\": \"a@example.com\"}}");

		mvc.perform(get("/").cookie(SESSION_COOKIES))
			.andExpect(content().string(containsString("Welcome, Alice!")))
			.andExpect(content().string(containsString("action=\"/logout/local\"")));

		// The session is fetched by the SID header, not by a path or query parameter.
		assertThat(SERVER.call("GET " + SESSIONS).header("SID")).isEqualTo("S1");
	}

	@Test
	void homePageWithoutSessionSaysThereIsNoRequest() throws Exception {

		mvc.perform(get("/")).andExpect(content().string(containsString("There is no authorisation request.")));
		// Without cookies, the home page does not query the session store at all.
		assertThat(SERVER.called("GET " + SESSIONS)).isFalse();
	}
}
