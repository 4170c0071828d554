/*
 * A single-method callback that receives the Tag object that was pressed.
 */
package com.galvidex.springhalo.adapter

import com.galvidex.springhalo.data.Tag

public interface TagPressedListner {
    public fun onTagPressed(tag: Tag)
}
