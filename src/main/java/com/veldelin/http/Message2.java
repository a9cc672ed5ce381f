package com.veldelin.http;

/**
 * A message handed to ResultCallback.onMessage.
 */
public class Message2 {
}
