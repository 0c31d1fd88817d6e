package com.qualadex.android.model.user;

import com.google.gson.annotations.Expose;

/**
 * Creates a user object containing user login credentials.
 */
public class UserLogin extends BaseSerializer {

    /**
     * The user credentials for authentication.
     */
    @Expose
    private User user;

    /**
     * The facebook authentication token for user authentication.
     */
    @Expose
    private String access_token;

    /**
     * One-time password token.
     */
    @Expose
    private String otp;

    /**
     * The Default constructor.
     */
    public UserLogin(String email, String password, String facebookAuthToken, String adminLoginToken) {
        // Email and password go in the nested user object, while the token and otp sit at the top
        // level beside it.
        user = new User();
        user.email = email;
        user.password = password;
        // Any of these may be null; which of them is set decides how the request authenticates.
        access_token = facebookAuthToken;
        // The admin login token is sent under the otp key.
        this.otp = adminLoginToken;
    }

    /**
     * Object containing password credentials.
     */
    private static class User extends BaseSerializer {

        /**
         * The password for email authentication.
         */
        @Expose
        private String password;

        /**
         * The email for user authentication.
         */
        @Expose
        private String email;

    }
}
