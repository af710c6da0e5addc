package com.telmenex.vkfastmessenger;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Holds the C2D_MESSAGE permission name declared for this package.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "com.telmenex.vkfastmessenger.permission.C2D_MESSAGE";
    }
}
