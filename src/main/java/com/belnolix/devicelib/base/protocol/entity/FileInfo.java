/*
 * Holds one device file's name length, size and name, fixed at construction; only the size and
 * name have getters.
 */
package com.belnolix.devicelib.base.protocol.entity;

/**
 * 设备上的FIT文件
 */
public class FileInfo {

    private int nameLen;
    private int fileSize;
    private String name;

    public FileInfo(int nameLen, int fileSize, String name) {
        this.nameLen = nameLen;
        this.fileSize = fileSize;
        this.name = name;
    }

    public int getFileSize() {
        return fileSize;
    }

    public String getName() {
        return name;
    }
}
