// Stand-in for the Facebook SDK 3.x (a sign-in service, not rebuilt): the answer to a Request.
package com.facebook;

public class Response {
    private final String error;

    Response(String error) {
        this.error = error;
    }

    /** null on success, else a message (the stand-in's errors are plain strings). */
    public String getError() {
        return error;
    }
}
