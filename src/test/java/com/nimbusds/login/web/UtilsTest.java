/*
 * Unit tests for the helpers in Utils and ErrorMessages. They cover stripping select_account from
 * a prompt, turning LDAP attributes into session claims, and encoding error messages for a URL
 * path segment.
 */
package com.nimbusds.login.web;

import com.nimbusds.login.domain.AuthenticationResult;

import java.util.Base64;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class UtilsTest {

	/**
	 * Raw photo bytes whose data URI must come out with type image/jpeg.
	 */
	private static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 0x01};

	/**
	 * Wraps attributes in the result.attributes shape of an LDAP answer, with a null first
	 * argument, and returns the claims extracted from it.
	 */
	private static Map<String, Object> claims(final Map<String, Object> attributes) {
		return Utils.extractSubjectSessionClaims(new AuthenticationResult(null, Map.of("result", Map.of("attributes", attributes))));
	}

	@Test
	void removeSelectAccountPromptKeepsTheOtherParameters() {

		assertThat(Utils.removeSelectAccountPrompt("client_id=a&prompt=select_account%20login&state=s"))
			.isEqualTo("client_id=a&prompt=login&state=s");
		// When select_account is the only prompt value, the whole prompt parameter goes, along
		// with its ampersand.
		assertThat(Utils.removeSelectAccountPrompt("client_id=a&prompt=select_account")).isEqualTo("client_id=a");
	}

	@Test
	void sessionClaimsTurnThePhotoIntoAPictureAndLeaveOutTheUserId() {

		String dataUri = "data:image/jpeg;base64," + Base64.getEncoder().encodeToString(JPEG);

		assertThat(claims(Map.of("userID", "u1", "name", "Alice", "jpegPhoto", JPEG)))
			.isEqualTo(Map.of("name", "Alice", "picture", dataUri));
		// MIME base64 with a trailing newline decodes to the same bytes and gives the same data
		// URI.
		assertThat(claims(Map.of("jpegPhoto", Base64.getMimeEncoder().encodeToString(JPEG) + "\n")))
			.isEqualTo(Map.of("picture", dataUri));
		// A photo that is not base64 is dropped without failing, and the other claims are kept.
		assertThat(claims(Map.of("name", "Bob", "jpegPhoto", "not an image!"))).isEqualTo(Map.of("name", "Bob"));
		// Valid base64 of plain text is dropped too, so the content is checked, not just the
		// decoding.
		assertThat(claims(Map.of("jpegPhoto", Base64.getEncoder().encodeToString("text".getBytes())))).isEmpty();
	}

	@Test
	void errorMessagesRoundTrip() {

		assertThat(ErrorMessages.decode(ErrorMessages.encode("Fehler: ä/?&"))).isEqualTo("Fehler: ä/?&");
		// The encoded form uses only letters, digits, _ and -, so it fits one path segment
		// unescaped.
		assertThat(ErrorMessages.encode("Fehler: ä/?&")).matches("[A-Za-z0-9_-]+");
		// null encodes to something that decodes to a non-blank default message.
		assertThat(ErrorMessages.decode(ErrorMessages.encode(null))).isNotBlank();
	}
}
