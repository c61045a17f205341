/*
 * A location that carries only a name, read through one getter.
 */
package net.dortato.zainmalonga.dortato.model.pojos;

public class Location {
    private String name;

    public String getName() {
        return name;
    }
}
