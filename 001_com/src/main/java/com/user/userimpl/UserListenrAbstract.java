/*
 * Empty implementations of every listener callback, so a subclass overrides only the results it
 * needs.
 */
package com.user.userimpl;

import java.util.List;

public class UserListenrAbstract implements UserManagerListenr{
    @Override
    public void getUserByFaceId(User user) {

    }

    @Override
    public void getUsers(List<User> users) {

    }

    @Override
    public void getStatus(UserStatus userStatus) {

    }
}
