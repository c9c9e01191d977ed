// Stand-in for com.google.android.gms.common.api.Status (play-services-base), in-process, for running under Robolectric.
package com.google.android.gms.common.api;

public class Status {
    private final String statusMessage;

    public Status(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    /** The message the sign-in screen gave, or null when it gave none. */
    public String getStatusMessage() {
        return statusMessage;
    }

    @Override
    public String toString() {
        return "Status{statusMessage=" + statusMessage + "}";
    }
}
