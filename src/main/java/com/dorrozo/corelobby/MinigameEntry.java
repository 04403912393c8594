/*
 * Plain holder of four text fields describing one minigame entry.
 */
package com.dorrozo.corelobby;

class MinigameEntry {
    String velocityName;
    String title;
    String shortDesc;
    String icon;
}
