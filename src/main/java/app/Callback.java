package app;

/** Asynchronous result of a call: exactly one of the two methods is called. */
public interface Callback<T> {
    void onResult(T result);

    void onError(Throwable error);
}
