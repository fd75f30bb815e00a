/*
 * Tracks paging for one list in two modes, normal and search, with separate counters and flags for
 * each mode. isSearch selects which set setRequested, setRequestedErr and setStatusData update.
 * Both modes share the single list field.
 */
package com.rensatro.tklive.model;

import java.util.List;

public class ListDataHolder<E> {

    public boolean isRequested;
    public boolean isSearchRequested;
    public boolean isRequestedErr;
    public boolean isSearchRequestedErr;
    public boolean isSearch;

    public boolean hasMore;
    public boolean searchHasMore;
    public int total;
    public int searchTotal;
    public int offset;
    public int searchOffset;
    public List<E> list;

    /**
     * Clears search counters first, so a new search never resumes an earlier offset.
     */
    public void initSearch(){
        resetSearch();
        isSearch = true;
    }

    /**
     * Returns to normal mode and clears both modes. It drops list to null rather than emptying it,
     * so readers must null-check list.
     */
    public void reset(){
        isSearch = false;

        total = 0;
        offset = 0;
        hasMore = false;
        list = null;
        isRequested = false;
        isRequestedErr = false;
        resetSearch();
    }

    public void resetSearch(){
        searchTotal = 0;
        searchOffset = 0;
        searchHasMore = false;
        isSearchRequested = false;
        isSearchRequestedErr = false;
    }

    public void setRequested(){
        if(isSearch){
            isSearchRequested = true;
        } else {
            isRequested = true;
        }
    }

    public void setRequestedErr(){
        if(isSearch){
            isSearchRequestedErr = true;
        } else {
            isRequestedErr = true;
        }
    }

    /**
     * Writes only the active mode's fields. For example, setStatusData(40, 20, true) in search
     * mode sets searchTotal 40, searchOffset 20 and searchHasMore true, leaving total, offset and
     * hasMore unchanged.
     */
    public void setStatusData(int total, int offset, boolean hasMore){
        if(isSearch){
            searchTotal = total;
            searchOffset = offset;
            searchHasMore = hasMore;
        } else {
            this.total = total;
            this.offset = offset;
            this.hasMore = hasMore;
        }
    }
}
