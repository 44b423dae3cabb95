/*
 * A label and its value, both kept as display text.
 */
package com.wellaren.data;

/**
 * One labelled value of a statistics list.
 */
public class StatisticsItem {
	public String label;
	public String value;
}
