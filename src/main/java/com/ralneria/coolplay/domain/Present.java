/*
 * Name, int image value and price of one present, all required by the sole constructor so no
 * instance exists without them; setters can still change each one, and none of them validates its
 * input.
 */
package com.ralneria.coolplay.domain;

/**
 * A present of the present dialog.
 */
public class Present {

    private String name;
    private int image;
    private double amount;

    public Present(String name, int image, double amount) {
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
