// Stand-in for Umeng share's log texts (com.umeng.socialize.utils, not served): the messages the cache helpers log.
package com.umeng.socialize.utils;

public class LogMessages {
    public static class Storage {
        public static final String NO_EXTERNAL_STORAGE = "no external storage, the cache goes to the data directory";
    }

    public static class Stream {
        public static final String READ_FILE_FAILED = "reading the file failed";
        public static final String CLOSE_FAILED = "closing the stream failed";
        public static final String DETECT_TYPE_FAILED = "detecting the image type failed";
    }
}
