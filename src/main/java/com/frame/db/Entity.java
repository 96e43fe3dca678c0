/*
 * Declares an empty Entity class with no fields or methods.
 */
package com.frame.db;

public class Entity {
}
