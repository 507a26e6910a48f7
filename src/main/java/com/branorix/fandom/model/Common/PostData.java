/*
 * Public, mutable record of one post. It is nested in CommentData and RLockscreen.Param, and has
 * every field of RGetPost.Param plus menu and idol_id.
 */
package com.branorix.fandom.model.Common;

public class PostData {
    public int post_id;
    public int score;
    public long user_id;
    public String nickname;
    public String title;
    public String text;
    public String image_url;
    public int image_num;   //이미지 갯수
    public String date;
    public String options;
    public String profile_url;  //동영상 타입이면 썸네일 아니면 프로필 이미지
    public String tag;
    public int star;
    public int comment;

    public int menu;
    public int view_count;
    public int idol_id;
}
