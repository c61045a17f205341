/*
 * Declares the Room database with the Choice table at schema version 1, without exporting the
 * schema.
 */
package net.dortato.zainmalonga.dortato.model.room;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

import net.dortato.zainmalonga.dortato.model.room.entities.Choice;
import net.dortato.zainmalonga.dortato.model.room.repositories.ChoiceRepository;

/**
 * The app's Room database, built by AppDelegate.
 */
@Database(entities = {Choice.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    // Room generates the body that hands out the choice DAO.
    public abstract ChoiceRepository choiceRepository();
}
