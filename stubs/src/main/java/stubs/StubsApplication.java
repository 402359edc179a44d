// Stand-in, not a product: part of the one small app that stands in for the Connect2id server, LdapAuth and an upstream OpenID provider.
package stubs;

import java.io.IOException;
import java.io.InputStream;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.security.config.annotation.web.configuration.WebSecurityCustomizer;

import tools.jackson.databind.json.JsonMapper;

/**
 * Stand-in, not a product: one small app on port 8081 for the servers that
 * the login app calls and that can't be had here - the Connect2id server's
 * authorisation session, session store and logout session APIs
 * ({@link ConnectServerStub}), the LdapAuth JSON-RPC service
 * ({@link LdapAuthStub}) and an upstream OpenID provider (Spring
 * Authorization Server, set up by {@code application.properties}).
 */
@SpringBootApplication
public class StubsApplication {


	/**
	 * Keeps the stand-in APIs outside the upstream provider's security: no
	 * login, no CSRF.
	 */
	@Bean
	public WebSecurityCustomizer apisOutsideSecurity() {
		return web -> web.ignoring().requestMatchers("/authz-sessions/**", "/session-store/**", "/logout-sessions/**", "/ldapauth");
	}


	/**
	 * The registered clients and the LdapAuth users, from
	 * {@code data.json}.
	 */
	@Bean
	public StubData stubData(final JsonMapper jsonMapper) throws IOException {
		try (InputStream in = StubsApplication.class.getResourceAsStream("/data.json")) {
			return jsonMapper.readValue(in, StubData.class);
		}
	}


	public static void main(final String[] args) {
		SpringApplication.run(StubsApplication.class, args);
	}
}
