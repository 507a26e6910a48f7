package com.leocardz.link.preview.library;

/**
 * Stand-in for the leocardz link preview's LinkPreviewCallback (not served by any registry here); written from this
 * app's calls. Both methods run on the main thread.
 */
public interface LinkPreviewCallback {

    void onPre();

    void onPos(SourceContent sourceContent, boolean isNull);
}
