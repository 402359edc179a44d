package com.nimbusds.login.spi;

import com.nimbusds.login.auth.AuthenticationException;
import com.nimbusds.login.domain.User;

import org.springframework.security.core.Authentication;

/**
 * Strategy that resolves a third-party-authenticated principal to a
 * c2id user.
 */
public interface FederatedSubjectResolver {

	/**
	 * Resolves a federated {@link Authentication} to a c2id {@link User}.
     *
     * @param authentication The third-party authentication.
     * @return A resolved c2id user.
	 * @throws AuthenticationException If the authentication yields
     *                                       no recognised user.
	 */
	User resolve(final Authentication authentication) throws AuthenticationException;


	/**
	 * Composes a subject identifier from the given third-party IdP and
     * subject id.
     *
     * @param thirdPartyIdpProvider The third-party IdP provider.
     * @param thirdPartySubjectId The subject id.
     * @return The composed subject.
     */
	default String subjectPrefix(final String thirdPartyIdpProvider, final String thirdPartySubjectId) {
		// The parts are joined as-is with ':'. For example, "google" and "123" give
		// "urn:idp:google:123". A null part becomes "null".
		return "urn:idp:" + thirdPartyIdpProvider + ":" + thirdPartySubjectId;
	}
}
