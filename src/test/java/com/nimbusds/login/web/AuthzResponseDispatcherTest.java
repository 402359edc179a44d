/*
 * Checks how the dispatcher turns an authorisation session answer into a view name. The query and
 * fragment.jwt modes redirect to the client's URI. form_post renders the formPost page with the
 * URI and form fields in the model. Anything else redirects to the error page, with the
 * error_description encoded by ErrorMessages in the path.
 */
package com.nimbusds.login.web;

import com.nimbusds.login.config.ApplicationProperties;
import com.nimbusds.login.rest.utils.SessionCookieManager;
import com.nimbusds.login.service.C2idAuthService;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.ui.ExtendedModelMap;

import static org.assertj.core.api.Assertions.assertThat;

class AuthzResponseDispatcherTest {

	private final AuthzResponseDispatcher dispatcher = new AuthzResponseDispatcher(
		new C2idAuthService(new ApplicationProperties(), null), new SessionCookieManager());

	private final ExtendedModelMap model = new ExtendedModelMap();

	private String dispatch(final Map<String, Object> answer) {
		return dispatcher.dispatch(answer, new MockHttpServletRequest(), new MockHttpServletResponse(), model);
	}

	/**
	 * Builds a response-type answer with the given mode; its parameters hold the redirect URI and
	 * the form fields to deliver.
	 */
	private static Map<String, Object> response(final String mode) {
		return Map.of("type", "response", "mode", mode,
			"parameters", Map.of("uri", "https://app.example/cb", "form", Map.of("code", "c1")));
	}

	@Test
	void queryAndFragmentModesRedirectToTheClient() {

		assertThat(dispatch(response("query"))).isEqualTo("redirect:https://app.example/cb");
		// fragment.jwt redirects the same way as query, to the bare URI, so the expected view
		// carries no parameters.
		assertThat(dispatch(response("fragment.jwt"))).isEqualTo("redirect:https://app.example/cb");
	}

	@Test
	void formPostModeShowsTheFormPostPage() {

		assertThat(dispatch(response("form_post"))).isEqualTo("formPost");
		assertThat(model.get("uri")).isEqualTo("https://app.example/cb");
		assertThat(model.get("form")).isEqualTo(Map.of("code", "c1"));
	}

	@Test
	void unknownModeTypeOrMissingAnswerGoToTheErrorPage() {

		assertThat(dispatch(Map.of("type", "response", "mode", "web_message", "error_description", "Bad mode")))
			.isEqualTo("redirect:/err/" + ErrorMessages.encode("Bad mode"));
		assertThat(dispatch(Map.of("type", "other", "error_description", "Odd")))
			.isEqualTo("redirect:/err/" + ErrorMessages.encode("Odd"));
		// A null answer still reaches the error page, using the encoding of the unknown-error
		// default.
		assertThat(dispatch(null)).isEqualTo("redirect:/err/" + ErrorMessages.encode(null));
	}
}
