/*
 * Holds the label, int image value and price of one choice, all set by the only constructor and
 * replaceable later through setters; no value is checked, so a null name or a negative amount is
 * kept as given.
 */
package com.ralneria.coolplay.domain;

/**
 * A penalty choice of the penalty dialog.
 */
public class MulctItem {

    private String name;
    private int image;
    private double amount;

    public MulctItem(String name, int image, double amount) {
        this.name = name;
        this.image = image;
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

}
