/*
 * Gson bean for one award record that maps the JSON fields id, senddate, title and content, and
 * formats senddate, a time in seconds, as date text for display.
 */
package com.veltavo.lol.doubi.module.user.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WinAwardRecordModel implements Serializable{

    /**
     * 奖项id
     */
    @Expose
    @SerializedName("id")
    private int id;
    /**
     * 时间
     */
    @Expose
    @SerializedName("senddate")
    private int timeline;
    @Expose
    @SerializedName("title")
    private String title;
    /**
     * 内容
     */
    @Expose
    @SerializedName("content")
    private String content;

    /**
     * Multiplies seconds by 1000 because Date wants milliseconds; the int timeline is widened to
     * long on the call, so the product cannot overflow int. Formatting uses the device's default
     * time zone and locale.
     */
    public static String timeStamp2Date(long timeStamp,
                                        String formats) {
        SimpleDateFormat sdf = new SimpleDateFormat(formats);
        return sdf.format(new Date(timeStamp * 1000));
    }

    public String getContent() {
        return content;
    }

    public int getId() {
        return id;
    }

    public int getTimeline() {
        return timeline;
    }

    public String getTimelineString() {
        // For example, a timeline of 0 formats as 1970-01-01 00:00 when the default zone is UTC.
        return timeStamp2Date(timeline, "yyyy-MM-dd HH:mm");
    }

    public String getTimelineStringShort() {
        return timeStamp2Date(timeline, "MM-dd HH:mm:ss");
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTimeline(int timeline) {
        this.timeline = timeline;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
