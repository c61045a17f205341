package net.dortato.zainmalonga.dortato.model.pojos;

import java.util.List;

/**
 * What the new-client form loads: the clusters, each with its location and zones.
 */
public class ClientRegistrationDataObject {
    /**
     * Only deserialization fills this; nothing here sets it, so it may be null.
     */
    private List<Cluster> clusters;

    public List<Cluster> getClusters() {
        return clusters;
    }
}
