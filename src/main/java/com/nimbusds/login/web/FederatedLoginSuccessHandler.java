package com.nimbusds.login.web;

import org.springframework.security.web.authentication.SimpleUrlAuthenticationSuccessHandler;
import org.springframework.stereotype.Component;

/**
 * Sends the browser back from a successful upstream (federated) login to
 * {@link FederatedLoginController}, which signs the subject in.
 */
@Component
public class FederatedLoginSuccessHandler extends SimpleUrlAuthenticationSuccessHandler {

	public FederatedLoginSuccessHandler() {
		super("/login/federated/complete");
		setAlwaysUseDefaultTargetUrl(true);
	}
}
