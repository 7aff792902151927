/*
 * Plain fields for one station reading. Temperature is a boxed Double, so it can be null.
 */
package com.elrinex.Model;

public class Datas {
    public String LocationName;
    public String ClientName;
    public String ESP_ID;
    public String Mode;
    public Double Temperature;
    public String InsertTime;
}
