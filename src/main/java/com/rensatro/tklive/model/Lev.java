/*
 * Level entry with name, level number, star counts and full name.
 */
package com.rensatro.tklive.model;

public class Lev {

	public String name;
	public int lev;
	public int init_star;
	public int star;
	public String full_name;
}
