/*
 * Checks the error pages and the exception translator. It covers messages carried encoded in the
 * /err path, the plain /err and /error pages, and the status and text for an unknown path, a wrong
 * HTTP method and a backend answer that is not JSON. It also checks that the page's static
 * resources load.
 */
package com.nimbusds.login.web;

import com.nimbusds.login.WebTestSupport;

import org.junit.jupiter.api.Test;

import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

class ErrorPagesTest extends WebTestSupport {

	@Test
	void errorPagesShowTheirMessage() throws Exception {

		// The message holds a non-ASCII letter, a slash and a question mark; ErrorMessages.encode
		// must carry these through one path segment so the page shows them as written.
		mvc.perform(get("/err/" + ErrorMessages.encode("Boom: ä/?")))
			.andExpect(content().string(containsString("<h4>Boom: ä/?</h4>")));
		// Without a message, the page shows only the heading and no alert box.
		mvc.perform(get("/err")).andExpect(content().string(allOf(containsString("<h1>Error</h1>"), not(containsString("alert")))));
		mvc.perform(get("/error")).andExpect(content().string(containsString("<h1>Error</h1>")));
	}

	@Test
	void exceptionTranslatorAnswersUnknownUrlWrongMethodAndOtherErrors() throws Exception {

		mvc.perform(get("/no-such-page"))
			.andExpect(status().isNotFound())
			.andExpect(content().string(containsString("The page was not found.")));
		// The deny endpoint exists only for POST, so a GET gives 405 instead of 404.
		mvc.perform(get("/consent/deny"))
			.andExpect(status().isMethodNotAllowed())
			.andExpect(content().string(containsString("The request method is not supported.")));
		// the server answers without JSON
		mvc.perform(get("/?client_id=x"))
			.andExpect(status().isInternalServerError())
			.andExpect(content().string(containsString("Internal server error.")));
	}

	@Test
	void pageResourcesAreServed() throws Exception {

		for (String path : new String[]{"/webjars/bootstrap/5.3.8/css/bootstrap.min.css", "/css/main.css", "/img/connect2id-logo.svg", "/favicon.ico"}) {
			mvc.perform(get(path)).andExpect(status().isOk());
		}
	}
}
