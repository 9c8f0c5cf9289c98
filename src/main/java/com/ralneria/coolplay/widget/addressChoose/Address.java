package com.ralneria.coolplay.widget.addressChoose;

/**
 * One entry of a wheel: a district or county name. Provinces and cities are entries too, so one
 * text adapter serves all three wheels.
 */
public class Address {

    private String name;

    Address() {
    }

    public Address(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
