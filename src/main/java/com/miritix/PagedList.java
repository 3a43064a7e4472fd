/*
 * Generic container for a list of items and a separate count, under the JSON keys TotalUnPaged and
 * Items.
 */
package com.miritix;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class PagedList<T> {
    public void setTotalUnPaged(Integer TotalUnPaged) {
        this._TotalUnPaged = TotalUnPaged;
    }

    public Integer getTotalUnPaged() {
        return _TotalUnPaged;
    }

    public void setItems(ArrayList<T> Items) {
        this._Items = Items;
    }

    public ArrayList<T> getItems() {
        return _Items;
    }
    /**
     * This count is set on its own, so it can differ from Items.size(); nothing keeps the two in
     * step.
     */
    @JsonProperty("TotalUnPaged")
    private Integer _TotalUnPaged;
    @JsonProperty("Items")
    private ArrayList<T> _Items;

}
