/*
 * Holds one feed entry that Gson fills from JSON and ORMLite stores as a table row, so most fields
 * carry both sets of annotations. Where the JSON key differs from the field name, @SerializedName
 * maps it, for example "goodpost" to good and "thumbnail" to firstframe. userId is the exception:
 * it has only @DatabaseField, so it is never read from JSON and must be set by the caller before
 * the row is saved. Integer fields are boxed, so a key missing from the JSON leaves them null, and
 * unboxing such a value to int throws.
 */
package com.veltavo.lol.doubi.module.homepage.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class LastestFragmentModel implements Serializable  {

    /**
     * The fixed serialVersionUID keeps Java-serialized instances readable after the class changes;
     * changing it makes previously serialized copies fail to deserialize.
     */
    private static final long serialVersionUID = -8973389364336319404L;
    @DatabaseField
    private String userId;
    /**
     * id = true makes this the ORMLite primary key, so two entries with the same JSON "id" map to
     * the same row key.
     */
    @DatabaseField(id = true)
    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("bigpic")
    @DatabaseField
    private String bigpic;

    public String getBigpic() {
        return bigpic;
    }

    public void setBigpic(String bigpic) {
        this.bigpic = bigpic;
    }

    @Expose
    @SerializedName("width")
    @DatabaseField
    private Integer width;
    @Expose
    @SerializedName("height")
    @DatabaseField
    private Integer height;
    /**
     * The JSON key "imgtype" lands in a field spelled imgtpye, and the getter and setter use that
     * spelling too. ORMLite names the column after the field unless told otherwise, so renaming
     * the field changes the column.
     */
    @Expose
    @SerializedName("imgtype")
    @DatabaseField
    private String imgtpye;
    /**
     * "goodpost" and "badpost" map to good and bad, which are boxed and stay null when the key is
     * absent.
     */
    @Expose
    @SerializedName("goodpost")
    @DatabaseField
    private Integer good;
    @Expose
    @SerializedName("badpost")
    @DatabaseField
    private Integer bad;
    @Expose
    @SerializedName("writer")
    @DatabaseField
    private String writer;
    @Expose
    @SerializedName("avatar")
    @DatabaseField
    private String avatar;
    @Expose
    @SerializedName("pageurl")
    @DatabaseField
    private String pageurl;
    @Expose
    @SerializedName("firstpic")
    @DatabaseField
    private String firstpic;
    @Expose
    @SerializedName("body")
    @DatabaseField
    private String body;
    @Expose
    @SerializedName("body2")
    @DatabaseField
    private String body2;
    @Expose
    @SerializedName("size")
    @DatabaseField
    private String size;
    @Expose
    @SerializedName("comments")
    @DatabaseField
    private Integer comments;
    @Expose
    @SerializedName("datetime")
    @DatabaseField
    private String datetime;
    /**
     * The JSON key "tags" is kept whole as a single string and is not split into a list.
     */
    @Expose
    @SerializedName("tags")
    @DatabaseField
    private String tag;

    /**
     * The JSON key "thumbnail" is stored as firstframe.
     */
    @Expose
    @SerializedName("thumbnail")
    @DatabaseField
    private String firstframe;

    public Integer getId() {
        return id;
    }

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }

    public String getImgtpye() {
        return imgtpye;
    }

    public Integer getGood() {
        return good;
    }

    public Integer getBad() {
        return bad;
    }

    public String getWriter() {
        return writer;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPageurl() {
        return pageurl;
    }

    public String getFirstpic() {
        return firstpic;
    }

    public String getBody() {
        return body;
    }

    public String getBody2() {
        return body2;
    }

    public String getSize() {
        return size;
    }

    public Integer getComments() {
        return comments;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getTag() {
        return tag;
    }

    public String getFirstframe() {
        return firstframe;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public void setImgtpye(String imgtpye) {
        this.imgtpye = imgtpye;
    }

    public void setGood(Integer good) {
        this.good = good;
    }

    public void setBad(Integer bad) {
        this.bad = bad;
    }

    public void setWriter(String writer) {
        this.writer = writer;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setPageurl(String pageurl) {
        this.pageurl = pageurl;
    }

    public void setFirstpic(String firstpic) {
        this.firstpic = firstpic;
    }

    public void setFirstframe(String firstframe) {
        this.firstframe = firstframe;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setBody2(String body2) {
        this.body2 = body2;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setComments(Integer comments) {
        this.comments = comments;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * userId is not part of the JSON mapping, so this setter is how a caller attaches it to the
     * entry.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }


}
