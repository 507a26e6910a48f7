/*
 * Changes one alarm setting for user_id; RGetAlarm reads both settings back as ints.
 */
package com.branorix.fandom.model.Request;

public class SetAlarm {
    public String random_key;
    public String session_key;

    public long user_id;
    public int alarm_type;      //0 : comment_alarm / 1 : system_alarm
    /**
     * The value applied to the alarm chosen by alarm_type.
     */
    public int alarm_enable;
}
