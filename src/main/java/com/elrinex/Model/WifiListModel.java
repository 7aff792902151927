/*
 * One scanned network, whose WifiRSSI is shown by WifiListAdaptor as dBm.
 */
package com.elrinex.Model;

public class WifiListModel {
    public String WifiName;
    public int WifiRSSI;
}
