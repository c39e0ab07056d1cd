/*
 * Holds one permission name as a string constant, nested under a permission class.
 */
package com.example.google.tv.leftnavbar;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.example.scoreapp.permission.C2D_MESSAGE";
	}
}
