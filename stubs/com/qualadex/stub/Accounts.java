// Stand-in for the app's backend (see StubServer): accounts, sign-in and password resets.
package com.qualadex.stub;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The account under {@code user}: sign-up ({@code POST user}), sign-in and sign-out
 * ({@code POST}/{@code DELETE user/session}), the password reset ({@code user/password}) and the
 * signed-in user's own record. Passwords are kept as salted PBKDF2 hashes; a sign-in issues a
 * random token that every user request must send with the email ({@code X-User-Email},
 * {@code X-User-Token}). {@code POST user/otp} mails a one-time code for the admin login link,
 * which signs in instead of the password once.
 */
final class Accounts {

    /**
     * The user fields a {@code PUT user} may change.
     */
    private static final String[] UPDATABLE = {"first_name", "last_name", "longest_streak", "last_reset_at",
            "ab_test_opt_out", "estimated_test_date", "expected_graduation_date", "classification",
            "institution", "phone", "last_shown_share_message", "zip_code"};

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Store mStore;

    Accounts(Store store) {
        mStore = store;
    }

    boolean serve(Call call) throws IOException {
        if (!call.path[0].equals("user") || call.path.length > 2) {
            return false;
        }
        if (call.is("POST", "user")) {
            signUp(call);
            return true;
        } else if (call.is("POST", "user", "session")) {
            signIn(call);
            return true;
        } else if (call.is("PUT", "user", "password")) {
            resetPassword(call);
            return true;
        } else if ((call.is("POST", "user", "password") || call.is("POST", "user", "otp")) && call.header("X-User-Token") == null) {
            JsonObject user = mStore.users.get(email(call.part("user")));
            if (user != null) {
                boolean reset = call.path[1].equals("password");
                String token = token();
                (reset ? mStore.resetTokens : mStore.loginCodes).put(token, Store.string(user, "email"));
                // The stand-in's mail: the token is told on the console, never in the answer.
                System.out.println((reset ? "Password reset token" : "Admin login code") + " for " + Store.string(user, "email") + ": " + token);
            }
            call.reply(200, new JsonObject());
            return true;
        }
        JsonObject user = authenticate(call);
        if (user == null) {
            return true;
        }
        if (call.is("GET", "user")) {
            call.reply(200, Store.page(List.of(user), call.query));
        } else if (call.is("PUT", "user")) {
            update(user, call.part("user"));
            call.reply(200, user);
        } else if (call.is("POST", "user", "password")) {
            String token = token();
            mStore.resetTokens.put(token, Store.string(user, "email"));
            JsonObject json = new JsonObject();
            json.addProperty("reset_password_token", token);
            call.reply(200, json);
        } else if (call.is("DELETE", "user", "session")) {
            user.add("authentication_token", null);
            call.reply(204, new JsonObject());
        } else {
            call.fail(404, "Not found");
        }
        return true;
    }

    /**
     * @return The user whose email and token the headers carry, or null after answering 401.
     */
    JsonObject authenticate(Call call) throws IOException {
        String email = call.header("X-User-Email");
        String token = call.header("X-User-Token");
        JsonObject user = email != null ? mStore.users.get(email.toLowerCase()) : null;
        String userToken = user != null ? Store.string(user, "authentication_token") : null;
        if (token == null || userToken == null || !MessageDigest.isEqual(token.getBytes(), userToken.getBytes())) {
            call.fail(401, "Could not authenticate user");
            return null;
        }
        return user;
    }

    private void signUp(Call call) throws IOException {
        JsonObject sent = call.part("user");
        String email = email(sent);
        String password = Store.string(sent, "password");
        if (email == null || !email.contains("@") || password == null || password.length() < 6) {
            call.fail(422, "Email and a password of at least 6 characters are required");
        } else if (!password.equals(Store.string(sent, "password_confirmation"))) {
            call.fail(422, "Password confirmation doesn't match");
        } else if (mStore.users.containsKey(email)) {
            call.fail(422, "Email has already been taken");
        } else {
            JsonObject user = new JsonObject();
            user.addProperty("id", mStore.nextId());
            user.addProperty("email", email);
            user.addProperty("first_name", Store.string(sent, "first_name"));
            user.addProperty("account_type", "email");
            user.addProperty("authentication_token", token());
            user.addProperty("sign_in_count", 1);
            mStore.users.put(email, user);
            mStore.passwords.put(user.get("id").getAsInt(), hash(password, null));
            call.reply(201, user);
        }
    }

