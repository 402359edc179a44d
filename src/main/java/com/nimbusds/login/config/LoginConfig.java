package com.nimbusds.login.config;

import com.nimbusds.login.spi.FederatedSubjectResolver;
import com.nimbusds.login.spi.UserAuthenticator;
import com.nimbusds.login.spi.impl.LdapSubjectResolver;
import com.nimbusds.login.spi.impl.LdapUserAuthenticator;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.i18n.SessionLocaleResolver;

/**
 * The user authenticator, federated subject resolver and locale resolver.
 */
@Configuration
public class LoginConfig {


	@Bean
	public UserAuthenticator userAuthenticator(final ApplicationProperties config) {
		return new LdapUserAuthenticator(config);
	}


	@Bean
	public FederatedSubjectResolver federatedSubjectResolver(final ApplicationProperties config) {
		return new LdapSubjectResolver(config);
	}


	/**
	 * A locale resolver that the login page can set from
	 * {@code ui_locales}.
	 */
	@Bean
	public LocaleResolver localeResolver() {
		return new SessionLocaleResolver();
	}
}
