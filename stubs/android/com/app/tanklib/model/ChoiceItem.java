/*
 * Stand-in for the in-house library com.app.tanklib (not served by any registry): one choice of a
 * picker list (a code and its display text). Written from the app's callers; called members only.
 */
package com.app.tanklib.model;

import java.io.Serializable;

public class ChoiceItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String index;
    public String itemName;

    public ChoiceItem() {
    }

    public ChoiceItem(String index, String itemName) {
        this.index = index;
        this.itemName = itemName;
    }
}
