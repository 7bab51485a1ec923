package com.dalnenex.videomake.util;

/**
 * One folder (bucket) of the device's images; path is a photo in it, shown as its thumbnail.
 */
public class Bucket {
    /**
     * The MediaStore bucket id, which is the key getImagesByBucket filters on.
     */
    private String id;
    private String name;
    private String path;

    public Bucket(String id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
