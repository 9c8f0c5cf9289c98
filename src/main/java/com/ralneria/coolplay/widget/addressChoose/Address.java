package com.ralneria.coolplay.widget.addressChoose;

/**
 * One entry of the area wheel: a district or county name.
 */
public class Address {

    private final String name;

    public Address(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
