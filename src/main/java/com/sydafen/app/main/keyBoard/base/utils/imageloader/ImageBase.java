/*
 * Sorts image addresses by their scheme prefix and can strip that prefix.
 */
package com.sydafen.app.main.keyBoard.base.utils.imageloader;

/**
 * 图片地址的类型，如 file:///sdcard/a.png、assets://a.png
 */
public interface ImageBase {

    enum Scheme {
        HTTP("http"), HTTPS("https"), FILE("file"), CONTENT("content"), ASSETS("assets"), DRAWABLE("drawable"), UNKNOWN("");

        private final String prefix;

        Scheme(String scheme) {
            this.prefix = scheme + "://";
        }

        public static Scheme ofUri(String uri) {
            for (Scheme scheme : values()) {
                // UNKNOWN is skipped, so it is only the fallback; a null uri also falls through to
                // UNKNOWN.
                if (scheme != UNKNOWN && uri != null && uri.startsWith(scheme.prefix)) {
                    return scheme;
                }
            }
            return UNKNOWN;
        }

        /** 去掉本类型的前缀 */
        public String crop(String uri) {
            return this != UNKNOWN && uri.startsWith(prefix) ? uri.substring(prefix.length()) : uri;
        }

        /** 去掉地址的类型前缀 */
        public static String cropScheme(String uri) {
            // Takes null, since a null uri maps to UNKNOWN and is returned as is.
            return ofUri(uri).crop(uri);
        }
    }
}
