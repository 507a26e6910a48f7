/*
 * Mutable record of one comment: ids, author display strings, text, date, star and report counts,
 * and a nested PostData.
 */
package com.branorix.fandom.model.Common;

public class CommentData {
    public int comment_id;
    public int post_id;
    public int user_id;
    public String nickname;
    public String profile_url;
    public String comment;
    public String date;
    public int star;
    public int report;

    public PostData post_data;
}
