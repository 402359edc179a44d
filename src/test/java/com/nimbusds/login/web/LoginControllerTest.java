/*
 * Tests the login page and its actions: password login, picking an account among the browser's
 * sessions, starting over with a new account, and cancel. It also checks the errors each action
 * can show. loginPage and submit work on authorisation session A1, so they must follow an
 * authorize call that sets A1 up in session. The answer given to authorize decides what the page
 * offers, through login_hint, required_sub, select_account and create_account. A successful login
 * checks the password over the LDAP endpoint, sets the subject on A1 and writes claims to the
 * subject session.
 */
package com.nimbusds.login.web;

import com.nimbusds.login.FakeServer.Call;
import com.nimbusds.login.WebTestSupport;
import com.nimbusds.login.config.ApplicationProperties;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.ResultActions;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

class LoginControllerTest extends WebTestSupport {

	/**
	 * Base64 text used as the user's jpegPhoto. The stored claims must turn it into a data URI of
	 * type image/png, so the type comes from the content, not from the attribute name.
	 */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGM4EWCDFTEMLQkAWbdVAWo82ZEAAAAASUVORK5CYII=";

	/**
	 * LDAP answer for a valid login: userID u1 becomes the subject, and the remaining attributes
	 * feed the session data and claims.
	 */
	private static final String ALICE = "{\"result\": {\"attributes\": {\"userID\": \"u1\", \"uid\": \"alice\", \"name\": \"Alice\", "
		+ "\"email\": \"alice@example.com\", \"jpegPhoto\": \"" + PNG + "\"}}}";

	/**
	 * An auth answer with select_account, which makes the login page list the browser's sessions.
	 */
	private static final String SELECT_ACCOUNT = "{\"type\": \"auth\", \"sid\": \"A1\", \"select_account\": true}";

	@Autowired
	private ApplicationProperties config;

	/**
	 * Sets A1 up with the given answer, then opens its login page with the same session cookies.
	 */
	private ResultActions loginPage(final String authAnswer) throws Exception {
		authorize(authAnswer, SESSION_COOKIES);
		return mvc.perform(get("/login?authSessionId=A1").session(session).cookie(SESSION_COOKIES));
	}

	/**
	 * Posts the login form for A1 with a CSRF token; authorize must have run first.
	 */
	private ResultActions submit(final String username, final String password) throws Exception {
		return mvc.perform(post("/login?authSessionId=A1").session(session).with(csrf())
			.param("username", username).param("password", password));
	}

	@Test
	void loginPageShowsFormWithHintLocaleAndFederatedButton() throws Exception {

		// ui_locales de must set Content-Language, and create_account must show its notice. With
		// no required_sub the username stays editable, and with demo mode off no demo accounts are
		// listed.
		loginPage("{\"type\": \"auth\", \"sid\": \"A1\", \"login_hint\": \"alice\", \"ui_locales\": [\"de\"], \"create_account\": true}")
			.andExpect(header().string("Content-Language", "de"))
			.andExpect(content().string(allOf(
				containsString("name=\"username\" value=\"alice\""),
				containsString("The application asks you to create an account"),
				containsString("href=\"/login/federated/upstream?authSessionId=A1\""),
				not(containsString("readonly")),
				not(containsString("Demo accounts")))));
	}

	@Test
	void loginPageMakesRequiredSubjectReadOnlyAndShowsDemoHint() throws Exception {

		// config is a shared Spring bean, so demo mode is reset in finally to keep other tests
		// from seeing it.
		config.setDemoMode(true);
		try {
			// required_sub fixes the username to bob and marks the field readonly. The expected
			// text includes the template's line break and tabs, so changing that indentation fails
			// this test.
			loginPage("{\"type\": \"auth\", \"sid\": \"A1\", \"required_sub\": \"bob\"}")
				.andExpect(content().string(allOf(
					containsString("value=\"bob\"\n\t\t\t\t\t readonly"),
					containsString("Demo accounts"))));
		} finally {
			config.setDemoMode(false);
		}
	}

