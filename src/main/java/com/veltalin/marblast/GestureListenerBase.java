package com.veltalin.marblast;

import com.badlogic.gdx.input.GestureDetector;

/**
 * Gesture listener whose events do nothing until overridden.
 */
public class GestureListenerBase extends GestureDetector.GestureAdapter {
}
