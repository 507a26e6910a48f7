/*
 * Four identity strings and no user_id field; a user_id comes back in RLoginCheck.Param.
 */
package com.branorix.fandom.model.Request;

public class LoginCheck {
    public String email;
    public String unique_id;
    public String google_token;
    public String device_id;
}
