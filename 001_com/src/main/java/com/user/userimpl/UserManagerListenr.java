/*
 * Callback contract through which UserManager delivers each asynchronous result, null on failure.
 */
package com.user.userimpl;

import java.util.List;

public interface UserManagerListenr {
    void getUserByFaceId(User user);

    void getUsers(List<User> users);

    void getStatus(UserStatus userStatus);
}
