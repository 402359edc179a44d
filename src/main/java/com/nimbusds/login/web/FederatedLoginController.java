package com.nimbusds.login.web;

import com.nimbusds.login.auth.AuthenticationException;
import com.nimbusds.login.service.C2idAuthService;
import com.nimbusds.login.spi.FederatedSubjectResolver;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.security.oauth2.client.authentication.OAuth2AuthenticationToken;
import org.springframework.security.oauth2.client.registration.ClientRegistrationRepository;
import org.springframework.security.oauth2.core.user.OAuth2User;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Controller related to federated (social) authentication.
 */
@Controller
public class FederatedLoginController {

	
	/**
	 * The logger.
	 */
	private final Logger log = LoggerFactory.getLogger(FederatedLoginController.class);
	
	
	/**
	 * The auth session ID session attribute.
	 */
	static final String AUTH_SESSION_ATTRIBUTE = "federatedAuthSessionId";
	
	
	/**
	 * The provider session attribute.
	 */
	private static final String PROVIDER_ATTRIBUTE = "federatedProvider";
	
	
	/**
	 * The auth service.
	 */
	private final C2idAuthService authService;
	
	
	/**
	 * The auth response dispatcher.
	 */
	private final AuthzResponseDispatcher dispatcher;
	
	
	/**
	 * The registered federated providers.
	 */
	private final ObjectProvider<ClientRegistrationRepository> clientRegistrations;
	
	
	/**
	 * The resolver of C2id-managed subjects for authenticated user data.
	 */
	private final FederatedSubjectResolver subjectResolver;


	/**
	 * Creates a new controller for federated authentication.
	 *
	 * @param authService         The auth service.
	 * @param dispatcher          The auth response dispatcher.
	 * @param clientRegistrations The registered federated providers.
	 * @param subjectResolver     The resolver of C2id-managed subjects.
	 */
	public FederatedLoginController(final C2idAuthService authService,
					final AuthzResponseDispatcher dispatcher,
					final ObjectProvider<ClientRegistrationRepository> clientRegistrations,
					final FederatedSubjectResolver subjectResolver) {
		
		this.authService = authService;
		this.dispatcher = dispatcher;
		this.clientRegistrations = clientRegistrations;
		this.subjectResolver = subjectResolver;
	}


