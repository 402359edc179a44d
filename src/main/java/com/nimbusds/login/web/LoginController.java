package com.nimbusds.login.web;

import com.nimbusds.login.auth.AuthenticationException;
import com.nimbusds.login.auth.InvalidCredentialsException;
import com.nimbusds.login.config.ApplicationProperties;
import com.nimbusds.login.domain.User;
import com.nimbusds.login.rest.utils.SessionCookieManager;
import com.nimbusds.login.service.C2idAuthService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.LocaleResolver;

/**
 * Controller related to authentication.
 */
@Controller
public class LoginController {


	/**
	 * The logger.
	 */
	private final Logger logger = LoggerFactory.getLogger(LoginController.class);


	/**
	 * The auth service.
	 */
	private final C2idAuthService authService;


	/**
	 * The auth response dispatcher.
	 */
	private final AuthzResponseDispatcher dispatcher;


	/**
	 * The locale resolver.
	 */
	private final LocaleResolver localeResolver;


	/**
	 * The session cookie manager.
	 */
	private final SessionCookieManager sessionCookieManager;


	/**
	 * The login configuration.
	 */
	private final ApplicationProperties config;


	/**
	 * Creates a new controller for authentication.
	 *
	 * @param authService         The auth service.
	 * @param dispatcher          The auth response dispatcher.
	 * @param localeResolver      The locale resolver.
	 * @param sessionCookieManager The session cookie manager.
	 * @param config              The login configuration.
	 */
	public LoginController(final C2idAuthService authService,
			       final AuthzResponseDispatcher dispatcher,
			       final LocaleResolver localeResolver,
			       final SessionCookieManager sessionCookieManager,
			       final ApplicationProperties config) {

		this.authService = authService;
		this.dispatcher = dispatcher;
		this.localeResolver = localeResolver;
		this.sessionCookieManager = sessionCookieManager;
		this.config = config;
	}


	/**
	 * Shows the login page.
	 *
	 * @param request   The HTTP request.
	 * @param response  The HTTP response.
	 * @param model     The MVC model.
	 *
	 * @return The login page.
	 */
	@GetMapping("/login")
	public String login(final HttpServletRequest request,
			    final HttpServletResponse response,
			    final Model model) {

		Map<String, Object> authPrompt = Utils.authPrompt(request);
		// Applied before rendering so the page uses the first usable locale the client requested.
		applyRequestedLocale(authPrompt, request, response);
		model.addAttribute("actionUrl", Utils.currentUrl(request));
		model.addAttribute("cancelUrl", Utils.cancelUrl(request));
		model.addAttribute("authSessionId", request.getParameter("authSessionId"));
		model.addAttribute("authenticationError", false);
		model.addAttribute("isDemo", config.isDemoMode());
		// Set by newAccount(), cleared on successful login, cancel and each new client request.
		boolean newAccountMode = Boolean.TRUE.equals(request.getSession().getAttribute("newAccountLogin"));
		Utils.populatePrompt(model, authPrompt, newAccountMode);

		// Offer the available accounts unless the new-account path was chosen.
		if (authPrompt != null && ! newAccountMode) {
			List<Map<String, Object>> accounts = availableAccounts(request, response);
			model.addAttribute("availableAccounts", accounts);
			// Flags an error only when select_account was requested and no slot yielded a profile.
			model.addAttribute("accountSelectionError", Utils.booleanValue(authPrompt.get("select_account")) && accounts.isEmpty());
		}

		return "login";
	}


