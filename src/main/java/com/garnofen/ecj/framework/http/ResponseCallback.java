package com.garnofen.ecj.framework.http;

/**
 * HttpExecutor only calls onBytes; onResult is left to callers.
 */
public interface ResponseCallback<T> {
    void onResult(final T data);
    void onBytes(byte[] bytes);
}
