/*
 * Gson binds the Result and Param keys to these fields. Param is a flat post record whose fields
 * are public and also have getters, so values can be read or overwritten either way. It has every
 * field of PostData except menu and idol_id.
 */
package com.branorix.fandom.model.Response;

import com.google.gson.annotations.SerializedName;

public class RGetPost {
    @SerializedName("Result")
    Result result;
    @SerializedName("Param")
    Param param;

    public Result getResult() {
        return result;
    }

    public Param getParam() {
        return param;
    }

    public class Param {
        /**
         * These public fields are what the getters return, so writing one directly changes what
         * its getter reports.
         */
        public int post_id;
        public int score;
        public long user_id;
        public String nickname;
        public String title;
        public String text;
        public String image_url;
        public int image_num;
        public String date;
        public String options;
        public String profile_url;
        public String tag;
        /**
         * The ints star, comment and view_count each read 0 when the JSON omits them.
         */
        public int star;
        public int comment;
        public int view_count;

        public int getPost_id() {
            return post_id;
        }

        public int getScore() {
            return score;
        }

        public long getUser_id() {
            return user_id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public String getOptions() {
            return options;
        }

        public String getImage_url() {
            return image_url;
        }

        public int getImage_num() {
            return image_num;
        }

        public String getDate() {
            return date;
        }

        public String getProfile_url() {
            return profile_url;
        }

        public String getTag() {
            return tag;
        }

        public int getStar() {
            return star;
        }

        /**
         * Returns an int, not comment text; comment text lives in CommentData.comment.
         */
        public int getComment() {
            return comment;
        }

        public int getView_count() {
            return view_count;
        }


    }
}
