/*
 * Generic callback that receives a result of type T and a separate completion notice.
 */
package com.garnofen.bxltcamera;

public interface ResultCallback<T> {
    void onResult(T t);
    void onComplete();
}
