/*
 * Per-label summary row for a month: label, image type, money, rotio, maxMoney and labelCount.
 * Ordering and equality use different fields. compareTo sorts by money from largest down, while
 * equals and hashCode look only at label. Two rows with the same label but different money are
 * therefore equal, yet compare as non-zero.
 */
package com.lanvolin.squirrelaccountbook.bean;

public class MonthCollectLabelInfo implements Comparable<MonthCollectLabelInfo>{

    private int _id;
    private  int imageType;
    private String label;
    private double money;
    private double rotio;   //比例
    private double maxMoney; //最大金额

    private int labelCount;

    public int getLabelCount() {
        return labelCount;
    }

    public void setLabelCount(int labelCount) {
        this.labelCount = labelCount;
    }

    public double getMaxMoney() {
        return maxMoney;
    }

    public void setMaxMoney(double maxMoney) {
        this.maxMoney = maxMoney;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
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

    @Override
    public String toString() {
        return "MonthCollectLabelInfo{" +
                "_id=" + _id +
                ", imageType=" + imageType +
                ", label='" + label + '\'' +
                ", money=" + money +
                ", rotio=" + rotio +
                ", maxMoney=" + maxMoney +
                '}';
    }

    @Override
    public int compareTo(MonthCollectLabelInfo another) {
      // Compares another against this, so larger money sorts first (descending).
      return Double.compare(another.getMoney(), getMoney()) ;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // A null label makes this row equal to nothing but itself, even another row whose label is
        // also null.
        if (o == null || getClass() != o.getClass() || label==null) return false;

        MonthCollectLabelInfo that = (MonthCollectLabelInfo) o;
        return label.equals(that.label);
    }

    @Override
    public int hashCode() {

        // A null label hashes like the fixed fallback string, which keeps hashCode from throwing;
        // equals still treats two such rows as unequal.
        return label==null?"其它".hashCode():label.hashCode();
    }
}
