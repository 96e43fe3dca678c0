/*
 * Declares an empty class with no fields or methods.
 */
package com.garnofen.ecj.model;

public class DoubleDataList
{
}
