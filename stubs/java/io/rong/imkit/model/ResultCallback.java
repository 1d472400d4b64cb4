/** Stand-in for RongCloud IMKit's ResultCallback: success/error callback of an async call. */
package io.rong.imkit.model;

public abstract class ResultCallback<T> {

    public abstract void onSuccess(T t);

    public abstract void onError(RErrorCode e);
}
