/*
 * Declares an empty model class that holds no fields and defines no methods.
 */
package com.quanevel.JebKhata.Models;

public class AlarmContentModel {

}
