/*
 * Renames the ResponseCallback hook: parseResponse passes its decoded data and the raw reply
 * unchanged to the abstract onResponse that subclasses implement.
 */
package com.garnofen.ecj.protocol;

import com.garnofen.ecj.framework.http.ResponseCallback;
import com.garnofen.ecj.model.ResponseEntity;

/**
 * A ResponseCallback whose tasks name their hook onResponse.
 */
public abstract class EntityResponseCallback<T> extends ResponseCallback<T> {

    protected abstract void onResponse(T result, ResponseEntity resp);

    @Override
    protected void parseResponse(T data, ResponseEntity entity) {
        onResponse(data, entity);
    }
}
