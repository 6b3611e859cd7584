/*
 * A bound card identified by id. equals and hashCode use only id, so lists and sets treat two
 * cards with the same id as one card, whatever their other fields hold.
 */
package com.dallavan.community.pub.model.my;

import com.app.tanklib.model.AbsBaseVoSerializ;

import org.json.JSONObject;

/**
 * 功能：绑定的卡，按id判等
 */
public class MyCardVo extends AbsBaseVoSerializ {
    public String id;
    public String cardtype;
    public String cardname;
    public String cardno;

    @Override
    public boolean equals(Object o) {
        return o instanceof MyCardVo && id != null && id.equals(((MyCardVo) o).id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which stays consistent with equals because equals requires a
        // non-null id.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public void buideJson(JSONObject job) {
    }

    @Override
    public JSONObject toJson() {
        return null;
    }
}
