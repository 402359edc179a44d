package com.nimbusds.login.web;

import com.nimbusds.login.rest.utils.SessionCookieManager;
import com.nimbusds.login.service.C2idAuthService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;

/**
 * Controller related to the home page.
 */
@Controller
public class HomeController {


	/**
	 * The logger.
	 */
	private final Logger logger = LoggerFactory.getLogger(HomeController.class);


	/**
	 * The auth service.
	 */
	private final C2idAuthService authService;


	/**
	 * The auth response dispatcher.
	 */
	private final AuthzResponseDispatcher dispatcher;


	/**
	 * The session cookie manager.
	 */
	private final SessionCookieManager sessionCookieManager;


	/**
	 * Creates a new controller for the home page.
	 *
	 * @param authService           The auth service.
	 * @param dispatcher            The auth response dispatcher.
	 * @param sessionCookieManager  The session cookie manager.
	 */
	public HomeController(final C2idAuthService authService,
			      final AuthzResponseDispatcher dispatcher,
			      final SessionCookieManager sessionCookieManager) {

		this.authService = authService;
		this.dispatcher = dispatcher;
		this.sessionCookieManager = sessionCookieManager;
	}


	/**
	 * Initiates an authorization request or shows the home page.
	 *
	 * @param request   The HTTP request.
	 * @param response  The HTTP response.
	 * @param model     The MVC model cannot be null.
	 *
	 * @return The appropriate view (e.g. if an authorization request is
	 *         initiated, this will be the login page or the access
	 *         consent page), or the home page.
	 *
	 * @throws IOException If the HTTP redirect couldn't be sent.
	 */
	@GetMapping("/")
	public String home(final HttpServletRequest request,
			   final HttpServletResponse response,
			   final Model model)
		throws IOException {

		// Kept whole so it can be sent to the server now and replayed later by the login
		// controller.
		String queryString = request.getQueryString();

		// Only a non-blank client_id marks an authorization request; any other visit renders the
		// home page.
		if (StringUtils.isNotBlank(request.getParameter("client_id"))) {
			// Incoming authentication request from an app
			// The query string is saved as a session attribute
			request.getSession().setAttribute("c2idQueryString", queryString);
			// Clears a new-account choice from an earlier request so it doesn't carry into this
			// one.
			request.getSession().removeAttribute("newAccountLogin");

			String sessionId = sessionCookieManager.getCurrentSessionId(request, authService.getConfig().getCookieName());
			logger.debug("Initial authorization request to Connect2id server: sid={}, qs={}", sessionId, queryString);

			Map<String, Object> authzResponse = authService.initAuthRequest(queryString, sessionId);

			return dispatcher.dispatch(authzResponse, request, response, model);

		} else {
			// Home page
			model.addAttribute("authenticatedUser", getAuthenticatedUser(request));
			return "home";
		}
	}


	/**
	 * Retrieves information about the authenticated user.
	 *
	 * @param request  The HTTP request.
	 *
	 * @return The authenticated user, {@code null} if no current
	 *         authenticated user could be retrieved.
	 */
	private Map<String, Object> getAuthenticatedUser(final HttpServletRequest request) {

		// An IOException while verifying yields null, so the home page renders without a user
		// instead of failing.
		try {
			String sessionId = sessionCookieManager.getCurrentSessionId(request, authService.getConfig().getCookieName());
			logger.debug("Submitting SID for verification (sid={}) to Connect2id server: {}", sessionId, authService.getConfig().getEndpoint());

			Map<String, Object> session = authService.verifySubject(sessionId);

			if (session == null) {
				return null;
			}

			// The map where the session profile items will be collected
			Map<String, Object> user = new HashMap<>();

			// Some demo OPs put any extra properties in a "data" object
			if (session.get("data") instanceof Map) {
				// Entries from "data" go in first, so a "claims" entry with the same key
				// overwrites them.
				user.putAll((Map)session.get("data"));
			}

			// Typically the subject properties are here
			if (session.get("claims") instanceof Map) {
				user.putAll((Map)session.get("claims"));
			}

			// An empty profile is reported as null, the same as having no session.
			return user.isEmpty() ? null : user;

		} catch (IOException e) {

			logger.error("Failed to verify subject session: {}", e.getMessage());

			return null;
		}
	}
}
