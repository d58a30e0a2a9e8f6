// Stand-in for the outside library's com.imageutil.ImageConfiguration: the image loader's global settings (the app loads no images through it).
package com.imageutil;

public class ImageConfiguration {
    static boolean debug;
    static int connectTimeout, readTimeout;

    public static class Builder {
        private boolean debug;
        private int connectTimeout, readTimeout;

        public Builder isDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder timeOut(int connectTimeout, int readTimeout) {
            this.connectTimeout = connectTimeout;
            this.readTimeout = readTimeout;
            return this;
        }

        public void config() {
            ImageConfiguration.debug = debug;
            ImageConfiguration.connectTimeout = connectTimeout;
            ImageConfiguration.readTimeout = readTimeout;
        }
    }
}
