/** Stand-in for AgentWeb's DefaultWebClient: only holds the OpenOtherPageWays enum the builder takes. */
package com.just.agentweb;

public final class DefaultWebClient {

    /** ASK: ask the user before a URL is opened in another app. */
    public enum OpenOtherPageWays {
        /**
         * Only ASK is defined here; AgentWeb's own OpenOtherPageWays also has DERECT and DISALLOW.
         */
        ASK
    }

    private DefaultWebClient() {
    }
}
