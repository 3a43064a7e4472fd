package com.miritix.services;

/** The ad settings of an article. */
public class AdSettings {
    public String adZone;
}
