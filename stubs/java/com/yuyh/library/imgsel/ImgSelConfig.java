/*
 * Stand-in for the image selector library's ImgSelConfig (com.yuyh.library.imgsel 1.x): how the selector shows.
 */
package com.yuyh.library.imgsel;

public class ImgSelConfig {

    final ImageLoader loader;
    final boolean multiSelect;
    /**
     * This stub stores the colour but never reads it, whereas the library colours the status bar
     * of its screens with it.
     */
    final int statusBarColor;

    private ImgSelConfig(Builder builder) {
        loader = builder.loader;
        multiSelect = builder.multiSelect;
        statusBarColor = builder.statusBarColor;
    }

    public static class Builder {
        private final ImageLoader loader;
        private boolean multiSelect;
        private int statusBarColor;

        public Builder(ImageLoader loader) {
            this.loader = loader;
        }

        public Builder multiSelect(boolean multiSelect) {
            this.multiSelect = multiSelect;
            return this;
        }

        public Builder statusBarColor(int statusBarColor) {
            this.statusBarColor = statusBarColor;
            return this;
        }

        public ImgSelConfig build() {
            return new ImgSelConfig(this);
        }
    }
}
