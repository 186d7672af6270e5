/*
 * Persisted Realm record for a workout. It holds a primary-key id, an optional sid, a required
 * indexed title, text content, an avatar, purchase data (flags, product id and coin price) and an
 * ordered list of Action steps. The free product id is also classified into a FreeProductIdType,
 * which is computed in memory and not stored.
 */
package com.pribetix.sevenworkout.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import org.apache.commons.lang3.StringUtils;

public class Exercise extends RealmObject {
    @PrimaryKey
    private int id;

    private String sid;

    @Required
    @Index
    private String title;
    private String content;

    private String avatar;

    private boolean builtin;

    private boolean purchased;
    private String productId;
    private int coins;

    private String freeProductId;

    /**
     * Ordered steps of the workout; Realm keeps these as links to Action records.
     */
    private RealmList<Action> actions;

    @Ignore
    private FreeProductIdType freeProductIdType;

    private boolean shared;

    public Exercise() {
        freeProductIdType = FreeProductIdType.None;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isBuiltin() {
        return builtin;
    }

    public void setBuiltin(boolean builtin) {
        this.builtin = builtin;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public RealmList<Action> getActions() {
        return actions;
    }

    public void setActions(RealmList<Action> actions) {
        this.actions = actions;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public String getFreeProductId() {
        return freeProductId;
    }

    public void setFreeProductId(String freeProductId) {
        this.freeProductId = freeProductId;
    }

    /**
     * An empty or null free product id yields None. Otherwise the id is compared ignoring case:
     * "perfectcolors" gives Colors and "perfectcollage" gives Collage, and the result is cached in
     * the field. Any other id leaves the field at None, so it is checked again on each call. Once
     * a type is cached, a later setFreeProductId with another non-empty id does not change the
     * returned type.
     */
    public FreeProductIdType getFreeProductIdType() {
        if (StringUtils.isEmpty(getFreeProductId())) {
            return FreeProductIdType.None;
        }
        if (freeProductIdType == FreeProductIdType.None) {
            String productId = getFreeProductId();
            if (StringUtils.equalsIgnoreCase(productId, "perfectcolors")) {
                freeProductIdType = FreeProductIdType.Colors;
            } else if (StringUtils.equalsIgnoreCase(productId, "perfectcollage")) {
                freeProductIdType = FreeProductIdType.Collage;
            }
        }
        return freeProductIdType;
    }
}
