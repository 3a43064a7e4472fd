package com.miritix.rest;

import app.Callback;

/** Passes results on to a callback of another type through cast(); errors pass unchanged. */
public class CallbackAdapter<TFrom, TTo> implements Callback<TFrom> {
    private final Callback<TTo> target;

    public CallbackAdapter(Callback<TTo> target) {
        this.target = target;
    }

    @SuppressWarnings("unchecked")
    protected TTo cast(TFrom from) {
        return (TTo) from;
    }

    @Override
    public void onResult(TFrom result) {
        target.onResult(cast(result));
    }

    @Override
    public void onError(Throwable error) {
        target.onError(error);
    }
}