    private void signIn(Call call) throws IOException {
        JsonObject sent = call.part("user");
        JsonObject user = mStore.users.get(email(sent));
        String password = Store.string(sent, "password");
        // The admin login link's code, beside the user object; it is spent by its use.
        String otp = Store.string(call.body, "otp");
        if (user == null || password == null && otp == null) {
            call.fail(401, "Invalid email or password");
            return;
        }
        String stored = mStore.passwords.get(user.get("id").getAsInt());
        if (otp != null ? !mStore.loginCodes.remove(otp, email(sent))
                : !MessageDigest.isEqual(stored.getBytes(), hash(password, stored.substring(0, stored.indexOf(':'))).getBytes())) {
            call.fail(401, "Invalid email or password");
            return;
        }
        if (Store.string(user, "authentication_token") == null) {
            user.addProperty("authentication_token", token());
        }
        user.addProperty("sign_in_count", Store.number(user, "sign_in_count") + 1);
        call.reply(200, user);
    }

    /**
     * {@code PUT user/password} with {@code {"user": {"reset_password_token", "password",
     * "password_confirmation"}}}: sets the password of the token's user and signs it in again.
     */
    private void resetPassword(Call call) throws IOException {
        JsonObject sent = call.part("user");
        String password = Store.string(sent, "password");
        String email = mStore.resetTokens.get(Store.string(sent, "reset_password_token"));
        if (email == null) {
            call.fail(422, "Reset password token is invalid");
        } else if (password == null || password.length() < 6 || !password.equals(Store.string(sent, "password_confirmation"))) {
            call.fail(422, "Password is too short or doesn't match its confirmation");
        } else {
            JsonObject user = mStore.users.get(email);
            mStore.resetTokens.values().removeIf(email::equals);
            mStore.passwords.put(user.get("id").getAsInt(), hash(password, null));
            user.addProperty("authentication_token", token());
            call.reply(200, user);
        }
    }

    /**
     * Copies the changeable fields; a later {@code last_reset_at} (seconds) drops the states made
     * before it, as the app does on its side.
     */
    private void update(JsonObject user, JsonObject sent) {
        long lastResetAt = Store.number(user, "last_reset_at");
        for (String field : UPDATABLE) {
            if (sent.has(field)) {
                user.add(field, sent.get(field));
            }
        }
        long resetAt = Store.number(user, "last_reset_at");
        if (resetAt > lastResetAt) {
            for (Map.Entry<String, List<Store.Row>> states : mStore.states.getOrDefault(user.get("id").getAsInt(), Map.of()).entrySet()) {
                if (!states.getKey().equals("purchase_receipts") && !states.getKey().equals("user_quizzes")) {
                    states.getValue().removeIf(row -> Store.number(row.json, "mobile_created_at") <= resetAt * 1000);
                }
            }
        }
    }

    private static String email(JsonObject sent) {
        String email = Store.string(sent, "email");
        return email != null ? email.trim().toLowerCase() : null;
    }

    private static String token() {
        byte[] bytes = new byte[20];
        RANDOM.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    /**
     * @return "salt:hash" of the password, with a new salt when none is given.
     */
    private static String hash(String password, String salt) {
        if (salt == null) {
            byte[] bytes = new byte[16];
            RANDOM.nextBytes(bytes);
            salt = Base64.getEncoder().encodeToString(bytes);
        }
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), Base64.getDecoder().decode(salt), 10000, 256);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
            return salt + ":" + Base64.getEncoder().encodeToString(hash);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
