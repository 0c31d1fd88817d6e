package com.qualadex.android.model.user;

import com.google.gson.annotations.Expose;

/**
 * Creates a POJO for requesting a password reset.
 */
public class UserPasswordReset extends BaseSerializer {

    /**
     * The user object for the password reset request.
     */
    @Expose
    private User user = new User();

    /**
     * The Default constructor.
     */
    public UserPasswordReset(String email) {
        // The user object is built at field initialization, so it already exists when the email is
        // set here.
        super();

        user.email = email;
    }

    /**
     * The Default constructor.
     */
    public UserPasswordReset(String resetPasswordToken, String password) {
        // The token form leaves email null and fills the reset token and the new password instead.
        super();

        user.reset_password_token = resetPasswordToken;
        user.password = password;
        // The confirmation is always the same value as the password, so a mismatch never comes
        // from this object.
        user.password_confirmation = password;
    }

    /**
     * Value object for a single user contained in the password reset object.
     */
    private static class User extends BaseSerializer {

        /**
         * The email for user authentication.
         */
        @Expose
        private String email;

        /**
         * The password reset token for the user.
         */
        @Expose
        private String reset_password_token;

        /**
         * The password for email authentication.
         */
        @Expose
        private String password;

        /**
         * The password confirmation must match the password.
         */
        @Expose
        private String password_confirmation;

    }

}