	/**
	 * Selects one of the server sessions offered by a select-account
	 * prompt and starts a new authorisation request for that subject.
	 */
	@PostMapping("/login/select")
	public String selectAccount(final HttpServletRequest request,
				    final HttpServletResponse response,
				    final Model model,
				    @RequestParam
				    final String authSessionId,
				    @RequestParam
				    final String slot)
		throws IOException {

		Map<String, Object> prompt = Utils.authPrompt(request);
		logger.debug("Selecting account slot '{}' for authorization session {}", slot, authSessionId);

		// Rejects posts made outside an active select-account prompt.
		if (prompt == null || ! Utils.booleanValue(prompt.get("select_account"))) {
			logger.warn("Account selection rejected because the select-account prompt is missing or inactive");
			return Utils.selectionError(request, model, authSessionId);
		}

		// The slot is a key into the cookie's session map; an unknown slot gives null and is
		// rejected below.
		String sessionId = sessionCookieManager.getSessions(request, authService.getConfig().getCookieName()).get(slot);

		if (StringUtils.isBlank(sessionId)) {
			logger.warn("Account selection rejected because slot '{}' is not present", slot);
			return Utils.selectionError(request, model, authSessionId);
		}

		try {
			// Verify the selected session with the Connect2id server.
			authService.verifySubject(sessionId);
		} catch (IOException e) {
			// The selected session may no longer exist on the server.
			logger.warn("Selected account session '{}' is no longer available: {}", slot, e.getMessage());
			// The unreachable session is dropped from the cookie so it is not offered again.
			sessionCookieManager.removeSession(request, response, authService.getConfig().getCookieName(), sessionId);
			return Utils.selectionError(request, model, authSessionId);
		}

		// Drop the select-account prompt and restart the request with the
		// selected session.
		String query = Utils.removeSelectAccountPrompt((String)request.getSession().getAttribute("c2idQueryString"));
		// Stored without the prompt so later restarts of this request don't ask to select an
		// account again.
		request.getSession().setAttribute("c2idQueryString", query);
		// Set to false rather than removed; readers compare with Boolean.TRUE, so both mean the
		// normal path.
		request.getSession().setAttribute("newAccountLogin", false);

		try {
			// A failed cancel is only logged; the restart proceeds regardless.
			authService.cancelAuthRequest(authSessionId);
		} catch (IOException e) {
			logger.debug("The previous authorization session could not be cancelled: {}", e.getMessage());
		}

		// The cookie switch happens before the restart and is not undone if the restart fails
		// below.
		sessionCookieManager.activateSession(request, response, authService.getConfig().getCookieName(), sessionId);

		Map<String, Object> authzResponse;
		try {
			authzResponse = authService.initAuthRequest(query, sessionId);
		} catch (IOException e) {
			logger.error("Could not restart authorization for selected session {}: {}", slot, e.getMessage());
			return Utils.selectionError(request, model, authSessionId);
		}

		logger.debug("Authorization restart for slot '{}' returned type '{}'", slot, authzResponse != null ? authzResponse.get("type") : null);
		// Removed only after a successful restart; on failure the prompt stays so the selection
		// page can render again.
		request.getSession().removeAttribute("c2idAuthPrompt");

		return dispatcher.dispatch(authzResponse, request, response, model);
	}


	/**
	 * Selects the explicit new-account path from a server-native
	 * select-account prompt. The server session is ignored for this
	 * authorisation request.
	 */
	@PostMapping("/login/new-account")
	public String newAccount(final HttpServletRequest request,
				 final HttpServletResponse response,
				 final Model model,
				 @RequestParam
				 final String authSessionId)
		throws IOException {

		Map<String, Object> prompt = Utils.authPrompt(request);

		if (prompt == null || ! Utils.booleanValue(prompt.get("select_account"))) {
			return Utils.selectionError(request, model, authSessionId);
		}

		String query = Utils.removeSelectAccountPrompt((String)request.getSession().getAttribute("c2idQueryString"));
		request.getSession().setAttribute("c2idQueryString", query);
		// Makes login() skip the account list for the rest of this authorisation request.
		request.getSession().setAttribute("newAccountLogin", true);

		try {
			authService.cancelAuthRequest(authSessionId);
		} catch (IOException e) {
			logger.debug("The previous authorization session could not be cancelled: {}", e.getMessage());
		}

		request.getSession().removeAttribute("c2idAuthPrompt");

		// No session ID is passed, so the existing server session is ignored; an IOException here
		// propagates, unlike in selectAccount().
		Map<String, Object> authzResponse = authService.initAuthRequest(query, null);
		return dispatcher.dispatch(authzResponse, request, response, model);
	}


