/*
 * Replacement for the embedded HTTP server library com.tt.embeddedhttpserver, which no registry
 * serves: written here from what the app calls.
 */
package com.tt.embeddedhttpserver;

import java.io.OutputStream;

/** Answers a request under an alias by writing the whole response, status line included. */
public interface CustomRequestHandler {

    void handleRequest(HttpHead head, OutputStream output);
}
