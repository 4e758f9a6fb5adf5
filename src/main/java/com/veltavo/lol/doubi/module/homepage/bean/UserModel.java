/*
 * Holds a user's profile as parsed by Gson. The fields have @Expose but no @SerializedName, so
 * each JSON key must match its field name exactly, for example "userid" and "userimg" in
 * lowercase. The numeric fields are primitives, so a missing key leaves 0 or 0.0 instead of null,
 * which means an absent value cannot be told apart from a real zero.
 */
package com.veltavo.lol.doubi.module.homepage.bean;

import com.google.gson.annotations.Expose;

public class UserModel {

    @Expose
    private int dou;

    @Expose
    private int jiecao;

    @Expose
    private int level;

    @Expose
    private String myarticle;

    @Expose
    private String myaward;

    @Expose
    private String mycollect;

    /**
     * percent is the only fractional field and arrives as a double.
     */
    @Expose
    private double percent;

    @Expose
    private String title;

    @Expose
    private int tucao;

    /**
     * The field name is also the JSON key, so renaming it stops Gson from filling it.
     */
    @Expose
    private String userid;

    @Expose
    private String userimg;

    @Expose
    private String username;


    public int getDou() {
        return dou;
    }

    public int getJiecao() {
        return jiecao;
    }

    public int getLevel() {
        return level;
    }

    public String getMyarticle() {
        return myarticle;
    }

    public String getMyaward() {
        return myaward;
    }

    public String getMycollect() {
        return mycollect;
    }

    public double getPercent() {
        return percent;
    }

    public String getTitle() {
        return title;
    }

    public int getTucao() {
        return tucao;
    }

    public String getUserid() {
        return userid;
    }

    public String getUserimg() {
        return userimg;
    }


    public String getUsername() {
        return username;
    }

    public void setDou(int dou) {
        this.dou = dou;
    }

    public void setJiecao(int jiecao) {
        this.jiecao = jiecao;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMyarticle(String myarticle) {
        this.myarticle = myarticle;
    }

    public void setMyaward(String myaward) {
        this.myaward = myaward;
    }

    public void setMycollect(String mycollect) {
        this.mycollect = mycollect;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTucao(int tucao) {
        this.tucao = tucao;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUserimg(String userimg) {
        this.userimg = userimg;
    }


    public void setUsername(String username) {
        this.username = username;
    }
}
