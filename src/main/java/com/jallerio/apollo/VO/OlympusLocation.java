package com.jallerio.apollo.VO;

/**
 * A venue found near a location. HomeActivity keeps lists of them but reads no member yet.
 */
public class OlympusLocation {
}
