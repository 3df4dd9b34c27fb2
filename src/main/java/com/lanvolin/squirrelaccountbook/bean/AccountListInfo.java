/*
 * Serializable AccountInfo subclass for one list row. It adds the category name and image, book
 * name, a state int, headTime in milliseconds, headmonry and headIndex. It only stores values; the
 * base fields come from AccountInfo.
 */
package com.lanvolin.squirrelaccountbook.bean;

import java.io.Serializable;

public class AccountListInfo  extends AccountInfo implements Serializable {
private static final long serialVersionUID = 1L;
private long headTime;  //毫秒值
private String categoryname;
private String categoryImage;
private String bookname;
private int state;
private double headmonry;
private int headIndex;

public double getHeadmonry() {
	return headmonry;
}
public void setHeadmonry(double headmonry) {
	this.headmonry = headmonry;
}
public String getCategoryImage() {
	return categoryImage;
}
public void setCategoryImage(String categoryImage) {
	this.categoryImage = categoryImage;
}
public int getState() {
	return state;
}
public void setState(int state) {
	this.state = state;
}
public String getCategoryname() {
	return categoryname;
}
public void setCategoryname(String categoryname) {
	this.categoryname = categoryname;
}
public String getBookname() {
	return bookname;
}
public void setBookname(String bookname) {
	this.bookname = bookname;
}

public long getHeadTime() {
	return headTime;
}
public void setHeadTime(long headTime) {
	this.headTime = headTime;
}

public int getHeadIndex() {
	return headIndex;
}

public void setHeadIndex(int headIndex) {
	this.headIndex = headIndex;
}

/**
 * headTime is a long, yet it is printed between single quotes like the string fields; the parent's
 * toString is appended after the closing brace.
 */
@Override
	public String toString() {
		return "AccountListInfo{" +
				"headTime='" + headTime + '\'' +
				", categoryname='" + categoryname + '\'' +
				", categoryImage='" + categoryImage + '\'' +
				", bookname='" + bookname + '\'' +
				", state=" + state +
				", headmonry=" + headmonry +
				", headIndex=" + headIndex +
				"} " + super.toString();
	}
}
