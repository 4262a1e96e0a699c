/*
 * Declares an empty abstract type with no fields or methods.
 */
package com.syvivex.horseracing;

public abstract class GameObject
{
}
