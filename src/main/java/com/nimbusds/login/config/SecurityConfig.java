package com.nimbusds.login.config;

import com.nimbusds.login.web.FederatedLoginSuccessHandler;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.oauth2.client.registration.ClientRegistrationRepository;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.csrf.CookieCsrfTokenRepository;

/**
 * Web security configuration.
 *
 * <p>The {@code ClientRegistrationRepository} bean is wired using
 * {@link ObjectProvider}: when it is absent, OAuth2 login is not
 * configured.
 */
@Configuration
@EnableWebSecurity
public class SecurityConfig {


	/**
     * The web security filter chain.
     *
     * @param http The HTTP security.
	 * @param successHandler The federated-login success handler.
	 * @param clientRegistrations Optional client registration repository. A
     *                            missing bean disables OAuth2 login
     *                            without failing the context.
     * @return The security filter chain.
     */
	@Bean
	public SecurityFilterChain securityFilterChain(final HttpSecurity http,
			final FederatedLoginSuccessHandler successHandler,
			final ObjectProvider<ClientRegistrationRepository> clientRegistrations) throws Exception {

		// HttpOnly is off so page scripts can read the CSRF token cookie, and /logout is exempt
		// from CSRF checks. Because anyRequest() is also permitAll, every path is open whether it
		// is listed or not.
		http
			.csrf(csrf -> csrf.csrfTokenRepository(CookieCsrfTokenRepository.withHttpOnlyFalse())
				.ignoringRequestMatchers("/logout"))
			.authorizeHttpRequests(auth -> auth
					.requestMatchers(
						"/",
						"/login/**",
						"/logout/**",
						"/consent/**",
						"/oauth2/**",
						"/err/**",
						"/error",
						"/actuator/health",
						"/webjars/**",
						"/css/**",
						"/js/**",
						"/images/**",
						"/favicon.ico",
						"/static/**"
					).permitAll()
					.anyRequest().permitAll()
			)
			.formLogin(form -> form.disable())
			.logout(logout -> logout.disable())
			.httpBasic(basic -> basic.disable());

		// OAuth2 login is added only when a ClientRegistrationRepository bean exists. Without one
		// the chain still builds and the success handler goes unused.
		if (clientRegistrations.getIfAvailable() != null) {
			http.oauth2Login(oauth -> oauth
				.loginPage("/login")
				.successHandler(successHandler)
			);
		}

		return http.build();
	}
}
