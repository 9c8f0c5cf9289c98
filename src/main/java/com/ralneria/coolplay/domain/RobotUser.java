/*
 * Describes one robot contact as a mutable bean of username, nickname, avatar and initial letter,
 * each reached through a getter and setter.
 */
package com.ralneria.coolplay.domain;

/**
 * A robot contact.
 */
public class RobotUser {

    private String username;
    private String nickname;
    private String avatar;
    /**
     * Kept as a String rather than a char; it is not derived from nickname or username here, so
     * the filler of the bean must set it.
     */
    private String initialLetter;

    public RobotUser() {
    }

    /**
     * Sets only the username; nickname, avatar and initialLetter stay null until their setters
     * run.
     */
    public RobotUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getInitialLetter() {
        return initialLetter;
    }

    public void setInitialLetter(String initialLetter) {
        this.initialLetter = initialLetter;
    }

}
