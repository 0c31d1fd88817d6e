package com.qualadex.android.model.user;

import com.google.gson.annotations.Expose;

/**
 * Creates a POJO for API user registration.
 */
public class UserRegistration extends BaseSerializer {

    /**
     * The user object (singular user) to pass in the server request.
     */
    @Expose
    private User user = new User();

    /**
     * The Default constructor.
     */
    public UserRegistration(String firstName, String email, String password) {
        // The user object is created at field initialization, before this constructor runs.
        super();

        user.first_name = firstName;
        user.email = email;
        user.password = password;
        // The confirmation is always copied from the password, so the two can never differ in this
        // request.
        user.password_confirmation = password;
    }

    /**
     * Value object for a single user contained in the registration object.
     */
    private static class User extends BaseSerializer {

        /**
         * The first name for user.
         */
        @Expose
        private String first_name;

        /**
         * The email for user authentication.
         */
        @Expose
        private String email;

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
