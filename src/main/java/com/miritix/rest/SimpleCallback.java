package com.miritix.rest;

import retrofit.RetrofitError;
import retrofit.client.Response;

/** A Retrofit callback written as an app.Callback: success goes to onResult, failure to onError. */
public abstract class SimpleCallback<T> implements retrofit.Callback<T>, app.Callback<T> {
    @Override
    public void success(T result, Response response) {
        onResult(result);
    }

    @Override
    public void failure(RetrofitError error) {
        onError(error);
    }
}
