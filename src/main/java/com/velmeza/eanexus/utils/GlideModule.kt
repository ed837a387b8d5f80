package com.velmeza.eanexus.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Load an image from a URL into an ImageView
 * @param context the context
 * @param imageUrl the URL of the image
 * @param imageView the ImageView to load the image into
 * @param placeholderRes the resource ID of the placeholder image
 * @param errorRes the resource ID of the error image
 */
fun loadImageWithGlide(
    context: Context,
    imageUrl: String?,
    imageView: ImageView,
    placeholderRes: Int,
    errorRes: Int
) {
    // A null or empty URL skips Glide and shows the error image directly, not the placeholder.
    if (imageUrl.isNullOrEmpty()) {
        imageView.setImageResource(errorRes)
        return
    }
    
    // If the URL is not a complete URL, prepend the base URL
    val fullImageUrl = if (imageUrl.startsWith("http")) {
        imageUrl
    } else {
        // Check if the URL starts with a slash
        if (imageUrl.startsWith("/")) {
            "https://shop-backend.example$imageUrl"
        } else {
            "https://shop-backend.example/assets/uploads/products/$imageUrl"
        }
    }
    
    Glide.with(context)
        .load(fullImageUrl)
        .placeholder(placeholderRes)
        .error(errorRes)
        .into(imageView)
}
