/*
 * Holds a single string, MainTopic. It has no behaviour.
 */
package com.elrinex.Model;

public class HelpModel {
    public String MainTopic;
}
