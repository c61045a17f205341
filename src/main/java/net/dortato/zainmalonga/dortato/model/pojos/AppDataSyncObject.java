/*
 * Gson target for the sync response, holding a list of Choice entities.
 */
package net.dortato.zainmalonga.dortato.model.pojos;

import java.util.List;

import net.dortato.zainmalonga.dortato.model.room.entities.Choice;

public class AppDataSyncObject {
    private List<Choice> choices ;
}
