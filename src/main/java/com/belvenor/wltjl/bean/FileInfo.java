package com.belvenor.wltjl.bean;

/**
 * One file's name, path and size, passed between screens as Gson JSON.
 */
public class FileInfo {
    public String fileName;
    public String filePath;
    public long fileSize;

    public long getFileSize() {
        return fileSize;
    }
}
