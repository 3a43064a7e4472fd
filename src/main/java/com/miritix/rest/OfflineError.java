package com.miritix.rest;

/** A REST call failed because the device is offline. Also an errors.OfflineError. */
public class OfflineError extends com.miritix.errors.OfflineError {
    public OfflineError(Throwable cause) {
        super(cause);
    }
}
