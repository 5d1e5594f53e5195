package com.qualaro.robin.kotlin.ui.home.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** Heading of a home-page section. */
class TitleWidget(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs)
