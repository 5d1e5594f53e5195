package com.qualaro.robin.kotlin.customWidget.contactforprice

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** Shown on a product card in place of the price when the shop asks customers to get in touch. */
class ContactForPriceWidget(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs)
