package com.melnevo.index.testgap;

/** The location of a method in a file. */
public class MethodLocation {
}
