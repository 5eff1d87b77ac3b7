/*
 * Declares a subclass that adds nothing, so it behaves exactly like ActivityNote.
 */
package com.calrirel.pical;

public class ActivityNoteSingle extends ActivityNote {
}
