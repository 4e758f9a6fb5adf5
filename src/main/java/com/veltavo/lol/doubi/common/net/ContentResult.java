/*
 * Holds the "result" part of a response: the payload under "content" and the paging cursor under
 * "down_offset", which Result reads through these public fields.
 */
package com.veltavo.lol.doubi.common.net;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContentResult<T> {
    @Expose
    @SerializedName("down_offset")
    public String downOffset;

    @Expose
    @SerializedName("content")
    public T content;


    public ContentResult() {

    }

    public ContentResult(T content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "ContentResult [downOffset=" + downOffset + ", content=" + content + "]";
    }

}
