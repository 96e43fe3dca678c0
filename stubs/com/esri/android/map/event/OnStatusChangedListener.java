/* Stand-in for the ArcGIS runtime (a renderer that cannot be had here): a layer's status. */
package com.esri.android.map.event;

public interface OnStatusChangedListener {
    enum STATUS {
        INITIALIZED(0), LAYER_LOADED(1), INITIALIZATION_FAILED(-1000), LAYER_LOADING_FAILED(-1001);

        private final int value;

        STATUS(int value) {
            this.value = value;
        }

        public static STATUS fromInt(int value) {
            for (STATUS status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
            return null;
        }
    }
}
