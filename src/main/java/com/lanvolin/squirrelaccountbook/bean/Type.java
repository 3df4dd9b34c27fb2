/*
 * Two-valued enum whose toString gives its number, so OutPut prints "0" and InPut prints "1".
 */
package com.lanvolin.squirrelaccountbook.bean;

public enum Type {  
    OutPut(0),  
    InPut(1);  
      
    public int value;  
  
    private Type(int value) {  
        this.value = value;  
    }  
  
    @Override  
    public String toString() {  
        return value+"";  
    }  
}