	@Test
	void selectAccountListsTheBrowsersSessions() throws Exception {

		// Answers the lookup of the session named by SESSION_COOKIES; its user name is shown as an
		// account to pick.
		SERVER.answer("GET " + SESSIONS, "{\"sub\": \"alice\", \"data\": {\"name\": \"Alice\"}}");

		loginPage(SELECT_ACCOUNT).andExpect(content().string(allOf(
			containsString("name=\"slot\" value=\"ab\""),
			containsString("<span class=\"auth-user-name\">Alice</span>"),
			containsString("action=\"/login/new-account\""))));
	}

	@Test
	void loginAuthenticatesSignsInAndStoresClaims() throws Exception {

		// No session cookies here, so the subject session must come from the login itself.
		authorize("{\"type\": \"auth\", \"sid\": \"A1\"}");
		SERVER.answer(LDAP, ALICE);
		SERVER.answer("PUT " + AUTHZ + "/A1", CONSENT);
		// The claims PUT is answered with 204 and an empty body.
		SERVER.answer("PUT " + SESSIONS + "/claims", 204, "");

		submit("alice", "secret")
			.andExpect(redirectedUrl("/consent?authSessionId=A1&" + QUERY));

		Call ldap = SERVER.call(LDAP);
		// user.authGet checks the password and returns the attributes in one call; the API key
		// travels in params.
		assertThat((String) ldap.json("$.method")).isEqualTo("user.authGet");
		assertThat((String) ldap.json("$.params.password")).isEqualTo("secret");
		assertThat((String) ldap.json("$.params.apiKey")).isEqualTo("ldapauth-api-key");

		Call subject = SERVER.call("PUT " + AUTHZ + "/A1");
		assertThat((String) subject.json("$.sub")).isEqualTo("u1");
		assertThat((String) subject.json("$.amr[0]")).isEqualTo("pwd");
		// The user's email goes into the data of the authorisation session.
		assertThat((String) subject.json("$.data.email")).isEqualTo("alice@example.com");

		Call claims = SERVER.call("PUT " + SESSIONS + "/claims");
		// No cookies were sent, so S1 can only come from the answer to the subject PUT.
		assertThat(claims.header("SID")).isEqualTo("S1");
		// The photo is stored as a picture data URI, and userID is left out of the claims.
		assertThat((String) claims.json("$.picture")).isEqualTo("data:image/png;base64," + PNG);
		assertThat(claims.body()).doesNotContain("userID");

		// The consent answer kept in the HTTP session under c2idAuthzResponse also gets the
		// claims, picture included.
		Map<?, ?> consent = (Map<?, ?>) session.getAttribute("c2idAuthzResponse");
		assertThat(((Map<?, ?>) ((Map<?, ?>) consent.get("sub_session")).get("claims")).containsKey("picture")).isTrue();
	}

	@Test
	void loginRejectsBlankFieldsAWrongPasswordAndAnotherSubject() throws Exception {

		// With required_sub bob, any other username is refused before LDAP is asked.
		authorize("{\"type\": \"auth\", \"sid\": \"A1\", \"required_sub\": \"bob\"}");
		SERVER.answer(LDAP, "{\"jsonrpc\": \"2.0\", \"id\": \"login\", \"result\": null}");

		// A blank password is refused without an LDAP call.
		submit("bob", " ").andExpect(content().string(containsString("Invalid username or password.")));
		assertThat(SERVER.called(LDAP)).isFalse();

		// alice is not the required subject, so there is no LDAP call either.
		submit("alice", "secret").andExpect(content().string(containsString("Invalid username or password.")));
		assertThat(SERVER.called(LDAP)).isFalse();

		// Only bob with a non-blank password reaches LDAP. The null result means a wrong password,
		// so the subject is never set.
		submit("bob", "wrong").andExpect(content().string(containsString("Invalid username or password.")));
		assertThat(SERVER.called(LDAP)).isTrue();
		assertThat(SERVER.called("PUT " + AUTHZ + "/A1")).isFalse();
	}

	@Test
	void loginWithoutAuthSessionIdShowsErrorPage() throws Exception {

		// There is neither authorize nor authSessionId, so the message goes to the encoded error
		// page instead of the login page.
		mvc.perform(post("/login").with(csrf()).param("username", "alice").param("password", "secret"))
			.andExpect(redirectedUrl("/err/" + ErrorMessages.encode("The authorisation session identifier is missing.")));
	}

