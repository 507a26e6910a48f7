package com.leocardz.link.preview.library;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the leocardz link preview's SourceContent (not served by any registry here); written from this app's
 * calls. What TextCrawler read from a page; empty strings and no images when nothing was read.
 */
public class SourceContent {
    String title = "";
    String description = "";
    final List<String> images = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getImages() {
        return images;
    }
}
