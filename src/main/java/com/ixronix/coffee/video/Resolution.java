package com.ixronix.coffee.video;

/**
 * An output frame size in pixels, width by height.
 */
public class Resolution {

    public static final Resolution RESOLUTION_720P = new Resolution(1280, 720);

    private final int width;
    private final int height;

    private Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The same size turned a quarter: width and height swapped, as for a portrait video.
     */
    public Resolution rotate() {
        return new Resolution(height, width);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
