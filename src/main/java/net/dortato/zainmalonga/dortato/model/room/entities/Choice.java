package net.dortato.zainmalonga.dortato.model.room.entities;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * A choice that the data sync brings from the back end.
 */
@Entity
public class Choice {
    /**
     * Room does not generate this key (no autoGenerate); setId must supply it.
     */
    @PrimaryKey
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
