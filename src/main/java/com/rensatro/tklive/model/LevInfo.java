/*
 * Pairs the current level with the next level.
 */
package com.rensatro.tklive.model;

public class LevInfo {

	public Lev current;
	public Lev next;
}
