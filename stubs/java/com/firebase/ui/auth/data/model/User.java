package com.firebase.ui.auth.data.model;

/** Stand-in (see com.firebase.ui.auth.AuthUI): a phone sign-in gives no name or email. */
public class User {
    private final String phoneNumber;

    public User(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getName() {
        return null;
    }

    public String getEmail() {
        return null;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
