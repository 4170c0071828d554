/*
 * A view holder that adds nothing beyond keeping the given view.
 */
package com.galvidex.springhalo.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class CommentHeaderVH(view: View): RecyclerView.ViewHolder(view) {

}
