package com.google.android.gms.common.api;

/**
 * Stand-in for com.google.android.gms.common.api.Api (play-services-base): the handle of a Google
 * API that GoogleApiClient.Builder.addApi takes.
 */
public final class Api<O> {

    /** Options of an API that takes none. */
    public static final class NoOptions {
        private NoOptions() {
        }
    }

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
