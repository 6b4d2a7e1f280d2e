/*
 * Holds the signed-in user's profile and token, all set in the constructor and read back through
 * getters, plus two display helpers. genderInText maps the gender code through GENDERS, falling
 * back to an empty string, and getFormattedBirthdate re-renders the stored birthdate for display.
 * Unlike the other models, this class is not Serializable.
 */
package com.ph.sunstar.app.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * The signed-in user. gender is 0 Female, 1 Male, 2 Others, -1 unset.
 */
public class User {

    private static final String[] GENDERS = {"Female", "Male", "Others"};

    private int id;
    private String firstname;
    private String lastname;
    private String email;
    private String birthdate;
    private String avatar;
    private int gender;
    private String token;

    public User(int id, String firstname, String lastname, String email, String birthdate, String avatar, int gender, String token) {
        this.id = id;
        this.firstname = firstname;
        this.lastname = lastname;
        this.email = email;
        this.birthdate = birthdate;
        this.avatar = avatar;
        this.gender = gender;
        this.token = token;
    }

    public int getId() {
        return id;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getEmail() {
        return email;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getGender() {
        return gender;
    }

    public String getToken() {
        return token;
    }

    public String genderInText() {
        // Any code outside 0 to 2, such as the unset -1, gives an empty string.
        return (gender >= 0 && gender < GENDERS.length) ? GENDERS[gender] : "";
    }

    /**
     * The stored "yyyy-M-d" birthdate as RegisterActivity's picker shows it, or "" when missing.
     */
    public String getFormattedBirthdate() {
        if (birthdate == null) {
            return "";
        }
        try {
            // The single-letter M and d accept both "3" and "03"; the output has a weekday, an
            // abbreviated month, a two-digit day and the year, all in the default locale.
            return new SimpleDateFormat("EEE, MMM dd, yyyy").format(new SimpleDateFormat("yyyy-M-d").parse(birthdate));
        } catch (ParseException e) {
            // An unparsable birthdate gives an empty string, the same as a missing one.
            return "";
        }
    }
}
