/*
 * Immutable holder pairing a tab tag with a fragment class and its argument bundle.
 */
package com.bellenix.app.activity;

import android.os.Bundle;

final class FragmentTabInfo 
{
    private final String tag;	
    final Class clazz;
    final Bundle args;

    FragmentTabInfo(String tag, Class clazz, Bundle args) 
    {
  	  this.tag = tag;
        this.clazz=clazz;
        this.args = args;
    }
}
