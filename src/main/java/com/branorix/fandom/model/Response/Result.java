/*
 * Status block each response class here reads under the Result key.
 */
package com.branorix.fandom.model.Response;

public class Result {
    public int code =0;
    public String msg="";
}
