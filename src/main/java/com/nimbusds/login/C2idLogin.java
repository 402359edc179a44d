/*
 * Starts the login application as a servlet web app, either standalone through main or from a
 * servlet container through configure, with both paths using builder so they get the same sources
 * and web type. After each context refresh, a listener logs the URL the app is served at.
 */
package com.nimbusds.login;

import com.nimbusds.login.config.ApplicationProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.server.context.WebServerApplicationContext;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.core.env.Environment;

/**
 * Spring Boot entry point for the c2id Login application.
 */
@SpringBootApplication
@EnableConfigurationProperties(ApplicationProperties.class)
public class C2idLogin extends SpringBootServletInitializer {

	private static final Logger LOGGER = LoggerFactory.getLogger(C2idLogin.class);

	@EventListener(ContextRefreshedEvent.class)
	public void initialize(final ContextRefreshedEvent event) {
		final var context = (ConfigurableApplicationContext) event.getApplicationContext();
		// Only contexts that run a web server are logged, since the port comes from that server.
		if (context instanceof WebServerApplicationContext webServerContext) {
			final Environment environment = context.getEnvironment();

			final String scheme = Boolean.parseBoolean(environment.getProperty("server.ssl.enabled", "false")) ? "https" : "http";
			final String address = environment.getProperty("server.address", "localhost");
			final String contextPath = environment.getProperty("server.servlet.context-path", "");
			// The port is read from the running server, not from configuration.
			final int port = webServerContext.getWebServer().getPort();

			LOGGER.info("Application is available at {}://{}:{}{}", scheme, address, port, contextPath);
		}
	}

	@Override
	protected SpringApplicationBuilder configure(SpringApplicationBuilder application) {

		return builder(application);
	}

	/**
	 * C2idLogin is always added as a source before any extra sources; main and configure pass
	 * none.
	 */
	static SpringApplicationBuilder builder(SpringApplicationBuilder b, Class<?>...sources) {
		b.sources(C2idLogin.class);
		b.sources(sources);
		b.web(WebApplicationType.SERVLET);
		return b;
	}

	public static void main(String[] args) {
		builder(new SpringApplicationBuilder()).run(args);
	}
}
