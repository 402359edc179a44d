/*
 * Backs the consent page with the prompt that AuthzResponseDispatcher keeps in the HTTP session
 * under "c2idAuthzResponse". GET turns that prompt into template attributes: the authenticated
 * user, the client, and new and consented scopes and claims in a fixed display order. Submitting
 * consent, denying it, and logging out each call the Connect2id auth service and pass its reply to
 * the dispatcher, which picks the next page. Logout also ends the session and its cookie, then
 * restarts the request from the original query string saved in the session.
 */
package com.nimbusds.login.web;

import com.nimbusds.login.rest.utils.SessionCookieManager;
import com.nimbusds.login.service.C2idAuthService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class ConsentController {

	/**
	 * Display order for scopes; values not listed sort after these, alphabetically.
	 */
	private static final List<String> SCOPE_ORDER = List.of("openid", "profile", "email", "address", "phone", "offline_access");

	/**
	 * Display order for claims, used the same way as SCOPE_ORDER.
	 */
	private static final List<String> CLAIM_ORDER = List.of("sub", "name", "family_name", "given_name", "middle_name", "nickname", "preferred_username", "profile", "picture", "website", "gender", "birthdate", "zoneinfo", "locale", "updated_at", "email", "email_verified", "address", "phone_number", "phone_number_verified");

	private final Logger logger = LoggerFactory.getLogger(ConsentController.class);

	private final C2idAuthService authService;

	private final AuthzResponseDispatcher dispatcher;

	private final SessionCookieManager sessionCookieManager;

	public ConsentController(C2idAuthService authService,
				 AuthzResponseDispatcher dispatcher,
				 SessionCookieManager sessionCookieManager) {

		this.authService = authService;
		this.dispatcher = dispatcher;
		this.sessionCookieManager = sessionCookieManager;
	}

	@GetMapping("/consent")
	public String consent(HttpServletRequest request,
			      Model model,
			      @RequestParam(required = false) String authSessionId) {

		Map<String,Object> authzResponse = getAuthzResponse(request);

		// With no prompt in the session there is nothing to show, so the user goes to the error
		// page.
		if (authzResponse == null) {
			return "redirect:/err/" + ErrorMessages.encode("Authentication failed.");
		}
		// The parameter is optional, so this attribute may be null.
		model.addAttribute("authSessionId", authSessionId);

		addConsentModel(model, authzResponse);

		return "consent";
	}

	@PostMapping("/consent")
	public String submitConsent(HttpServletRequest request,
				    HttpServletResponse response,
				    Model model,
				    @RequestParam String authSessionId,
				    @RequestParam(name = "scope", required = false) List<String> scopes,
				    @RequestParam(name = "claim", required = false) List<String> claims)
			throws IOException {

		// Ensure that the mandatory 'openid' scope value is present
		List<String> scopeList = new ArrayList<>(scopes != null ? scopes : Collections.emptyList());
		// "openid" is placed first when missing, e.g. [email] becomes [openid, email]. Duplicates
		// sent by the form are kept as they are.
		if (! scopeList.contains("openid")) {
			scopeList.add(0, "openid");
		}

		Map<String,Object> body = new HashMap<>(2);
		body.put("scope", scopeList);
		// When no claim boxes are submitted the server receives an empty list rather than null.
		body.put("claims", claims != null ? claims : Collections.emptyList());

		logger.debug("Submitting subject authentication (sid={}) to Connect2id server: {}", authSessionId, body);

		Map<String,Object> authzResponse = authService.updateAuthRequest(authSessionId, body);

		// The server's reply decides what happens next: another prompt, a redirect or form post to
		// the client, or an error.
		return dispatcher.dispatch(authzResponse, request, response, model);
	}

	@PostMapping("/consent/deny")
	public String denyAuthorization(HttpServletRequest request,
					HttpServletResponse response,
					Model model,
					@RequestParam String authSessionId) throws IOException {

		logger.debug("Authorization denied, submitting request to Connect2id server...");

		Map<String,Object> authzResponse = authService.cancelAuthRequest(authSessionId);

		return dispatcher.dispatch(authzResponse, request, response, model);
	}

	@PostMapping("/consent/logout")
	public String logoutSubject(HttpServletRequest request,
				    HttpServletResponse response,
				    Model model) throws IOException {

		logger.debug("Submitting subject logout request to Connect2id server.");

		// The subject session id is read from the Connect2id session cookie before it is removed
		// below.
		String sessionId = sessionCookieManager.getCurrentSessionId(request, authService.getConfig().getCookieName());

		authService.logoutSessionConfirm(sessionId, false);

		// The cookie is removed only after the server-side logout call returns.
		sessionCookieManager.removeSession(request, response, authService.getConfig().getCookieName(), sessionId);

		// Render anonymous authentication prompt
		String queryString = (String)request.getSession().getAttribute("c2idQueryString");
		// Starts a fresh authorisation request from the saved query string, so the dispatcher
		// shows an anonymous login prompt. The query string is null if none was saved.
		Map<String,Object> authzResponse = authService.initAuthRequest(queryString, null);

		return dispatcher.dispatch(authzResponse, request, response, model);
	}

	private Map<String,Object> getAuthzResponse(final HttpServletRequest request) {

		return (Map<String,Object>)request.getSession().getAttribute("c2idAuthzResponse");
	}

	private void addConsentModel(final Model model,
				     final Map<String,Object> authzResponse) {

		// The sub-session may be absent; mergeSessionAttributes then returns null.
		Map<String,Object> subSession = nestedMap(authzResponse, "sub_session");
		model.addAttribute("authenticatedUser", mergeSessionAttributes(subSession));

		Map<String,Object> client = nestedMap(authzResponse, "client");
		// Without a client object, clientName and clientId are left out of the model.
		if (client != null) {
			model.addAttribute("clientName", client.get("name"));
			model.addAttribute("clientId", client.get("client_id"));
		}

		// Each list is empty when its path is missing, so the template always receives a list.
		model.addAttribute("newScopes", ordered(nestedList(authzResponse, "scope", "new"), SCOPE_ORDER));
		model.addAttribute("consentedScopes", ordered(nestedList(authzResponse, "scope", "consented"), SCOPE_ORDER));
		model.addAttribute("newEssentialClaims", ordered(nestedList(authzResponse, "claims", "new", "essential"), CLAIM_ORDER));
		model.addAttribute("newVoluntaryClaims", ordered(nestedList(authzResponse, "claims", "new", "voluntary"), CLAIM_ORDER));
		model.addAttribute("consentedEssentialClaims", ordered(nestedList(authzResponse, "claims", "consented", "essential"), CLAIM_ORDER));
		model.addAttribute("consentedVoluntaryClaims", ordered(nestedList(authzResponse, "claims", "consented", "voluntary"), CLAIM_ORDER));
	}

	/**
	 * Copies "data" first, then "claims", so a claim overrides a data entry with the same key.
	 * Returns null when neither is a non-empty map.
	 */
	private Map<String,Object> mergeSessionAttributes(final Map<String,Object> subSession) {

		if (subSession == null) {
			return null;
		}
		Map<String,Object> user = new HashMap<>();
		if (subSession.get("data") instanceof Map<?,?>) {
			user.putAll((Map<String,Object>)subSession.get("data"));
		}
		if (subSession.get("claims") instanceof Map<?,?>) {
			user.putAll((Map<String,Object>)subSession.get("claims"));
		}
		return user.isEmpty() ? null : user;
	}

	@SuppressWarnings("unchecked")
	private Map<String,Object> nestedMap(final Map<String,Object> source, final String... path) {

		Map<String,Object> current = source;
		for (String key : path) {
			if (current == null) {
				return null;
			}
			current = (Map<String,Object>)current.get(key);
		}
		return current;
	}

	@SuppressWarnings("unchecked")
	private List<String> nestedList(final Map<String,Object> source, final String... path) {

		// Every key except the last locates the parent map. For example, ("claims", "new",
		// "essential") finds claims.new and then reads "essential"; a one-key path reads directly
		// from the source.
		Map<String,Object> parent = nestedMap(source, path.length > 1 ? Arrays.copyOf(path, path.length - 1) : new String[0]);
		if (parent == null) {
			return Collections.emptyList();
		}
		Object value = parent.get(path[path.length - 1]);
		// A non-list value gives an empty list; the element types are not checked.
		return value instanceof List<?> ? (List<String>)value : Collections.emptyList();
	}

	private List<String> ordered(final List<String> values,
				     final List<String> priority) {

		return values.stream()
			.sorted(Comparator.<String>comparingInt(value -> {
				int index = priority.indexOf(value);
				return index >= 0 ? index : priority.size();
			}).thenComparing(String::compareTo))
			.toList();
	}
}
