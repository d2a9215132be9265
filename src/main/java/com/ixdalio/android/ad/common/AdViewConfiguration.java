package com.ixdalio.android.ad.common;

/**
 * One ad size of a network that takes an id per size (Leadbolt sections, Smaato ad spaces): the id and the size
 * in dp.
 */
public class AdViewConfiguration {

    private final String id;
    private final int width;
    private final int height;

    public AdViewConfiguration(String id, int width, int height) {
        this.id = id;
        this.width = width;
        this.height = height;
    }

    /**
     * Map key of the configurations of a network for an ad place or type.
     */
    public static class Key {

        private final int type;
        private final AdNetwork network;

        public Key(int type, AdNetwork network) {
            this.type = type;
            this.network = network;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key && ((Key) o).type == type && ((Key) o).network == network;
        }

        @Override
        public int hashCode() {
            return 31 * type + (network == null ? 0 : network.hashCode());
        }
    }
}
