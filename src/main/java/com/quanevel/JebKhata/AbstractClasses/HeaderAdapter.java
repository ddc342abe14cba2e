/*
 * Declares an empty class with no fields, methods or declared superclass.
 */
package com.quanevel.JebKhata.AbstractClasses;

public class HeaderAdapter  {
}
