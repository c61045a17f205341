package net.dortato.zainmalonga.dortato.model.room.repositories;

import android.arch.persistence.room.Dao;

/**
 * Room access to the stored choices.
 */
@Dao
public interface ChoiceRepository {
}
