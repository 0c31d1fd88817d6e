/*
 * Wraps a classification string in a nested user object, so the Gson-exposed fields nest the
 * classification under the user field.
 */
package com.qualadex.android.model.user;

import com.google.gson.annotations.Expose;

/**
 * Creates a user object containing a classification.
 */
public class UserClassification extends BaseSerializer {

    @Expose
    public User user;

    public UserClassification(String classification) {
        user = new User();
        user.classification = classification;
    }

    private static class User extends BaseSerializer {

        /**
         * Private, so only the enclosing class's constructor sets it.
         */
        @Expose
        private String classification;

    }
}
