/*
 * Holds one published post as parsed by Gson, with no database annotations, so it lives only in
 * memory. Several JSON keys are renamed on the way in: "datetime" becomes time, "arcrank" becomes
 * status, "body" becomes content, "bigpic" becomes imgurl and "thumbnail" becomes firstframe. All
 * fields are reference types, so any key missing from the JSON leaves its field null.
 */
package com.veltavo.lol.doubi.module.homepage.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PublishModel {

    @Expose
    @SerializedName("datetime")
    private String time;

    @Expose
    @SerializedName("arcrank")
    private String status;

    @Expose
    @SerializedName("body")
    private String content;

    @Expose
    @SerializedName("bigpic")
    private String imgurl;

    /**
     * width and height are public as well as having accessors, so callers may read or write them
     * either way. Because they are boxed Integers, they are null when the JSON omits them.
     */
    @Expose
    @SerializedName("width")
    public Integer width;

    @Expose
    @SerializedName("height")
    public Integer height;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    @Expose
    @SerializedName("thumbnail")
    private String firstframe;
    /**
     * "litpic" keeps its JSON name, unlike the renamed keys above.
     */
    @Expose
    @SerializedName("litpic")
    private String litpic;

    public String getFirstframe() {
        return firstframe;
    }

    public void setFirstframe(String firstframe) {
        this.firstframe = firstframe;
    }

    public String getLitpic() {
        return litpic;
    }

    public void setLitpic(String litpic) {
        this.litpic = litpic;
    }


    @Expose
    @SerializedName("imgtype")
    private String imgtype;


    public String getImgtype() {
        return imgtype;
    }

    public void setImgtype(String imgtype) {
        this.imgtype = imgtype;
    }


}
