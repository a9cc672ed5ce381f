/*
 * Top-level envelope of an API answer; its public code and body fields are filled by name and read
 * through the getters.
 */
package com.veldelin.http;

/**
 * The API's answer, as fastjson fills it: a result code, 0 on success, and the body.
 */
public class ApiResponse {
    public int showapi_res_code;
    public ApiBody showapi_res_body;

    public int getShowapi_res_code() {
        return showapi_res_code;
    }

    public ApiBody getShowapi_res_body() {
        return showapi_res_body;
    }
}
