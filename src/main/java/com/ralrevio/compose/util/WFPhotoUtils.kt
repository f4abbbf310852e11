/*
 * Rewrites a photo file in the background so that its pixels match its EXIF orientation.
 * rotatePhotoAndResave decodes the file, asks rotateImageIfRequired for a corrected bitmap and
 * writes the result back over the same path as PNG. rotateImageIfRequired reads the EXIF tag and
 * calls rotateImage only for the 90, 180 and 270 degree cases.
 */
package com.ralrevio.compose.util

import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface
import com.ralrevio.common.img.BitmapHelper
import com.ralrevio.common.log.Log
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Helpful photo rotation functions
 */
object WFPhotoUtils {
    private val TAG = "WFPhotoUtils"

    /**
     * Returns at once: the work runs on Dispatchers.Default inside the caller's scope, so
     * cancelling that scope can stop it, and a null decode result means nothing is written.
     */
    fun rotatePhotoAndResave(path: String, scope: CoroutineScope) {
        scope.launch {
            withContext(Dispatchers.Default) {
                BitmapHelper.decodeFile(path, 300, 300)?.let { bitmap ->
                    rotateImageIfRequired(bitmap, path)?.let { photoBitmap ->
                        try {
                            // Overwrites the source path; an IOException is only printed, not
                            // reported to the caller.
                            FileOutputStream(path).use { out ->
                                photoBitmap.compress(
                                    Bitmap.CompressFormat.PNG, 100, out
                                )
                            }
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }

                    }
                }
            }

        }
    }

    /**
     * Returns the input unchanged for any other orientation value or when reading EXIF throws; for
     * example, ORIENTATION_ROTATE_90 yields a new bitmap turned 90 degrees.
     */
    private fun rotateImageIfRequired(img: Bitmap, imagePath: String): Bitmap {
        var newImg = img
        try {
            val orientation = ExifInterface(imagePath)
                .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            newImg = when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> rotateImage(img, 90)
                ExifInterface.ORIENTATION_ROTATE_180 -> rotateImage(img, 180)
                ExifInterface.ORIENTATION_ROTATE_270 -> rotateImage(img, 270)
                else -> img
            }
        } catch (e: IOException) {
            Log.e(TAG, "rotateImageIfRequired", e)
        }
        return newImg
    }

    /**
     * The source bitmap is recycled here, so callers must use only the returned one; a 300x200
     * input rotated 90 comes back 200x300.
     */
    private fun rotateImage(img: Bitmap, degree: Int): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degree.toFloat())
        val rotatedImg = Bitmap.createBitmap(img, 0, 0, img.width, img.height, matrix, true)
        img.recycle()
        return rotatedImg
    }
}
