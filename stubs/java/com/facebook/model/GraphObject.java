// Stand-in for the Facebook SDK 3.x (a sign-in service, not rebuilt): an object of the Graph API.
package com.facebook.model;

public interface GraphObject {
    Object getProperty(String name);
}
