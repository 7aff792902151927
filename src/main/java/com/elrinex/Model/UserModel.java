/*
 * Holds two strings, NameSurname and UserRoles, and has no behaviour.
 */
package com.elrinex.Model;

public class UserModel {
    public String NameSurname;
    public String UserRoles;
}
