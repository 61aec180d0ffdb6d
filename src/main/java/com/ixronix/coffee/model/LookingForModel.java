package com.ixronix.coffee.model;

import com.google.gson.annotations.SerializedName;

/**
 * One "looking for" option: the stored key and its shown label. It starts unmarked.
 */
public class LookingForModel {
    @SerializedName("key")
    private String key;
    @SerializedName("label")
    private String label;
    @SerializedName("isMarked")
    private boolean isMarked;

    public LookingForModel(String key, String label) {
        this.key = key;
        this.label = label;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public boolean isMarked() {
        return isMarked;
    }

    public void setMarked(boolean marked) {
        isMarked = marked;
    }
}