	/**
	 * Authenticates the end-user.
	 *
	 * @param request   The HTTP request.
	 * @param response  The HTTP response.
	 * @param model     The MVC model.
	 * @param username  The username.
	 * @param password  The current password, {@code null} if not
	 *                  submitted.
	 *
	 * @return The appropriate view.
	 *
	 * @throws IOException If the HTTP redirect couldn't be sent.
	 */
	@PostMapping("/login")
	public String loginSubmit(final HttpServletRequest request,
				  final HttpServletResponse response,
				  final Model model,
				  @RequestParam(required = false)
			     final String username,
			     @RequestParam(required = false)
			     final String password,
			     @RequestParam(required = false)
			     final String authSessionId)
		throws IOException {

		// Without an auth session there is nothing to authenticate against, so an error page is
		// shown instead of the form.
		if (StringUtils.isBlank(authSessionId)) {
			return "redirect:/err/" + ErrorMessages.encode("The authorisation session identifier is missing.");
		}

		User user = new User();
		user.setUsername(username);
		user.setPassword(password);

		// Blank credentials are rejected without calling the server.
		if (StringUtils.isBlank(username) || StringUtils.isBlank(password)) {
			return loginError(model, request, user);
		}

		String requiredSubject = Utils.requiredSubject(request);

		// The match is exact and case-sensitive.
		if (StringUtils.isNotBlank(requiredSubject) && ! requiredSubject.equals(username)) {
			// The submitted username must match the requested subject.
			logger.info("Rejected authentication for a subject that does not match the requested subject");
			return loginError(model, request, user);
		}

		logger.debug("Making 'user.authGet' request to the LdapAuth service for user '{}'", user.getUsername());

		try {
			Map<String, Object> authzResponse = authService.authenticateSubject(user, authSessionId);
			// Cleared only on success; a failed attempt still needs the prompt and flag to render
			// the login page again.
			request.getSession().removeAttribute("c2idAuthPrompt");
			request.getSession().removeAttribute("newAccountLogin");
			return dispatcher.dispatch(authzResponse, request, response, model);

		} catch (AuthenticationException e) {

			logger.info("Authentication failed for user '{}': {}", user.getUsername(), e.getMessage());
			return loginError(model, request, user);

		} catch (InvalidCredentialsException e) {

			logger.info("Invalid credentials for user '{}': {}", user.getUsername(), e.getMessage());
			return loginError(model, request, user);
		}
	}


	/**
	 * Cancels an authentication request.
	 *
	 * @param request        The HTTP request.
	 * @param response       The HTTP response.
	 * @param model          The MVC model.
	 * @param authSessionId  The authorisation session identifier. If
	 *                       there is no authorisation session in
	 *                       progress it can be {@code null}.
	 *
	 * @return The appropriate view.
	 */
	@GetMapping("/login/cancel")
	public String cancel(final HttpServletRequest request,
			     final HttpServletResponse response,
			     final Model model,
			     @RequestParam(name = "authSessionId", required = false)
			     final String authSessionId) {

		// Cancelling proceeds only when the ID matches the prompt's "sid"; with no prompt or no
		// "sid", any value, including none, is accepted.
		Object prompt = request.getSession().getAttribute("c2idAuthPrompt");

		if (prompt instanceof Map<?,?> authPrompt && authPrompt.get("sid") != null) {
			String promptSessionId = String.valueOf(authPrompt.get("sid"));

			if (! promptSessionId.equals(authSessionId)) {
				return "redirect:/";
			}
		}

		// Local state is cleared before the blank check, so a cancel without an ID still resets
		// the page state.
		request.getSession().removeAttribute("c2idAuthPrompt");
		request.getSession().removeAttribute("newAccountLogin");

		if (StringUtils.isBlank(authSessionId)) {
			return "redirect:/";
		}

		try {
			Map<String, Object> authzResponse = authService.cancelAuthRequest(authSessionId);

			return dispatcher.dispatch(authzResponse, request, response, model);

		} catch (IOException e) {

			logger.error("Failed to cancel the authentication request: {}", e.getMessage());

			return "redirect:/";
		}
	}


