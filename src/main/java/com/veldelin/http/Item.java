package com.veldelin.http;

/**
 * One loaded item handed to ResultCallback.
 */
public class Item {
}
