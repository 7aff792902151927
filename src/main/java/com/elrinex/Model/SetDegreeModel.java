/*
 * An empty class with no fields or methods.
 */
package com.elrinex.Model;

public class SetDegreeModel {
}