	/**
	 * Returns a login page that shows an authentication error.
	 *
	 * @param model    The MVC model.
	 * @param request  Used to get the original Authorisation request.
	 * @param user     The user attempted to authenticate.
	 *
	 * @return The login page.
	 */
	private String loginError(final Model model, final HttpServletRequest request, final User user) {

		model.addAttribute("authenticationError", true);
		model.addAttribute("username", user.getUsername());
		model.addAttribute("actionUrl", Utils.currentUrl(request));
		model.addAttribute("cancelUrl", Utils.cancelUrl(request));
		// Taken from the submitted form, which carries the auth session ID as a parameter.
		model.addAttribute("authSessionId", request.getParameter("authSessionId"));
		model.addAttribute("isDemo", config.isDemoMode());

		Utils.populatePrompt(model, Utils.authPrompt(request), Boolean.TRUE.equals(request.getSession().getAttribute("newAccountLogin")));

		return "login";
	}


	/**
	 * Retrieves currently authenticated session profiles from the
	 * Connect2id Server for local presentation.
	 */
	private List<Map<String, Object>> availableAccounts(final HttpServletRequest request,
							    final HttpServletResponse response) {
		List<Map<String, Object>> accounts = new ArrayList<>();
		String currentSessionId = sessionCookieManager.getCurrentSessionId(request, authService.getConfig().getCookieName());
		Map<String, String> sessionCookies = sessionCookieManager.getSessions(request, authService.getConfig().getCookieName());
		logger.debug("Account selection found session slots: {}", sessionCookies.keySet());

		for (Map.Entry<String,String> entry : sessionCookies.entrySet()) {

			try {
				Map<String, Object> session = authService.verifySubject(entry.getValue());

				// An error response skips just this slot; the remaining slots are still checked.
				if (session.containsKey("error") || session.containsKey("error_description")) {
					logger.warn("Session lookup for slot '{}' returned an API error: {}", entry.getKey(), session);
					continue;
				}

				// Some demo OPs put any extra properties in a "data" object,
				// while typical subject properties are returned as "claims".
				Map<String, Object> profile = new HashMap<>();
				// "claims" entries are added after "data", so they win on duplicate keys.
				if (session.get("data") instanceof Map) {
					profile.putAll((Map)session.get("data"));
				}
				if (session.get("claims") instanceof Map) {
					profile.putAll((Map)session.get("claims"));
				}
				// Falls back to the subject as a display name only when neither "data" nor
				// "claims" gave anything.
				if (profile.isEmpty() && session.get("sub") != null) {
					profile.put("name", session.get("sub"));
				}
				if (profile.isEmpty()) {
					logger.warn("Session lookup for slot '{}' returned no profile data", entry.getKey());
					continue;
				}
				profile.put("slot", entry.getKey());
				// Marks the slot whose session ID matches the currently active cookie session.
				profile.put("current", entry.getValue().equals(currentSessionId));
				accounts.add(profile);

			} catch (IOException e) {
				logger.warn("Unable to retrieve account session {}: {}", entry.getKey(), e.getMessage());
				// Only a message containing "HTTP 404" removes the slot from the cookie; other IO
				// failures keep it for a later attempt.
				if (e.getMessage() != null && e.getMessage().contains("HTTP 404")) {
					sessionCookieManager.removeSession(request, response, authService.getConfig().getCookieName(), entry.getValue());
				}
			}
		}

		return accounts;
	}


	/**
	 * Applies the first usable locale requested with {@code ui_locales}
	 * to the login page.
	 */
	private void applyRequestedLocale(final Map<String, Object> prompt,
					  final HttpServletRequest request,
					  final HttpServletResponse response) {
		// Only a List value is used; any other form of ui_locales leaves the locale unchanged.
		if (prompt == null || ! (prompt.get("ui_locales") instanceof List)) {
			return;
		}

		for (Object value : (List)prompt.get("ui_locales")) {
			if (value == null) {
				continue;
			}
			Locale locale = Locale.forLanguageTag(value.toString());
			// Tags that parse to no language are skipped and the first usable one wins, e.g.
			// ["und", "de-AT"] sets de_AT.
			if (! locale.getLanguage().isEmpty()) {
				localeResolver.setLocale(request, response, locale);
				return;
			}
		}
	}
}
