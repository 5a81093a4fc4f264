package com.solrino.domain;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * isLoad is a Boolean object, so getLoad returns null, not false, until setLoad is called. A
 * Bitmap can't be serialized, so a serialized copy leaves the bitmap out.
 */
public class BitmapLoad implements Serializable {
    private transient Bitmap bitmap;
    private Boolean isLoad;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Boolean getLoad() {
        return isLoad;
    }

    public void setLoad(Boolean load) {
        isLoad = load;
    }
}
