// Plain stand-in for the outside library com.chenenyu.areapicker (province/city picker), written from this app's calls.
package com.chenenyu.areapicker;

/**
 * 选到哪一级。
 */
public enum PickLevel {
    /** 先选省，再选市 */
    PROVINCE_CITY
}
