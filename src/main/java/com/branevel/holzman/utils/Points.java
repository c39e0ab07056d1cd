/*
 * Fixed set of levels, each holding display text, a short label and an int color. get maps a text
 * back to its level regardless of case.
 */
package com.branevel.holzman.utils;

import java.util.EnumSet;
import java.util.Iterator;

public enum Points
{
	GUARDED("Guarded", "OK", 0xFF729F00),
	ELEVATED("Elevated", "GOOD", 0xFFFFCC00),
	HIGH("High", "HOT", 0xFFFF6600),
	SEVERE("Severe", "EPIC", 0xFFCC0000);
	
	//////////////////////////
	// PRIVATE MEMBERS
	//////////////////////////
	
	private final String m_text, m_name;
	private final int m_hexColor;
	
	//////////////////////////
	// CONSTRUCTORS
	//////////////////////////
	
	private Points(String text, String name, int hexColor)
	{
		m_text = text;
		m_name = name;
		m_hexColor = hexColor;
	}
	
	//////////////////////////
	// METHODS
	//////////////////////////
	
	public String getText()
	{
		return m_text;
	}
	
	public String getName()
	{
		return m_name;
	}
	
	public int getHexColor()
	{
		return m_hexColor;
	}
	
	//////////////////////////
	// STATIC METHODS
	//////////////////////////
	
	public static Points get (String pointsLevel)
	{
		// iterate through the points levels
		Iterator<Points> iterator = EnumSet.allOf(Points.class).iterator();
		// Compares against the text and not the short name, ignoring case. For example, "high"
		// returns HIGH, while "HOT" matches no text and returns null.
		while (iterator.hasNext())
		{
			Points points = iterator.next();
			
			// return if found (case-insensitive)
			if (points.getText().toLowerCase().equals(pointsLevel.toLowerCase()))
			{
				return points;
			}
		}
		
		// not found
		return null;
	}
}
