package com.miritix.rest;

import java.util.ArrayList;

import app.Callback;

/** Hands a list of a subclass on as a list of its base class. */
public class CallbackListAdapter<TFrom, TTo> extends CallbackAdapter<ArrayList<TFrom>, ArrayList<TTo>> {
    public CallbackListAdapter(Callback<ArrayList<TTo>> target) {
        super(target);
    }
}
