/*
 * Holds a left/top position as two floats, with no unit fixed here.
 */
package com.rensatro.tklive.model;

public class Position {

    public float left;
    public float top;
}
