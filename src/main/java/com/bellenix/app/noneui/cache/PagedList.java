package com.bellenix.app.noneui.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * items holds one page of entries; hasMore is true when later entries exist.
 */
public class PagedList {

    public List items = new ArrayList();
    public boolean hasMore = false;

}
