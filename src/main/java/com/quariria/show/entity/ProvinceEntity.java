package com.quariria.show.entity;

import java.util.ArrayList;

/**
 * A province and the names of its cities.
 */
public class ProvinceEntity {

	private String name;
	private ArrayList<String> city;

	public ProvinceEntity(String name, ArrayList<String> city) {
		this.name = name;
		this.city = city;
	}

	public String getName() {
		return name;
	}

	/**
	 * This returns the stored list itself, so changes made by callers show up in this entity.
	 */
	public ArrayList<String> getCity() {
		return city;
	}
}
