/*
 * A zone with a numeric id and a name, plus a reference back to a Cluster.
 */
package net.dortato.zainmalonga.dortato.model.pojos;

public class Zone {
    private int id;
    private String name;
    private Cluster cluster;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Cluster getCluster() {
        return cluster;
    }
}
