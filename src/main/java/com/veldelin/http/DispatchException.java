/*
 * Unchecked, so code that posts to the looper need not declare it.
 */
package com.veldelin.http;

/**
 * Thrown when a dispatch message can't be posted to the looper.
 */
class DispatchException extends RuntimeException {
    DispatchException(String message) {
        super(message);
    }
}
