/*
 * Defines a saved photo row stored through LitePal: the image file's path, a display name and the
 * pixel size. Saving or deleting goes through the LitePalSupport methods it inherits.
 */
package com.galrerix.certificate.photo.entity;

import androidx.annotation.Keep;

import org.litepal.crud.LitePalSupport;

/**
 * One saved photo (a record). Posting any PhotoEntity makes RecordFragment reload.
 */
@Keep
public class PhotoEntity extends LitePalSupport {
    /**
     * Path of the image file, normally under App.getZipPath.
     */
    private String filePath;
    private String name;
    /**
     * Width and height are stored as ints and are 0 until set.
     */
    private int width;
    private int height;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
