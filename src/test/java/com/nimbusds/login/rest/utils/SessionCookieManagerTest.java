/*
 * Unit tests for keeping several subject sessions in one browser, as the assertions show. sid-list
 * holds dot-separated two-character slot ids, each sid-<slot> cookie holds a session id, and
 * current-session names the active slot. A plain cookie under the base name is the legacy
 * single-session form. The mock request carries the browser's cookies in, and the mock response
 * collects the cookies written back.
 */
package com.nimbusds.login.rest.utils;

import jakarta.servlet.http.Cookie;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import static org.assertj.core.api.Assertions.assertThat;

class SessionCookieManagerTest {

	private final SessionCookieManager manager = new SessionCookieManager();

	private final MockHttpServletRequest request = new MockHttpServletRequest();

	private final MockHttpServletResponse response = new MockHttpServletResponse();

	@Test
	void newSessionGetsASlotAndBecomesCurrent() {

		request.setCookies(new Cookie("sid-list", "ab"), new Cookie("sid-ab", "S1"));
		// Activating S2 must leave slot ab and its S1 cookie in place while appending a new slot.
		manager.activateSession(request, response, "sid", "S2");

		String slot = response.getCookie("current-session").getValue();
		// The new slot id is two characters long and differs from the slot already in use.
		assertThat(slot).hasSize(2).isNotEqualTo("ab");
		assertThat(response.getCookie("sid-" + slot).getValue()).isEqualTo("S2");
		assertThat(response.getCookie("sid-list").getValue()).isEqualTo("ab." + slot);
		assertThat(response.getCookie("sid-ab").getValue()).isEqualTo("S1");
	}

	@Test
	void legacyCookieIsMovedIntoASlot() {

		request.setCookies(new Cookie("sid", "S1"));
		// With only the legacy cookie present, it still counts as the current session.
		assertThat(manager.getCurrentSessionId(request, "sid")).isEqualTo("S1");

		manager.activateSession(request, response, "sid", "S1");

		String slot = response.getCookie("current-session").getValue();
		assertThat(response.getCookie("sid-" + slot).getValue()).isEqualTo("S1");
		assertThat(response.getCookie("sid-list").getValue()).isEqualTo(slot);
		// A max-age of zero deletes the legacy cookie now that its value lives in a slot.
		assertThat(response.getCookie("sid").getMaxAge()).isZero();
	}

	@Test
	void removingTheCurrentSessionSwitchesToTheNext() {

		request.setCookies(new Cookie("sid-list", "ab.cd"), new Cookie("sid-ab", "S1"), new Cookie("sid-cd", "S2"),
			new Cookie("current-session", "ab"));
		assertThat(manager.getCurrentSessionId(request, "sid")).isEqualTo("S1");

		// Slot ab is current and holds S1, so removing S1 drops ab from the list and makes the
		// remaining slot cd current.
		manager.removeSession(request, response, "sid", "S1");

		assertThat(response.getCookie("sid-ab").getMaxAge()).isZero();
		assertThat(response.getCookie("sid-list").getValue()).isEqualTo("cd");
		assertThat(response.getCookie("current-session").getValue()).isEqualTo("cd");
	}

	@Test
	void removingTheLegacySessionDeletesTheLegacyCookie() {

		request.setCookies(new Cookie("sid", "S1"));
		manager.removeSession(request, response, "sid", "S1");

		assertThat(response.getCookie("sid").getMaxAge()).isZero();
		// With no slots left, the list cookie is deleted as well.
		assertThat(response.getCookie("sid-list").getMaxAge()).isZero();
	}

	@Test
	void removingUnknownSessionWritesNothing() {

		request.setCookies(new Cookie("sid-list", "ab"), new Cookie("sid-ab", "S1"));
		manager.removeSession(request, response, "sid", "S9");

		// An id that sits in no slot changes nothing, so no cookie is written.
		assertThat(response.getCookies()).isEmpty();
	}
}
