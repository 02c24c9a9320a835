package com.bellenix.app.noneui.cache;

import java.util.ArrayList;
import java.util.List;

/**
 * a holds one page of entries; b is true when later entries exist.
 */
public class PagedList {

    public List a = new ArrayList();
    public boolean b = false;

}
