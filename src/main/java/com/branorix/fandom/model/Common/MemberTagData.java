/*
 * Public record pairing a member id with a member tag, a post tag and a selection state.
 */
package com.branorix.fandom.model.Common;

public class MemberTagData {
    public int member_id;
    public String member_tag;
    public String post_tag;
    public int selected;       //0 : 미선택 / 1 : 선택
}
