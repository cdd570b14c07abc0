/*
 * Pairs a file path with a second path string, and setters can replace both.
 */
package com.belrovo.chatapp.getset_package;

public class ImageFormatGetSet {
    /**
     * These empty-string initial values never survive, because the only constructor assigns both
     * fields, possibly with null.
     */
    private String filePath = "";
    private String thumpImage = "";

    public ImageFormatGetSet(String filePath, String thumpImage) {
        this.filePath = filePath;
        this.thumpImage = thumpImage;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getThumpImage() {
        return thumpImage;
    }

    public void setThumpImage(String thumpImage) {
        this.thumpImage = thumpImage;
    }
}
