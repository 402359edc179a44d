/*
 * Handles logout requests by passing them to the authentication service and turning the map it
 * returns into a view name plus model attributes. The GET and POST /logout routes and the
 * /logout/local route all go through startLogout, which reads the session ID from the configured
 * cookie and, except for provider-initiated logout, forwards the request parameters. The
 * /logout/confirm route instead sends the confirmation sid and flag. Every response map goes
 * through renderResponse, which picks the "logout", "logoutEnd" or "logoutError" view from its
 * "type" entry, and any IOException from the service is logged and shown on "logoutError".
 */
package com.nimbusds.login.web;

import com.nimbusds.login.rest.utils.SessionCookieManager;
import com.nimbusds.login.service.C2idAuthService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Starts client- and provider-initiated logout and renders the logout
 * confirmation, logout end (with front-channel logout URLs) and logout
 * failure states.
 */
@Controller
public class LogoutController {
	
	
	/**
	 * The logger.
	 */
	private final Logger logger = LoggerFactory.getLogger(LogoutController.class);
	
	
	/**
	 * The authentication service.
	 */
	private final C2idAuthService authService;
	
	
	/**
	 * The web service session and cookie manager.
	 */
	private final SessionCookieManager sessionCookieManager;


	/**
	 * Injects the authentication service and the web service session and
	 * cookie manager.
	 */
	public LogoutController(final C2idAuthService authService, 
				final SessionCookieManager sessionCookieManager) {
		this.authService = authService;
		this.sessionCookieManager = sessionCookieManager;
	}


	@GetMapping("/logout")
	public String logout(final HttpServletRequest request, 
			     final HttpServletResponse response,
			     final Model model) {
		// For GET the raw query string is forwarded unchanged (see requestParameters).
		return startLogout(request, response, model, false);
	}


	@PostMapping("/logout")
	public String logoutPost(final HttpServletRequest request,
				 final HttpServletResponse response,
				 final Model model) {
		// For POST the request parameters are re-encoded into a query string before forwarding.
		return startLogout(request, response, model, false);
	}


	@PostMapping("/logout/local")
	public String providerLogout(final HttpServletRequest request,
				     final HttpServletResponse response,
				     final Model model) {
		// Provider-initiated logout forwards no request parameters and tells the service the
		// initiator is "OP".
		return startLogout(request, response, model, true);
	}


	/**
	 * Both request parameters are required by default, so Spring rejects a post lacking either one
	 * before this method runs.
	 */
	@PostMapping("/logout/confirm")
	public String confirmLogout(final HttpServletRequest request,
				    final HttpServletResponse response,
				    final Model model,
				    @RequestParam final String logoutSid,
				    @RequestParam final boolean opLogout) {
		try {
			Map<String, Object> logoutResponse = 
				authService.logoutSessionConfirm(logoutSid, opLogout);

			// The confirmation response is rendered by the same rules as the first one, so it can
			// again end in any of the three views.
			return renderResponse(request, logoutResponse, response, model);

		} catch (IOException e) {
			logger.error("Logout confirmation failed: {}", e.getMessage());
			model.addAttribute("errorMessage", e.getMessage());
			return "logoutError";
		}
	}


	private String startLogout(final HttpServletRequest request,
				   final HttpServletResponse response,
				   final Model model,
				   final boolean providerInitiated) {
		String sessionId = sessionCookieManager.getCurrentSessionId(request, authService.getConfig().getCookieName());
		// A null query is sent for provider-initiated logout, so any parameters posted to
		// /logout/local are ignored.
		String query = providerInitiated ? null : requestParameters(request);
		try {
			Map<String, Object> logoutResponse =
				authService.logoutSession(query, sessionId, providerInitiated ? "OP" : null);

			return renderResponse(request, logoutResponse, response, model);
		} catch (IOException e) {
			logger.error("Logout request failed: {}", e.getMessage());
			model.addAttribute("errorMessage", e.getMessage());
			return "logoutError";
		}
	}


