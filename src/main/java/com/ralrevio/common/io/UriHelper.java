package com.ralrevio.common.io;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Convert;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Utility class to help get proper file path from Android content or file Uri's.
 */
public class UriHelper {

    private static final String TAG = "UriHelper";

    /**
     * This attempts to get the actual file path from the {@link Uri}.
     *
     * This function can take awhile due to IO - so it is recommended you run this in a separate thread.
     *
     * @return An absolute file path string (Ie: /storage/emulated/0/Download/xxx.jpg) or null
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        // Only the document, external storage and downloads providers, plus plain content and file
        // Uris, are resolved. Every other case, and every failed lookup, returns null rather than
        // throwing.
        final String authority = uri.getAuthority();
        if (DocumentsContract.isDocumentUri(context, uri)) {
            if ("com.android.externalstorage.documents".equals(authority)) {
                // EXTERNAL STORAGE DOCS
                final String docId = DocumentsContract.getDocumentId(uri);
                if (docId == null) {
                    Log.e(TAG, "getRealPathFromURI_API19 externalstorage no docId", uri);
                    return null;
                }

                // A docId such as "primary:Download/a.jpg" splits into "primary" and
                // "Download/a.jpg". Only split[1] is appended, giving <external storage
                // dir>/Download/a.jpg.
                final String[] split = docId.split(":");
                final String type = split[0];
                // Volumes other than the primary one, or an id with no ':' part, return null.
                if ("primary".equalsIgnoreCase(type) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                } else {
                    Log.e(TAG, "getRealPathFromURI_API19 externalstorage typ not primary", uri);
                    return null;
                }

            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // DOWNLOADS DOCS
                final String idStr = DocumentsContract.getDocumentId(uri);
                if (idStr == null) {
                    Log.e(TAG, "getRealPathFromURI_API19 downloads no idStr", uri);
                    return null;
                }

                // Download document ids must parse as a number. Non-numeric ids return null
                // instead of being queried.
                final Long id = Convert.toLong(idStr);
                if (id == null) {
                    Log.e(TAG, "getRealPathFromURI_API19 downloads id not a long", idStr, uri);
                    return null;
                }

                final Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), id);
                if (contentUri == null) {
                    Log.e(TAG, "getRealPathFromURI_API19 downloads no contentUri", uri);
                    return null;
                }

                return getDataColumn(context, contentUri, null, null);

            } else if ("com.android.providers.media.documents".equals(authority)) {
                // MEDIA DOCS - occurs when picking images from gallery
                final String docId = DocumentsContract.getDocumentId(uri);
                if (docId == null) {
                    Log.e(TAG, "getRealPathFromURI_API19 media no docId", uri);
                    return null;
                }

                // A docId such as "image:42" picks the image table and becomes the selection
                // "_id=?" with argument "42".
                final String[] split = docId.split(":");
                final String type = split[0];
                final Uri contentUri;

                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    contentUri = null;
                }

                if (contentUri == null) {
                    Log.e(TAG, "getRealPathFromURI_API19 unrecognized type", type, uri);
                    return null;
                }

                final String selection = "_id=?";
                final String[] selectionArgs = new String[] { split[1] };
                return getDataColumn(context, contentUri, selection, selectionArgs);

            } else {
                Log.e(TAG, "getRealPathFromURI_API19 unrecognized authority", authority, uri);
                return null;
            }

        } else {
            final String scheme = uri.getScheme();
            if ("content".equalsIgnoreCase(scheme)) {
                // This authority returns the last path segment as it stands, with no query made.
                if ("com.google.android.apps.photos.content".equals(authority)) {
                    // Return the last path segment
                    return uri.getLastPathSegment();
                }

                // If _data cannot be read, the content is decoded as a bitmap and inserted into
                // the media store. That leaves a new gallery entry each time this fallback runs,
                // and the new entry's _data is returned.
                String dataColumn = getDataColumn(context, uri, null, null);
                if (dataColumn == null) {
                    Log.e(TAG, "getRealPathFromURI_API19 dataColumn is null");
                    // Fall back to decoding the content as an image, saving it to the media store and querying the resulting uri.
                    Uri imageContentUri = getImageUriWithAuthority(context, uri);
                    if (imageContentUri != null) {
                        dataColumn = getDataColumn(context, imageContentUri, null, null);
                    }
                }
                return dataColumn;

            } else if ("file".equalsIgnoreCase(scheme)) {
                // handles reading from mounted devices / externalStorage
                return uri.getPath();

            } else {
                Log.e(TAG, "getRealPathFromURI_API19 unrecognized scheme", scheme, uri);
                return null;
            }
        }
    }

    /**
     * Returns the _data column of the first row only. Returns null when there is no resolver, no
     * row, no such column (getColumnIndexOrThrow) or any exception. The cursor is always closed.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column
        };

        try {
            final ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver == null) {
                Log.e(TAG, "getDataColumn no contentResolver");
                return null;
            }
            cursor = contentResolver.query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int columnIndex = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(columnIndex);
            }

        } catch (Exception e) {
            Log.e(TAG, "getDataColumn Exception", e);
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * @return URI in the form of content://media/external/images/..... null if this image does not exist.
     */
    private static Uri getImageUriWithAuthority(Context context, Uri imageUri) {
        final String authority = imageUri.getAuthority();
        if (authority == null) {
            return null; // No need to process if there is no TARGET authority defined.
        }
        Uri result = null;

        InputStream is = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver == null) {
                Log.e(TAG, "getImageUrlWithAuthority content resolver null");
                return null;
            }

            is = contentResolver.openInputStream(imageUri);

            // decodeStream reads the whole image into memory, so large content costs a full bitmap
            // allocation.
            Bitmap selectedBitmap = BitmapFactory.decodeStream(is);
            if (selectedBitmap == null) {
                Log.e(TAG, "getImageUrlWithAuthority bitmap null");
                return null; // This is implied that the inputStream points to a non-image resource.
            }

            result = writeToTempImageAndGetPathUri(context, selectedBitmap);

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Save a Bitmap to the Image Directory, so we can retrieve an 'absolute path' Uri.
     *
     * @return Uri file url in the form of content://media/external/images/... Null if the image could not be created.
     */
    private static Uri writeToTempImageAndGetPathUri(Context context, Bitmap bitmap) {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

        // insertImage stores the bitmap under the title "image" and returns a content Uri string,
        // or null if the insert fails.
        final String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "image", null);
        try {
            return Uri.parse(path);
        } catch (Exception e) {
            Log.e(TAG, "writeToTempImageAndGetPathUri Exception", e);
            e.printStackTrace();
        }
        return null;
    }
}
