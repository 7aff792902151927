/*
 * Plain fields for one main-page row. Every value, rssi and maxTemp included, is kept as a String.
 */
package com.elrinex.Model;

public class MainPageModel {
    public String Location;
    public String Weather;
    public String User;
    public String rssi;
    public String maxTemp;
    public String havaIcon;
    public String manuelModeChange;
}
