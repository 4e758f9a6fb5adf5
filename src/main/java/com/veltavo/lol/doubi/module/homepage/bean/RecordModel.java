package com.veltavo.lol.doubi.module.homepage.bean;

/**
 * A vote made on this device: the item id and the choice (1 = ding, 2 = cai).
 */
public class RecordModel {

    private int id;
    private int index;

    public int getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
