package com.tencent.tauth;

import org.json.JSONObject;

/**
 * Stand-in for the Tencent Open SDK's sign-in callback (see Tencent).
 */
public interface IUiListener {
    void onComplete(JSONObject response);

    void onError(UiError error);

    void onCancel();
}