	private String renderResponse(final HttpServletRequest request,
				      final Map<String, Object> logoutResponse,
				      final HttpServletResponse response,
				      final Model model) {
		// A null map from the service becomes an error view instead of being dereferenced below.
		if (logoutResponse == null) {
			model.addAttribute("errorMessage", "The logout server returned no response.");
			return "logoutError";
		}

		// String.valueOf turns a missing type into "null", which matches no branch, so such a map
		// falls through to the error checks.
		String type = String.valueOf(logoutResponse.get("type"));
		if ("confirm".equals(type)) {
			model.addAttribute("logoutSid", logoutResponse.get("sid"));
			model.addAttribute("authenticatedUser", sessionData(logoutResponse));
			Map<String, Object> client = nestedMap(logoutResponse, "client");
			model.addAttribute("clientName", client != null ? client.get("name") : null);
			// Either key may carry the flag; the first one holding an actual Boolean wins,
			// otherwise false.
			model.addAttribute("idTokenHintPresent",
				booleanValue(logoutResponse, "id_token_hint_present", "id_token_hint_presented"));
			return "logout";
		}

		if ("end".equals(type)) {
			// Only Boolean TRUE counts, so a string "true" or a missing key leaves sessionClosed
			// false and the cookie in place.
			boolean sessionClosed = Boolean.TRUE.equals(logoutResponse.get("sub_session_closed"));
			// The local session cookie is removed only when the service reports the subject
			// session closed; the null check skips removal when no servlet response is given.
			if (sessionClosed && response != null) {
				String sessionId = sessionCookieManager.getCurrentSessionId(
					request, authService.getConfig().getCookieName());
				sessionCookieManager.removeSession(
					request, response, authService.getConfig().getCookieName(), sessionId);
			}
			model.addAttribute("sessionClosed", sessionClosed);
			String redirectUrl = (String) logoutResponse.get("post_logout_redirect_uri");
			// A blank or missing redirect URI falls back to the configured default; trimToNull
			// then turns a blank default into null so the view gets no URL rather than an empty
			// one.
			if (StringUtils.isBlank(redirectUrl)) {
				redirectUrl = authService.getConfig().getLogout().getDefaultPostLogoutRedirectUri();
			}
			model.addAttribute("redirectUrl", StringUtils.trimToNull(redirectUrl));
			model.addAttribute("frontChannelLogoutUrls", frontChannelLogoutUrls(logoutResponse));
			return "logoutEnd";
		}

		// Reached for type "error" or for any other type whose map still has an "error" key; the
		// description, when present, becomes the shown message.
		if ("error".equals(type) || logoutResponse.containsKey("error")) {
			Object errorDescription = logoutResponse.get("error_description");
			model.addAttribute("errorMessage", errorDescription != null
				? errorDescription : "The logout request could not be processed.");
			return "logoutError";
		}

		// Any other type, including a missing one, without an error key ends here.
		model.addAttribute("errorMessage", "Unexpected logout response.");
		return "logoutError";
	}


	/**
	 * GET returns the query string as is, which is null when there is none. Other methods rebuild
	 * one from getParameterMap, giving each value of a repeated name its own pair. Example: a=1
	 * and a=2 with b="x y" yields "a=1&a=2&b=x+y" (pair order follows the map), and no parameters
	 * yields null.
	 */
	private String requestParameters(final HttpServletRequest request) {
		if ("GET".equalsIgnoreCase(request.getMethod())) {
			return request.getQueryString();
		}
		List<String> parameters = new ArrayList<>();
		request.getParameterMap().forEach((name, values) -> {
			for (String value : values) {
				parameters.add(URLEncoder.encode(name, StandardCharsets.UTF_8)
					+ "=" + URLEncoder.encode(value, StandardCharsets.UTF_8));
			}
		});
		return parameters.isEmpty() ? null : String.join("&", parameters);
	}


	/**
	 * Walks the key path from source and returns null as soon as a level is missing or not a Map;
	 * with no keys it returns source itself. Example: path "client" on {client:{name:"A"}} gives
	 * {name:"A"}.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> nestedMap(final Map<String, Object> source, final String... path) {
		Map<String, Object> current = source;
		for (String key : path) {
			if (current == null || !(current.get(key) instanceof Map)) {
				return null;
			}
			current = (Map<String, Object>) current.get(key);
		}
		return current;
	}


	/**
	 * Merges sub_session.data and then sub_session.claims into a new map, so on a shared key the
	 * claims value wins. Returns null when there is no sub_session map or both parts are absent or
	 * empty.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> sessionData(final Map<String, Object> logoutResponse) {
		Map<String, Object> session = nestedMap(logoutResponse, "sub_session");
		if (session == null) {
			return null;
		}
		Map<String, Object> user = new HashMap<>();
		if (session.get("data") instanceof Map) {
			user.putAll((Map<String, Object>) session.get("data"));
		}
		if (session.get("claims") instanceof Map) {
			user.putAll((Map<String, Object>) session.get("claims"));
		}
		return user.isEmpty() ? null : user;
	}


	/**
	 * Keeps each non-null entry whose string form is not blank, in list order; a missing or
	 * non-list value gives an empty list, so the view always receives a list.
	 */
	@SuppressWarnings("unchecked")
	private List<String> frontChannelLogoutUrls(final Map<String, Object> logoutResponse) {
		Object values = logoutResponse.get("frontchannel_logout_uris");
		if (!(values instanceof List)) {
			return Collections.emptyList();
		}
		List<String> urls = new ArrayList<>();
		for (Object value : (List<Object>) values) {
			if (value != null && StringUtils.isNotBlank(value.toString())) {
				urls.add(value.toString());
			}
		}
		return urls;
	}


	/**
	 * Returns the value of the first key that holds an actual Boolean; strings such as "true" are
	 * skipped, and false is returned when no key matches.
	 */
	private boolean booleanValue(final Map<String, Object> values, final String... keys) {
		for (String key : keys) {
			Object value = values.get(key);
			if (value instanceof Boolean) {
				return (boolean) value;
			}
		}
		return false;
	}
}
