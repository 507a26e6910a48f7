/*
 * One media entry of a post, as listed in RGetMedia.Param.media_list.
 */
package com.branorix.fandom.model.Common;

public class MediaData {
    public int media_id;
    public int order;
    public int post_id;
    public int type;
    public String contents;
    public String options;
}
