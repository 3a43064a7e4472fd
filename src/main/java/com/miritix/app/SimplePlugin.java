package com.miritix.app;

import com.fasterxml.jackson.databind.ObjectMapper;

import app.lifecycle.UiLifecycle;

/** A module of the app: registers its config JSON types and may follow the app's start. */
public class SimplePlugin {
    /** Called before the config is read: register the plug-in's JSON types on the mapper. */
    public void onCreateConfigJsonMapper(ObjectMapper mapper) {
    }

    /** Hears the app's lifecycle (onCreate once the config, Cms and services are ready); may be null. */
    public UiLifecycle appLifecycle() {
        return null;
    }
}
