/*
 * A tag string with its score; the fields are public and also exposed through getters.
 */
package com.branorix.fandom.model.Common;

public class TagData {
    public String tag;
    public int score;

    public int getScore() {
        return score;
    }

    public String getTag() {
        return tag;
    }
}
