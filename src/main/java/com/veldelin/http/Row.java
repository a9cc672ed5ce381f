/*
 * Mutable holder whose package-private offset is written through setOffset.
 */
package com.veldelin.http;

/**
 * A row handed to ResultCallback.onRowUpdated, which writes its offset.
 */
public class Row {
    int offset;

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
