/*
 * Persisted Realm record for one step of an exercise. It has an integer id, a non-null source
 * string that Realm indexes for queries, a non-null title and a switchable flag.
 */
package com.pribetix.sevenworkout.model;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class Action extends RealmObject {
    /**
     * Realm treats this as the primary key, so each stored action needs a distinct id.
     */
    @PrimaryKey
    private int id;

    @Required
    @Index
    private String src;

    @Required
    private String title;

    private boolean switchable;


    /// Getters/Setters

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSwitchable() {
        return switchable;
    }

    public void setSwitchable(boolean switchable) {
        this.switchable = switchable;
    }
}
