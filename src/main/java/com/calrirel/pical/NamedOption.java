/*
 * Contract for a selectable option that exposes a display label and an integer id.
 */
package com.calrirel.pical;

public interface NamedOption {
  String getLabel();

  int getId();

}
