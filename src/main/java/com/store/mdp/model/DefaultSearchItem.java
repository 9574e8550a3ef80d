/*
 * Search response made of the APIResult envelope plus a result list of SearchItem entries whose
 * fields are all strings.
 */
package com.store.mdp.model;

import java.util.List;

public class DefaultSearchItem extends APIResult {

    public static class SearchItem extends BaseItem {
    	public String categoryName;
    	public String id;
    	public String status;
    	public String storeId;
    	public String weight;
    }

    public List<SearchItem> result;

}