	/**
	 * Starts a federated authentication and remembers the corresponding authorisation session. 
	 *
	 * @param registrationId  The OAuth 2.0 / OIDC provider.
	 * @param authSessionId   The authorisation session ID.
	 * @param session         Ties the federated callback to the same browser session.
	 *
	 * @return A redirect to the chosen provider's authorisation, or to the
	 *         home page if the request can't be started.
	 */
	@GetMapping("/login/federated/{registrationId}")
	public String start(@PathVariable
			    final String registrationId,
			    @RequestParam
			    final String authSessionId,
			    final HttpSession session) {

		// Null when no ClientRegistrationRepository bean exists, which is handled below by
		// redirecting home.
		ClientRegistrationRepository repository = clientRegistrations.getIfAvailable();
		
		// Null unless the requested ID is non-blank and, when the HTTP session holds a prompt with
		// a "sid", equal to it.
		String pendingSessionId = pendingSessionId(session, authSessionId);
		
		// Any failed check redirects home before the session attributes are written, so an earlier
		// pending flow stays as it was.
		if (StringUtils.isBlank(pendingSessionId) ||
		    repository == null ||
		    repository.findByRegistrationId(registrationId) == null) {

			return "redirect:/";
		}
		
		// Both values are consumed by complete(); the stored provider lets the callback reject a
		// token issued for a different registration than the one started here.
		session.setAttribute(AUTH_SESSION_ATTRIBUTE, pendingSessionId);
		session.setAttribute(PROVIDER_ATTRIBUTE, registrationId);
		
		// Hands over to Spring Security's default OAuth 2.0 authorization request endpoint for
		// this registration.
		return "redirect:/oauth2/authorization/" + registrationId;
	}
	
	
	/**
	 * Completes a federated authentication. 
	 *
	 * @param request         The HTTP request.
	 * @param response        The HTTP response.
	 * @param model           The MVC model.
	 * @param session         The HTTP session.
	 * @param authentication  The Spring Security authentication.
	 * @param user            The authenticated OAuth 2.0 / OIDC user.
	 *
	 * @return The appropriate view to render, or a redirect.
	 */
	@GetMapping("/login/federated/complete")
	public String complete(final HttpServletRequest request,
			       final HttpServletResponse response,
			       final Model model,
			       final HttpSession session,
			       final Authentication authentication,
			       @AuthenticationPrincipal
			       final OAuth2User user)
		throws AuthenticationException {

		// Both attributes are read and removed before any check, so each start() allows one
		// completion attempt; a repeated or unsolicited callback finds them empty and is sent
		// home.
		String authSessionId = (String)session.getAttribute(AUTH_SESSION_ATTRIBUTE);
		String provider = (String)session.getAttribute(PROVIDER_ATTRIBUTE);
		session.removeAttribute(AUTH_SESSION_ATTRIBUTE);
		session.removeAttribute(PROVIDER_ATTRIBUTE);
		
		// Redirect any spontaneous (unsolicited) entry to the landing page.
		if (user == null || 
		    StringUtils.isBlank(authSessionId) ||
		    StringUtils.isBlank(provider) ||
		    ! (authentication instanceof OAuth2AuthenticationToken oauthAuthentication) ||
		    ! provider.equals(oauthAuthentication.getAuthorizedClientRegistrationId())) {

			return "redirect:/";
		}
		
		try {
			// The auth session ID comes from the HTTP session stored by start(), since the
			// federated callback does not carry it as a parameter.
			Map<String, Object> authzResponse = authService.authenticateFederatedSubject(subjectResolver.resolve(authentication), authSessionId);
			return dispatcher.dispatch(authzResponse, request, response, model);

		} catch (AuthenticationException e) {

			// A rejected subject goes back to the login page of the same auth session so the user
			// can retry; an IOException below shows the generic error view instead.
			log.info("Authentication failed for user coming from '{}': {}", provider, e.getMessage());
			return loginError(model, request, provider, authSessionId);

		} catch (IOException e) {

			log.error("Federated authentication failed for user coming from '{}': {}", provider, e.getMessage());
			model.addAttribute("errorMessage", "Federated authentication failed.");
			return "error";
		}
	}
	
	
	/**
	 * Returns a login page that shows an authentication error.
	 *
	 * @param model    The MVC model.
	 * @param request  Used to get the original Authorisation request.
	 * @param provider The federated provider used.
	 * @param authSessionId The authorisation session ID, which the
	 *                 callback does not carry.
	 *
	 * @return The login page.
	 */
	private String loginError(final Model model, final HttpServletRequest request, final String provider, final String authSessionId) {

		// Encoded so reserved characters in the ID can't change the query, e.g. "a b&c" becomes
		// "a+b%26c".
		String query = "?authSessionId=" + URLEncoder.encode(authSessionId, StandardCharsets.UTF_8);
		model.addAttribute("authenticationError", true);
		// Built explicitly because the current request is the federated callback, not the login
		// page, so its URL can't be reused.
		model.addAttribute("actionUrl", request.getContextPath() + "/login" + query);
		model.addAttribute("cancelUrl", request.getContextPath() + "/login/cancel" + query);
		model.addAttribute("authSessionId", authSessionId);
		
		Utils.populatePrompt(model, Utils.authPrompt(request), Boolean.TRUE.equals(request.getSession().getAttribute("newAccountLogin")));

		return "login";
	}
	
	
	/**
	 * Returns the authorisation session ID if it matches the one currently prompted by the server.
	 *
	 * @param session          The HTTP session.
	 * @param requestSessionId The authorisation session ID from the callback or form.
	 *
	 * @return The pending authorisation session ID.
	 */
	private String pendingSessionId(final HttpSession session, final String requestSessionId) {

		if (StringUtils.isBlank(requestSessionId)) {
			return null;
		}

		Object prompt = session.getAttribute("c2idAuthPrompt");

		// A prompt that is not a Map or has no "sid" accepts the requested ID as it is.
		if (prompt instanceof Map<?,?> authPrompt && authPrompt.get("sid") != null) {
			// String.valueOf makes a non-string "sid" compare by its text form.
			String promptSessionId = String.valueOf(authPrompt.get("sid"));

			return requestSessionId.equals(promptSessionId) ? requestSessionId : null;
		}

		return requestSessionId;
	}
}
