/*
 * A NavigationView with the two-argument constructor needed to inflate it from XML layouts; it
 * adds no behaviour.
 */
package com.wireguard.android.widget

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.navigation.NavigationView

class SideBar(context: Context, attrs: AttributeSet?) : NavigationView(context, attrs)
