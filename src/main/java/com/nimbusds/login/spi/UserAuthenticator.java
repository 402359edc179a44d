package com.nimbusds.login.spi;

import com.nimbusds.login.auth.AuthenticationException;
import com.nimbusds.login.domain.AuthenticationResult;
import com.nimbusds.login.domain.User;

/**
 * Local user authenticator.
 */
public interface UserAuthenticator {

    /**
     * Authenticates a user.
     *
     * @param credential The user credential.
     * @return The authentication result.
     * @throws AuthenticationException If authentication fails.
     */
    AuthenticationResult authenticate(final User credential) throws AuthenticationException;
}
