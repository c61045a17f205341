/*
 * Declares a public class with no fields, methods or constructors.
 */
package net.dortato.zainmalonga.dortato.utils.vendor;

public class DatePickerUtil {
}
