/*
 * Holds a User object in a ViewModel so it outlives configuration changes.
 */
package com.ralneria.coolplay.activity.ui.topic;

import androidx.lifecycle.ViewModel;

import com.ralneria.coolplay.domain.User;

public class UserModel extends ViewModel {
    public User user;
}
