package com.qualadex.android.model.user;

import com.google.gson.annotations.Expose;

/**
 * Creates a POJO for setting a user's phone number.
 */
public class UserPhone extends BaseSerializer {

    /**
     * The phone number for the user.
     */
    @Expose
    private User user = new User();

    /**
     * The Default constructor.
     */
    public UserPhone(String phone) {
        // The user object is created at field initialization, before this constructor runs.
        super();

        // Only the phone is set, so the body is a user wrapper holding a single phone field.
        user.phone = phone;
    }

    /**
     * Value object for a single user contained in the object.
     */
    private static class User extends BaseSerializer {

        /**
         * The phone number for the user.
         */
        @Expose
        private String phone;

    }

}