	@Test
	void selectingAnAccountRestartsTheRequestWithItsSession() throws Exception {

		authorize("{\"type\": \"auth\", \"sid\": \"A1\", \"select_account\": true}");
		// Overwrites the stored query to carry prompt=select_account login, so the test can check
		// that the restart drops select_account and keeps login.
		session.setAttribute("c2idQueryString", QUERY + "&prompt=select_account%20login");
		SERVER.answer("GET " + SESSIONS, "{\"sub\": \"alice\"}");
		// The DELETE ends the pending A1 before the request is restarted.
		SERVER.answer("DELETE " + AUTHZ + "/A1", "{\"type\": \"response\"}");
		SERVER.answer("POST " + AUTHZ, CONSENT);

		// slot ab picks the session behind the sid-ab cookie.
		mvc.perform(post("/login/select").session(session).cookie(SESSION_COOKIES).with(csrf())
				.param("authSessionId", "A1").param("slot", "ab"))
			.andExpect(redirectedUrl("/consent?authSessionId=A1&" + QUERY + "&prompt=login"));

		assertThat(SERVER.called("DELETE " + AUTHZ + "/A1")).isTrue();
		Call restart = SERVER.call("POST " + AUTHZ);
		// select_account%20login becomes login, as in Utils.removeSelectAccountPrompt.
		assertThat((String) restart.json("$.query")).isEqualTo(QUERY + "&prompt=login");
		// sub_sid S1 ties the restarted request to the chosen session.
		assertThat((String) restart.json("$.sub_sid")).isEqualTo("S1");
	}

	@Test
	void newAccountRestartsTheRequestWithoutSession() throws Exception {

		authorize(SELECT_ACCOUNT, SESSION_COOKIES);
		// The restart without sub_sid gives a fresh authorisation session A2.
		SERVER.answer("POST " + AUTHZ, "{\"type\": \"auth\", \"sid\": \"A2\"}");

		mvc.perform(post("/login/new-account").session(session).cookie(SESSION_COOKIES).with(csrf()).param("authSessionId", "A1"))
			.andExpect(redirectedUrl("/login?authSessionId=A2&" + QUERY));

		assertThat(SERVER.call("POST " + AUTHZ).body()).doesNotContain("sub_sid");
		// the new account's login page offers no existing accounts, a later request does again
		mvc.perform(get("/login?authSessionId=A2").session(session).cookie(SESSION_COOKIES))
			.andExpect(model().attributeDoesNotExist("availableAccounts"));
		loginPage(SELECT_ACCOUNT).andExpect(model().attributeExists("availableAccounts"));
	}

	@Test
	void selectionOfAMissingSlotOrWithoutSelectAccountPromptIsRefused() throws Exception {

		authorize(SELECT_ACCOUNT, SESSION_COOKIES);
		// zz names no slot among SESSION_COOKIES, so the selection is refused.
		mvc.perform(post("/login/select?authSessionId=A1").session(session).cookie(SESSION_COOKIES).with(csrf()).param("slot", "zz"))
			.andExpect(content().string(containsString("The selected account is not available.")));

		// Without select_account in the answer, a new-account request is refused too, and A1 is
		// never deleted.
		authorize("{\"type\": \"auth\", \"sid\": \"A1\"}", SESSION_COOKIES);
		mvc.perform(post("/login/new-account?authSessionId=A1").session(session).cookie(SESSION_COOKIES).with(csrf()))
			.andExpect(content().string(containsString("The selected account is not available.")));
		assertThat(SERVER.called("DELETE " + AUTHZ + "/A1")).isFalse();
	}

	@Test
	void cancelSendsTheClientAccessDenied() throws Exception {

		authorize("{\"type\": \"auth\", \"sid\": \"A1\"}");
		// Cancel deletes A1, and the URI with access_denied from the query-mode answer becomes the
		// redirect.
		SERVER.answer("DELETE " + AUTHZ + "/A1", """
			{"type": "response", "mode": "query",
			 "parameters": {"uri": "https://app.example/cb?error=access_denied&state=s1"}}""");

		mvc.perform(get("/login/cancel?authSessionId=A1").session(session))
			.andExpect(redirectedUrl("https://app.example/cb?error=access_denied&state=s1"));
	}
}
