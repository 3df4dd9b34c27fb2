/*
 * A serializable photo entry pairing an absolute file path with a choose flag that PhotoFragment
 * sets when a cell is tapped.
 */
package com.lanvolin.squirrelaccountbook.bean;

import java.io.Serializable;

/**
 * A photo on the device.
 */
public class PhotoInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private String path_absolute;
    /**
     * False by default. The shown code only ever sets it to true.
     */
    private boolean choose;

    public String getPath_absolute() {
        return path_absolute;
    }

    public void setPath_absolute(String path_absolute) {
        this.path_absolute = path_absolute;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
