// Stand-in for the UtoVR player SDK's UVMediaType: the source format.
package com.utovr.player;

public enum UVMediaType {
    UVMEDIA_TYPE_MP4
}
