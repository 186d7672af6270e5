/*
 * Persisted Realm record for a reminder. It holds a primary-key id, a required time, an integer
 * days value and an enabled flag, plus a display string built from the time.
 */
package com.pribetix.sevenworkout.model;

import com.pribetix.sevenworkout.helper.FormatterUtils;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.Date;

public class Reminder extends RealmObject {
    @PrimaryKey
    private int id;

    @Required
    private Date time;

    /**
     * Not persisted; it is filled on the first getTimeString call.
     */
    @Ignore
    private String timeString;

    private int days;
    private boolean enabled;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns null when there is no time. Otherwise it formats the time once with
     * FormatterUtils.formatTime and reuses the cached text, so a later setTime does not refresh
     * it.
     */
    public String getTimeString() {
        if (getTime() == null) {
            return null;
        }
        if (timeString == null) {
            timeString = FormatterUtils.formatTime(getTime());
        }
        return timeString;
    }
}
