// Stand-in for Google UMP SDK: com.google.android.ump.ConsentRequestParameters.
package com.google.android.ump;

public final class ConsentRequestParameters {
    private ConsentRequestParameters() {
    }

    public static final class Builder {
        /**
         * This stub's builder takes no settings and builds an empty object, while UMP's builder
         * also sets under-age tagging and debug settings.
         */
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
