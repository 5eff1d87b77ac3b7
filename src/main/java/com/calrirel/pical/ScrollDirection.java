/*
 * Three scrolling states: stopped, moving up, moving down.
 */
package com.calrirel.pical;

public enum ScrollDirection {
    STOP, UP, DOWN
}
