/*
 * Opens the system share chooser for a plain-text message with an optional subject.
 */
package com.ralrevio.support.share;

import android.content.Context;
import android.content.Intent;

import com.ralrevio.common.log.ToString;

public class ShareUtils {
    public static void shareLink(Context context, Object title, Object subject, String body) {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        if (subject != null) {
            // Subject and title arrive as Objects and are turned into text by ToString.fromStrOrId
            // before being placed in the intent.
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, ToString.fromStrOrId(context, subject));
        }

        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        sendIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(sendIntent, ToString.fromStrOrId(context, title)));
    }
}
