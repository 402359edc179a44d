package com.nimbusds.login.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * The login application settings, prefix {@code c2id}.
 */
@ConfigurationProperties(prefix = "c2id")
public class ApplicationProperties {


	/**
	 * A Connect2id server web API: its resource path and access token.
	 */
	public static class Api {

		private String resourcePath;

		private String accessToken;

		public String getResourcePath() {
			return resourcePath;
		}

		public void setResourcePath(final String resourcePath) {
			this.resourcePath = resourcePath;
		}

		public String getAccessToken() {
			return accessToken;
		}

		public void setAccessToken(final String accessToken) {
			this.accessToken = accessToken;
		}
	}


	/**
	 * The logout session API and the logout settings.
	 */
	public static class Logout extends Api {

		private String defaultPostLogoutRedirectUri;

		public String getDefaultPostLogoutRedirectUri() {
			return defaultPostLogoutRedirectUri;
		}

		public void setDefaultPostLogoutRedirectUri(final String defaultPostLogoutRedirectUri) {
			this.defaultPostLogoutRedirectUri = defaultPostLogoutRedirectUri;
		}
	}


	/**
	 * The LdapAuth JSON-RPC service.
	 */
	public static class LdapAuth {

		private String endpoint;

		private String apiKey;

		public String getEndpoint() {
			return endpoint;
		}

		public void setEndpoint(final String endpoint) {
			this.endpoint = endpoint;
		}

		public String getApiKey() {
			return apiKey;
		}

		public void setApiKey(final String apiKey) {
			this.apiKey = apiKey;
		}
	}


	/**
	 * The Connect2id server base URL.
	 */
	private String endpoint;


	/**
	 * The name of the legacy subject session cookie.
	 */
	private String cookieName;


	/**
	 * Demo mode: shows the demo hint and maps unknown federated users.
	 */
	private boolean demoMode;


	private final Api authz = new Api();

	private final Api session = new Api();

	private final Logout logout = new Logout();

	private final LdapAuth ldapAuth = new LdapAuth();


	public String getEndpoint() {
		return endpoint;
	}

	public void setEndpoint(final String endpoint) {
		this.endpoint = endpoint;
	}

	public String getCookieName() {
		return cookieName;
	}

	public void setCookieName(final String cookieName) {
		this.cookieName = cookieName;
	}

	public boolean isDemoMode() {
		return demoMode;
	}

	public void setDemoMode(final boolean demoMode) {
		this.demoMode = demoMode;
	}

	public Api getAuthz() {
		return authz;
	}

	public Api getSession() {
		return session;
	}

	public Logout getLogout() {
		return logout;
	}

	public LdapAuth getLdapAuth() {
		return ldapAuth;
	}
}
