/*
 * Holds the package's C2D_MESSAGE permission name as a constant.
 */
package com.zenlavex.marbeltrainstation;

public final class Manifest {

	public static final class permission {
		public static final String C2D_MESSAGE = "com.zenlavex.marbeltrainstation.permission.C2D_MESSAGE";
	}
}
