package com.nimbusds.login.rest.utils;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * Manages the browser cookies that map short slot identifiers to SSO
 * session ids.
 */
@Component
public class SessionCookieManager {

	private static final String SESSION_LIST_COOKIE = "sid-list";

	private static final String CURRENT_SESSION_COOKIE = "current-session";

	private static final String SLOT_PREFIX = "sid-";

	/**
	 * With 62 characters and SLOT_LENGTH 2 there are 62 × 62 = 3844 possible slot ids.
	 */
	private static final String SLOT_ALPHABET =
		"0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private static final int SLOT_LENGTH = 2;

	/**
	 * 30 days in seconds: 30 × 24 × 3600 = 2,592,000.
	 */
	private static final int SESSION_MAX_AGE = 30 * 24 * 3600;

	private final SecureRandom random = new SecureRandom();


	/**
	 * Returns the SSO session id for the current browser, or {@code null}.
	 *
	 * @param request            The HTTP request.
	 * @param legacySessionCookie The legacy session cookie name.
	 */
	public String getCurrentSessionId(final HttpServletRequest request, final String legacySessionCookie) {

		Map<String, String> sessions = getSessions(request, legacySessionCookie);
		String requestedSession = CookieManager.getCookie(request, CURRENT_SESSION_COOKIE);

		// A current-session slot that is blank or not in the map falls back to the first session
		// in map order, legacy last. Returns null when there are none.
		if (StringUtils.isNotBlank(requestedSession) && sessions.containsKey(requestedSession)) {
			return sessions.get(requestedSession);
		}

		return sessions.values().stream().findFirst().orElse(null);
	}


	/**
	 * Returns the SSO session ids mapped to slot identifiers in the
	 * current request.
	 *
	 * @param request            The HTTP request.
	 * @param legacySessionCookie The legacy session cookie name.
	 */
	public Map<String, String> getSessions(final HttpServletRequest request, final String legacySessionCookie) {

		Map<String, String> sessions = new LinkedHashMap<>();

		String slotList = CookieManager.getCookie(request, SESSION_LIST_COOKIE);

		if (StringUtils.isNotBlank(slotList)) {
			// Either '.' or ',' is accepted as a separator, while writeRegistry writes '.'. Blank
			// entries are dropped, as are slots whose cookie is missing or blank.
			for (String slot : slotList.split("[.,]")) {

				if (StringUtils.isBlank(slot)) {
					continue;
				}

				String sessionId = CookieManager.getCookie(request, SLOT_PREFIX + slot);

				if (StringUtils.isNotBlank(sessionId)) {
					sessions.put(slot, sessionId);
				}
			}
		}

		String legacySessionId = CookieManager.getCookie(request, legacySessionCookie);

		// The legacy id is added last under the key "legacy", and only when no slot already holds
		// it, so one id is never listed twice.
		if (StringUtils.isNotBlank(legacySessionId) && ! sessions.containsValue(legacySessionId)) {
			sessions.put("legacy", legacySessionId);
		}

		return sessions;
	}


	/**
	 * Activates the specified SSO session id for the current browser. If the
	 * session is new, a new slot is assigned.
	 *
	 * @param request            The HTTP request.
	 * @param response           The HTTP response.
	 * @param legacySessionCookie The legacy session cookie name.
	 * @param sessionId          The SSO session id.
	 */
	public void activateSession(final HttpServletRequest request,
				    final HttpServletResponse response,
				    final String legacySessionCookie,
				    final String sessionId) {

		if (StringUtils.isBlank(sessionId)) {
			return;
		}

		Map<String, String> sessions = getSessions(request, legacySessionCookie);
		String slot = findSlot(sessions, sessionId);

		// A session found only under "legacy" moves to a fresh random slot. An already slotted
		// session keeps its slot and just becomes current. remove(null) leaves the map unchanged.
		if (slot == null || "legacy".equals(slot)) {
			sessions.remove(slot);
			slot = newSlot(sessions);
			sessions.put(slot, sessionId);
		}

		writeRegistry(request, response, legacySessionCookie, sessions, slot);
	}


	/**
	 * Removes an SSO session id from the active slots.
	 *
	 * @param request            The HTTP request.
	 * @param response           The HTTP response.
	 * @param legacySessionCookie The legacy session cookie name.
	 * @param sessionId          The SSO session id to remove.
	 */
	public void removeSession(final HttpServletRequest request,
				  final HttpServletResponse response,
				  final String legacySessionCookie,
				  final String sessionId) {

		removeSessions(request, response, legacySessionCookie, List.of(sessionId));
	}


