/*
 * Wraps the one PageBean inside an ApiResponse body, readable as the public field or through the
 * getter.
 */
package com.veldelin.http;

/**
 * The body of an ApiResponse, holding the page of results.
 */
public class ApiBody {
    public PageBean pagebean;

    public PageBean getPagebean() {
        return pagebean;
    }
}
