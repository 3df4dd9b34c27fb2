/*
 * A mutable summary entry for one category, carrying its money, a ratio and a maximum amount that
 * are all set from outside; none is computed here. Comparable lets a list of entries be sorted
 * directly. compareTo reads only money, so two entries with equal money compare as 0 whatever
 * their other fields hold.
 */
package com.lanvolin.squirrelaccountbook.bean;

/**
 * One category's entry in a summary. The natural order is by money, largest first.
 */
public class MonthCollectInfo implements Comparable<MonthCollectInfo> {

    private int imageType;
    private String type;
    private int typeId;
    private String typename;
    private double money;
    private double rotio;//比例
    private double maxMoney;//最大金额

    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public String getType() {
        return type;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public double getRotio() {
        return rotio;
    }

    public void setRotio(double rotio) {
        this.rotio = rotio;
    }

    public double getMaxMoney() {
        return maxMoney;
    }

    public void setMaxMoney(double maxMoney) {
        this.maxMoney = maxMoney;
    }

    @Override
    public int compareTo(MonthCollectInfo another) {
        // The arguments are swapped so that more money sorts first. For 50.0 against 20.0,
        // Double.compare(20.0, 50.0) gives -1, so the 50.0 entry comes before. Unlike subtraction,
        // Double.compare also gives NaN a fixed place.
        return Double.compare(another.getMoney(), getMoney());
    }
}