	/**
	 * Removes multiple SSO session ids from the active slots. No registry
	 * cookies are written if none of the ids is found.
	 *
	 * @param request            The HTTP request.
	 * @param response           The HTTP response.
	 * @param legacySessionCookie The legacy session cookie name.
	 * @param sessionIds         The SSO session ids to remove.
	 */
	public void removeSessions(final HttpServletRequest request,
							   final HttpServletResponse response,
							   final String legacySessionCookie,
							   final Collection<String> sessionIds) {

		if (sessionIds == null || sessionIds.isEmpty()) {
			return;
		}

		Map<String, String> sessions = getSessions(request, legacySessionCookie);
		List<String> removedSlots = new ArrayList<>();

		for (String sessionId : sessionIds) {

			if (StringUtils.isBlank(sessionId)) {
				continue;
			}

			String slot = findSlot(sessions, sessionId);

			if (slot != null) {
				sessions.remove(slot);
				removedSlots.add(slot);
			}
		}

		for (String slot : removedSlots) {
			// The "legacy" slot maps back to the legacy cookie name; every other slot maps to
			// "sid-" plus the slot.
			CookieManager.removeCookie("legacy".equals(slot) ? legacySessionCookie : SLOT_PREFIX + slot, request, response);
		}

		// No removal
		if (removedSlots.isEmpty()) {
			return;
		}

		// If the current slot was removed, the first remaining slot becomes current. Otherwise the
		// current slot stays, and writeRegistry ignores it when it is blank.
		String currentSlot = CookieManager.getCookie(request, CURRENT_SESSION_COOKIE);
		String nextCurrentSlot = sessions.keySet().stream().findFirst().orElse(null);

		// When no session remains, the list and current cookies are deleted rather than written
		// empty.
		if (nextCurrentSlot == null) {
			CookieManager.removeCookie(SESSION_LIST_COOKIE, request, response);
			CookieManager.removeCookie(CURRENT_SESSION_COOKIE, request, response);
		} else {
			writeRegistry(request, response, legacySessionCookie, sessions, removedSlots.contains(currentSlot) ? nextCurrentSlot : currentSlot);
		}
	}


	private void writeRegistry(final HttpServletRequest request,
				   final HttpServletResponse response,
				   final String legacySessionCookie,
				   final Map<String, String> sessions,
				   final String currentSlot) {

		List<String> slots = new ArrayList<>(sessions.keySet());
		// Slots are joined with '.' in map order, for example "a1.Zq". Map order decides which
		// session the first-slot fallback picks.
		CookieManager.addCookie(SESSION_LIST_COOKIE, String.join(".", slots), request, response, true, SESSION_MAX_AGE);

		for (Map.Entry<String, String> sessionEntry : sessions.entrySet()) {
			CookieManager.addCookie(SLOT_PREFIX + sessionEntry.getKey(),
						sessionEntry.getValue(),
						request,
						response,
						true,
						SESSION_MAX_AGE);
		}

		// The current cookie is written only for a slot that is in the map; otherwise any existing
		// value is left as it is.
		if (StringUtils.isNotBlank(currentSlot) && sessions.containsKey(currentSlot)) {
			CookieManager.addCookie(CURRENT_SESSION_COOKIE,
						currentSlot,
						request,
						response,
						true,
						SESSION_MAX_AGE);
		}

		// Every registry write drops the legacy cookie, so a session it held survives only through
		// the slot cookies written above.
		if (CookieManager.getCookie(request, legacySessionCookie) != null) {
			CookieManager.removeCookie(legacySessionCookie, request, response);
		}
	}


	/**
	 * Returns the first slot whose value equals sessionId, or null. sessionId must be non-null
	 * because equals is called on it.
	 */
	private String findSlot(final Map<String, String> sessions, final String sessionId) {
		for (Map.Entry<String, String> entry : sessions.entrySet()) {
			if (sessionId.equals(entry.getValue())) {
				return entry.getKey();
			}
		}
		return null;
	}


	/**
	 * Draws random characters from the alphabet and retries whenever the id is already a key in
	 * the map.
	 */
	private String newSlot(final Map<String, String> sessions) {

		String slot;

		do {
			StringBuilder out = new StringBuilder(SLOT_LENGTH);
			for (int i = 0; i < SLOT_LENGTH; i++) {
				out.append(SLOT_ALPHABET.charAt(random.nextInt(SLOT_ALPHABET.length())));
			}
			slot = out.toString();
		} while (sessions.containsKey(slot));

		return slot;
	}
}
