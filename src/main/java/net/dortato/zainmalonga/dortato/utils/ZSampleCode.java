/*
 * Declares a public class with no fields or methods.
 */
package net.dortato.zainmalonga.dortato.utils;

public class ZSampleCode {
}
