// Stand-in for MobSDK's OperationCallback (not served): the outcome of an SDK call.
package com.mob;

public abstract class OperationCallback<T> {
    public abstract void onComplete(T result);

    public abstract void onFailure(Throwable throwable);
}
