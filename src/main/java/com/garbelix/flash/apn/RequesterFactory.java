/*
 * Returns a new DefaultRequester on every call; getRequester just delegates to create, and nothing
 * is cached.
 */
package com.garbelix.flash.apn;

public final class RequesterFactory {
    private static int version = 1;

    public static BaseRequester create() {
        return new DefaultRequester();
    }

    public static BaseRequester getRequester() {
        return create();
    }
}
