/*
 * A cluster with a name, a location and its zones, read through getters only, since nothing here
 * sets the fields.
 */
package net.dortato.zainmalonga.dortato.model.pojos;

import java.util.List;

public class Cluster {
    private String name;
    private Location location;
    private List<Zone> zones;

    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location;
    }

    public List<Zone> getZones() {
        return zones;
    }
}
