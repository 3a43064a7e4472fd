// Stand-in for the Facebook SDK 3.x (a sign-in service, not rebuilt): a place, e.g. a user's location.
package com.facebook.model;

public interface GraphPlace extends GraphObject {
    String getName();
}
