/*
 * Holds one page string, the same shape as a row of the Page table.
 */
package com.elrinex.Model;

public class PageModel {
    public String page;
}
