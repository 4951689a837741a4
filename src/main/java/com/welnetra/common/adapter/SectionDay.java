package com.welnetra.common.adapter;

/**
 * The day ("yyyy-MM-dd") of an album section header, which holds a file's "yyyy-MM-dd HH:mm".
 */
final class SectionDay {

    static String of(String header) {
        return header != null && header.length() > 10 ? header.substring(0, 10) : header;
    }
}
