/*
 * Bare row holder; DiplomaAdapter finds the child views itself.
 */
package com.galvidex.springhalo.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class DiplomaView(view: View) : RecyclerView.ViewHolder(view)
