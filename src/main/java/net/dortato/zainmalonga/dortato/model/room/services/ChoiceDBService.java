/*
 * Keeps the choice repository taken from the application database that AppDelegate holds, looked
 * up once per instance at construction.
 */
package net.dortato.zainmalonga.dortato.model.room.services;

import net.dortato.zainmalonga.dortato.AppDelegate;
import net.dortato.zainmalonga.dortato.model.room.repositories.ChoiceRepository;

public class ChoiceDBService {

    private ChoiceRepository repository;

    public ChoiceDBService() {
        this.repository = AppDelegate.getInstance().getAppDatabase().choiceRepository();
    }
}
