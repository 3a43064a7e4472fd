// Stand-in for the Facebook SDK 3.x (a sign-in service, not rebuilt): the signed-in user.
package com.facebook.model;

public interface GraphUser extends GraphObject {
    String getId();

    String getName();

    String getUsername();

    /** null when the profile has no location. */
    GraphPlace getLocation();
}
