/*
 * Three strings, Ssid, Password and PasswordA, with no behaviour.
 */
package com.elrinex.Model;

public class WlanParameter {
    public String Ssid;
    public String Password;
    public String PasswordA;
}
