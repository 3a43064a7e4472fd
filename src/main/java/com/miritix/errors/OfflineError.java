package com.miritix.errors;

/** The device is offline, so the request was not answered. */
public class OfflineError extends Exception {
    public OfflineError() {
    }

    public OfflineError(Throwable cause) {
        super("offline", cause);
    }
}
