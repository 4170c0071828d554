/*
 * Holds one image-and-text row of an UltimateRecyclerView list. It looks up the image view, the
 * editable text field and the delete, move-up and move-down buttons once, when the holder is
 * built.
 */
package com.galvidex.springhalo.adapter

import android.view.View
import android.widget.ImageButton

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.hendraanggrian.appcompat.widget.SocialEditText
import com.galvidex.springhalo.R
import com.galvidex.springhalo.data.ImageTextItem
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder

class ImageTextVH(itemView: View?) : UltimateRecyclerviewViewHolder<ImageTextItem>(itemView) {

    /**
     * Each lookup yields null when itemView is null or the id is absent from the inflated layout.
     */
    var iv: SubsamplingScaleImageView? = itemView?.findViewById<SubsamplingScaleImageView>(R.id.paragraph_iv)
    var editText: SocialEditText? = itemView?.findViewById<SocialEditText>(R.id.paragraph_et)
    var deleteBtn: ImageButton? = itemView?.findViewById<ImageButton>(R.id.delete_image_ib)
    var upBtn: ImageButton? = itemView?.findViewById<ImageButton>(R.id.action_move_up_ib)
    var downBtn: ImageButton? = itemView?.findViewById<ImageButton>(R.id.action_move_down_ib)
}
