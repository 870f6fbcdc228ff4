/*
 * Lists overlay source kinds and maps each kind after OLSource_Unknown to the codes 16 to 21 in
 * declaration order; OLSource_Unknown maps to -1.
 */
package com.vellevik.live.publisher;

public enum OverlayType {
    OLSource_Unknown,
    OLSource_Picture,
    OLSource_Animate,
    OLSource_Logo,
    OLSource_Video,
    OLSource_Clock,
    OLSource_NB;

    public static int OverlayTypeToInt(OverlayType type) {
        int val = -1;

        // For example, OLSource_Logo gives 18; a null type throws NullPointerException at the
        // switch.
        switch (type) {
            case OLSource_Picture:
                val = 16;
                break;
            case OLSource_Animate:
                val = 17;
                break;
            case OLSource_Logo:
                val = 18;
                break;
            case OLSource_Video:
                val = 19;
                break;
            case OLSource_Clock:
                val = 20;
                break;
            case OLSource_NB:
                val = 21;
                break;
            case OLSource_Unknown:
                break;
        }

        return val;
    }
}
