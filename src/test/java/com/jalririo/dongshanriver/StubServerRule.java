package com.jalririo.dongshanriver;

import org.junit.rules.ExternalResource;

import stubserver.ListingServer;

/**
 * Starts the stand-in listing server (stubs/server) once per JVM and resets its data before each test.
 * Use: {@code @Rule public final StubServerRule server = new StubServerRule();}
 */
public class StubServerRule extends ExternalResource {
    private ListingServer server;

    @Override
    protected void before() {
        server = ListingServer.start();
        server.reset();
    }

    /** The running server, for registering handlers, reading data or the log. */
    public ListingServer server() {
        return server;
    }
}
