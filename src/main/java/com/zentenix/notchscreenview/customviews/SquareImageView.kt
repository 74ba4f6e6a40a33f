/*
 * Lays out one ImageView inside a LinearLayout and keeps the whole view square. The constructor
 * inflates the child and reads the useHeight, image and tint attributes, then shows the image and
 * applies the tint. onMeasure passes a single measure spec for both sides. setImage and setTint
 * replace the image or tint later.
 */
package com.zentenix.notchscreenview.customviews

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.zentenix.notchscreenview.R

class SquareImageView : LinearLayout{

    val imageView: ImageView

    private var useHeight: Boolean = false
    private var imageResId: Int = 0
    private var tintColor: Int = 0

    @SuppressLint("CustomViewStyleable")
    constructor(context: Context,  attrs: AttributeSet?) : this(context, attrs, 0)

    @SuppressLint("CustomViewStyleable")
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr:Int): super(context, attrs, defStyleAttr) {
        val inflater = LayoutInflater.from(context)
        // Passing attachToRoot as true adds the inflated children to this layout, so the
        // findViewById on the next line finds squareImage inside it.
        inflater.inflate(R.layout.square_image_view, this, true)
        imageView = findViewById(R.id.squareImage)

        //attrs
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.SquareImageView, 0, 0)

        try {
            // The defaults are false, 0 and 0, and zero means "not set": a tint of 0 (transparent
            // black) is never applied from XML.
            useHeight = a.getBoolean(R.styleable.SquareImageView_useHeight, false)
            imageResId = a.getResourceId(R.styleable.SquareImageView_image, 0)
            tintColor = a.getColor(R.styleable.SquareImageView_tint, 0)

            if (imageResId != 0) imageView.setImageResource(imageResId)
            if (tintColor != 0)
            // SRC_IN keeps only the drawable's alpha shape and paints it entirely in the tint
            // color.
            imageView.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN)
        } catch (e: Exception) {
            Log.w("SquareImageView", "Could not apply image or tint attributes", e)
        }
        finally {
            // The recycle call sits in finally, so the TypedArray is returned even when applying
            // the image or the tint throws.
            a.recycle()
        }
    }

    // keeps the view square, sized from the height or from the width
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // When useHeight is true, a height spec of EXACTLY 48dp is used for both sides and the
        // width spec is ignored. Otherwise the width spec is used for both.
        if (useHeight)
            super.onMeasure(heightMeasureSpec, heightMeasureSpec)
        else
            super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    //image
    fun setImage(@DrawableRes drawableRes: Int) {
        imageResId = drawableRes
        // Unlike the constructor's setImageResource, this loads through Glide. The new image
        // therefore appears asynchronously.
        Glide.with(context).load(drawableRes).into(imageView)
    }

    //tint
    fun setTint(@ColorInt color: Int) {
        tintColor = color
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }
}
