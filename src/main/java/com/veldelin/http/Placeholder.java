/*
 * An empty public class with no declared fields, methods or constructors.
 */
package com.veldelin.http;

public class Placeholder {
}
