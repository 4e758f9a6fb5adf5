/*
 * Carries what LinkTouchMovement found under a tap, the span array and the TextView, to its
 * handler as Message.obj.
 */
package com.veltavo.lol.doubi.module.homepage.text;

import android.widget.TextView;

public class ClickPayload {

    private Object payload;

    private TextView view;

    public Object getPayload() {
        return payload;
    }

    public void setView(TextView view) {
        this.view = view;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }


}
