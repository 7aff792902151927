/*
 * Plain holder pairing User_ID with Register_ID. It has no behaviour of its own.
 */
package com.elrinex.Model;

public class FcmParameterModel {
    public String User_ID;
    public String Register_ID;
}
