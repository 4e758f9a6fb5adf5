/*
 * Pairs an id with a count in primitive ints that default to 0. It has no JSON or database
 * annotations, so it is filled only through its setters.
 */
package com.veltavo.lol.doubi.module.homepage.bean;

public class TucaoModel {

    private int id;
    private int tucaoNumber;

    public int getId() {
        return id;
    }

    public int getTucaoNumber() {
        return tucaoNumber;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTucaoNumber(int tucaoNumber) {
        this.tucaoNumber = tucaoNumber;
    }
}
