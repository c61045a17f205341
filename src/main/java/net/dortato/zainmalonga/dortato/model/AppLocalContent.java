/*
 * Shared, mutable array of image resource ids; as written it has no entries.
 */
package net.dortato.zainmalonga.dortato.model;

public class AppLocalContent {
    public static int[] appRandomImageResources = {

    };
}
