/*
 * Checks that the application's entry points start a working servlet app. One test boots the app
 * through main on a free port, catches the started context through a run listener, and probes the
 * actuator health endpoint over real HTTP. The other builds the app the way a servlet container
 * would, through configure, without starting it.
 */
package com.nimbusds.login;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.SpringApplicationRunListener;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.web.server.context.WebServerApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

import static org.assertj.core.api.Assertions.assertThat;

@ExtendWith(OutputCaptureExtension.class)
class C2idLoginTest {

	@Test
	void mainStartsTheAppWhoseHealthIsUp(final CapturedOutput output) throws Exception {

		AtomicReference<ConfigurableApplicationContext> started = new AtomicReference<>();
		// SpringApplication.withHook attaches the listener to the application that main creates,
		// so the test can reach its context even though main returns nothing; the started callback
		// stores it. The argument --server.port=0 lets the system pick a free port.
		SpringApplication.withHook(application -> new SpringApplicationRunListener() {
			@Override
			public void started(final ConfigurableApplicationContext context, final Duration timeTaken) {
				started.set(context);
			}
		}, () -> C2idLogin.main(new String[]{"--server.port=0"}));

		// Try-with-resources closes the context after the assertions, which shuts the web server
		// down.
		try (ConfigurableApplicationContext context = started.get()) {
			int port = ((WebServerApplicationContext) context).getWebServer().getPort();
			// The port read from the running web server must appear in the startup line of the
			// captured console output.
			assertThat(output).contains("Application is available at http://localhost:" + port);

			HttpResponse<String> health = HttpClient.newHttpClient().send(
				HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/actuator/health")).build(),
				HttpResponse.BodyHandlers.ofString());
			assertThat(health.statusCode()).isEqualTo(200);
			assertThat(health.body()).contains("\"status\":\"UP\"");
		}
	}

	@Test
	void configureGivesTheServletContainerTheSameApp() {

		SpringApplication application = new C2idLogin().configure(new SpringApplicationBuilder()).build();
		assertThat(application.getAllSources()).contains(C2idLogin.class);
		assertThat(application.getWebApplicationType()).isEqualTo(WebApplicationType.SERVLET);
	}
}
