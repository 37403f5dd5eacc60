/*
 * Holds one user's face id and name; there are only getters and a toString for debugging.
 */
package com.user.userimpl;

/**
 * A user the user app knows, read from its JSON.
 */
public class User {

    private String faceId;
    private String name;

    public String getFaceId() {
        return faceId;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "User{faceId='" + faceId + "', name='" + name + "'}";
    }
}
