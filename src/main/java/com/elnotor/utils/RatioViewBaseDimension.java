/*
 * Tells a ratio view which side to keep as given. Width maps to 0 and Height to 1, and any integer
 * other than 0 reads back as Height.
 */
package com.elnotor.utils;

public enum RatioViewBaseDimension {
    Width,
    Height;

    public int toInteger(){
        if(Width == this) {
            return 0;
        } else {
            return 1;
        }
    }

    public static RatioViewBaseDimension fromInteger(int value) {
        if(0 == value){
            return Width;
        } else {
            return Height;
        }
    }
}
