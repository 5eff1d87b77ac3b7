package com.calrirel.pical;

/**
 * Exposes a dua category as a NamedOption: id as its id, text as its label.
 */
public class ZekrItem implements NamedOption {
    public int id;
    public String text;

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getLabel() {
        return text;
    }
}
