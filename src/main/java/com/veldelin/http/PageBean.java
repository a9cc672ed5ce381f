/*
 * Paging counts plus the page's entries, each kept as a raw JSONObject read by key, for example
 * with getIntValue.
 */
package com.veldelin.http;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * One page of results, as the server sent it.
 */
public class PageBean {
    public int allPages;
    public int currentPage;
    public int allNum;
    public int maxResult;
    public List<JSONObject> contentlist;
}
