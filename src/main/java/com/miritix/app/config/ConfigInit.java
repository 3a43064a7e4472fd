package com.miritix.app.config;

/** A part of the config that finishes its set-up once the whole config is loaded. */
public interface ConfigInit {
    void init(AppConfig config);
}
