/*
 * Mutable description of a file by name, path, type and byte size, filled in through setters. Only
 * path and type can be read back one by one; name and size appear only in toString.
 */
package com.landalin.xlib.download;

import androidx.annotation.NonNull;

public class FileInfo {

    private String name;

    private String path;

    private String type;

    private long size;

    public String getPath() {
        return path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * No check is made here, so a zero or negative size is stored as given.
     */
    public void setSize(long size) {
        this.size = size;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    @NonNull
    @Override
    public String toString() {
        return "FileInfo{" +
                "name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", type='" + type + '\'' +
                ", size=" + size +
                '}';
    }
}
