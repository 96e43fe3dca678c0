/*
 * Decodes a reply in onBytes and stores it in a field that a later onResult call passes to
 * parseResponse. onResult does nothing until onBytes has succeeded at least once, and a failed
 * onBytes leaves the previously stored entity in place.
 */
package com.garnofen.ecj.framework.http;

import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.framework.toast.HttpConstants;
import com.garnofen.ecj.framework.toast.JsonHelper;
import com.garnofen.ecj.framework.toast.Logger;
import com.garnofen.ecj.model.HeadEntity;
import com.garnofen.ecj.model.ResponseEntity;
import com.garnofen.ecj.security.Crypto;

import org.json.JSONObject;

/**
 * HttpExecutor only calls onBytes; onResult is left to callers.
 * onBytes checks the reply's checksum and decodes it; onResult hands the decoded reply to parseResponse.
 */
public abstract class ResponseCallback<T> {
    private ResponseEntity entity;

    public void onResult(final T data) {
        if (entity != null) {
            parseResponse(data, entity);
        }
    }

    public void onBytes(byte[] bytes) {
        try {
            // Every double quote is removed before splitting, so a quoted payload such as
            // "abc,123" becomes abc,123.
            String jsonStr = new String(bytes, "UTF-8").replace("\"", "");
            String keyStr = jsonStr;
            if (NxtApp.instance.encrypting && !NxtApp.instance.plainReply) {
                String[] results = jsonStr.split(",");
                // The reply must be a payload, a comma and the payload's checksum. A missing
                // checksum or a mismatch is logged and returns without changing the stored entity.
                if (results.length < 2 || !Crypto.checksum(results[0]).equals(results[1])) {
                    Logger.logErrorTagged(HttpConstants.TAG, "签名不一致");
                    return;
                }
                keyStr = Crypto.decodeTwice(results[0]);
            } else {
                // plainReply is cleared here, so only one reply skips verification; the next reply
                // is checked again when encryption is on.
                NxtApp.instance.plainReply = false;
                // The plain branch decodes the bytes again, so the quotes removed above are kept
                // and the JSON stays valid.
                keyStr = new String(bytes, "UTF-8");
            }
            JSONObject jsonObj = new JSONObject(keyStr);
            ResponseEntity responseEntity = new ResponseEntity();
            // The head is mapped to HeadEntity, while the body stays a raw string for
            // parseResponse to interpret.
            responseEntity.setHead(JsonHelper.getInstance().fromJson(HeadEntity.class, jsonObj.getString("head")));
            responseEntity.setBody(jsonObj.getString("body"));
            entity = responseEntity;
        } catch (Exception e) {
            // Parse and decode errors are only printed, so the callback keeps its earlier entity
            // and the caller gets no signal.
            e.printStackTrace();
        }
    }

    protected abstract void parseResponse(T data, ResponseEntity entity);
}
