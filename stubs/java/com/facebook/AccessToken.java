/*
 * Holds no permissions or expiry time, unlike Facebook's token.
 */
package com.facebook;

/**
 * Stand-in for Facebook's access token (a sign-in service, not rebuilt here).
 */
public class AccessToken {
    private final String token;
    private final String applicationId;
    private final String userId;

    public AccessToken(String token, String applicationId, String userId) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }
}
