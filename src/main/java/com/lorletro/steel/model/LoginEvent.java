package com.lorletro.steel.model;

/**
 * Event carrying a phone number for the login form.
 */
public class LoginEvent {
    /**
     * Phone number as the sender gave it; nothing is checked here.
     */
    final String phone;

    public LoginEvent(String phone) {
        this.phone = phone;
    }

    public String getphone() {
        return phone;
    }
}
