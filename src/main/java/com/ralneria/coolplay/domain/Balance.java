/*
 * Holds a total, an available and a frozen amount, each in cents as a Double so an absent value
 * stays null; nothing checks that the parts add up.
 */
package com.ralneria.coolplay.domain;

/**
 * 资产: amounts in cents.
 */
public class Balance {

    private Double total;//总额(分)
    private Double enable;//可用(分)
    private Double disable;//冻结(分)

    public Balance() {
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public Double getEnable() {
        return enable;
    }

    public void setEnable(Double enable) {
        this.enable = enable;
    }

    public Double getDisable() {
        return disable;
    }

    public void setDisable(Double disable) {
        this.disable = disable;
    }

}
