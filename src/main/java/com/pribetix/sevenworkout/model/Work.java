/*
 * Persisted Realm record of one workout session. It holds a primary-key id, required begin and end
 * dates and a link to the Exercise performed, plus a display range built from the two times.
 */
package com.pribetix.sevenworkout.model;

import com.pribetix.sevenworkout.helper.FormatterUtils;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.Date;

public class Work extends RealmObject {
    @PrimaryKey
    private int id;

    @Required
    private Date begin;

    @Required
    private Date end;

    /**
     * Not persisted; it is built lazily by getDuration.
     */
    @Ignore
    private String duration;

    private Exercise exercise;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getBegin() {
        return begin;
    }

    public void setBegin(Date begin) {
        this.begin = begin;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public Exercise getExercise() {
        return exercise;
    }

    public void setExercise(Exercise exercise) {
        this.exercise = exercise;
    }

    /**
     * Returns null if either date is missing. Otherwise it joins the formatTime text of each date
     * as "A - B" (begin A, end B) and caches the result, so changing begin or end afterwards does
     * not update it.
     */
    public String getDuration() {
        if (getBegin() == null || getEnd() == null) {
            return null;
        }
        if (duration == null) {
            duration = String.format("%s - %s", FormatterUtils.formatTime(getBegin()), FormatterUtils.formatTime(getEnd()));
        }
        return duration;
    }
}
