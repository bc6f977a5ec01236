/*
 * Maps an API version label to its ordinal number through the VERSIONS enum, which pairs each
 * number with a label.
 */
package com.garbetra.lib.api.client;

public class Api {

    public enum VERSIONS {

        VERSION_1_0(1, "1.0"),
        VERSION_1_1(2, "1.1"),
        VERSION_1_2(3, "1.2");

        private final int NUMBER;
        private final String LABEL;

        private VERSIONS(int number, String label) {
            this.NUMBER = number;
            this.LABEL = label;
        }

        public int number() {
            return NUMBER;
        }

        public String label() {
            return LABEL;
        }

    }

    /**
     * Labels match exactly, for example "1.1" gives 2, and any unknown label falls back to 1; a
     * null version throws.
     */
    public int getApiVersion(String version) {
        if (version.equals(VERSIONS.VERSION_1_2.LABEL)) {
            return VERSIONS.VERSION_1_2.NUMBER;
        } else if (version.equals(VERSIONS.VERSION_1_1.LABEL)) {
            return VERSIONS.VERSION_1_1.NUMBER;
        } else {
            return VERSIONS.VERSION_1_0.NUMBER;
        }
    }
}
