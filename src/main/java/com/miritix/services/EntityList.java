/*
 * Is the reply shape of the paged CmsApi calls, such as GetArticles and GetMultiMediaItems, with a
 * getter and setter for each field.
 */
package com.miritix.services;

import java.util.ArrayList;

/** One page of CMS entities: the page number, its size and the total count. */
public class EntityList<T> {
    private ArrayList<T> entities;
    private int pageNo;
    /**
     * Boxed, so the getter returns null when no size was set, while the int setter cannot store
     * null.
     */
    private Integer pageSize;
    private int totalEntities;

    public ArrayList<T> getEntities() { return entities; }
    public void setEntities(ArrayList<T> entities) { this.entities = entities; }
    public int getPageNo() { return pageNo; }
    public void setPageNo(int pageNo) { this.pageNo = pageNo; }
    public Integer getPageSize() { return pageSize; }
    public void setPageSize(int pageSize) { this.pageSize = pageSize; }
    public int getTotalEntities() { return totalEntities; }
    public void setTotalEntities(int totalEntities) { this.totalEntities = totalEntities; }
}
