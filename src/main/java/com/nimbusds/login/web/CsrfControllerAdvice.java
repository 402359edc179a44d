/*
 * Adds two model attributes for every controller: the current CSRF token value, and the configured
 * OAuth2 client registrations as simple registrationId/clientName maps. Because @ControllerAdvice
 * has no filter here, these attributes are computed for every request handled by a controller.
 */
package com.nimbusds.login.web;

import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.security.oauth2.client.registration.ClientRegistration;
import org.springframework.security.oauth2.client.registration.ClientRegistrationRepository;
import org.springframework.security.web.csrf.CsrfToken;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ModelAttribute;

@ControllerAdvice
public class CsrfControllerAdvice {

	/**
	 * Wrapped in ObjectProvider so the advice still works when no client registration repository
	 * bean exists.
	 */
	private final ObjectProvider<ClientRegistrationRepository> clientRegistrations;

	public CsrfControllerAdvice(ObjectProvider<ClientRegistrationRepository> clientRegistrations) {

		this.clientRegistrations = clientRegistrations;
	}

	@ModelAttribute("csrfToken")
	public String csrfToken(HttpServletRequest request) {

		// Spring Security exposes the token as a request attribute named after the CsrfToken
		// class. When it is absent, templates get an empty string instead of null.
		CsrfToken csrfToken = (CsrfToken) request.getAttribute(CsrfToken.class.getName());
		return csrfToken != null ? csrfToken.getToken() : "";
	}

	@ModelAttribute("federatedProviders")
	public List<Map<String,String>> federatedProviders() {

		ClientRegistrationRepository repository = clientRegistrations.getIfAvailable();
		// The repository interface only supports lookup by id, so listing works only when the bean
		// is also Iterable. Otherwise, or when there is no bean, the list is empty.
		if (! (repository instanceof Iterable<?> registrations)) {
			return Collections.emptyList();
		}
		List<Map<String,String>> providers = new ArrayList<>();
		for (Object registration : registrations) {
			if (registration instanceof ClientRegistration client) {
				Map<String,String> provider = new HashMap<>();
				// Providers keep the repository's iteration order; each map holds exactly these
				// two keys.
				provider.put("registrationId", client.getRegistrationId());
				provider.put("clientName", client.getClientName());
				providers.add(provider);
			}
		}
		return providers;
	}
}
