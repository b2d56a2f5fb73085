/*
 * On confirmation, clears the stored history for historyKey through AppCore, empties the shared
 * Chat.messages list and then closes the chat activity.
 */
package app.log;

import android.content.DialogInterface;

import com.lanmelio.mizudroid.app.Chat;

public final class ClearHistoryOkListener implements DialogInterface.OnClickListener {
    public final Chat chat;
    public final String historyKey;

    public ClearHistoryOkListener(Chat chat, String historyKey) {
        this.chat = chat;
        this.historyKey = historyKey;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppCore.getInstance().log(5, "EVENT, chat ClearHistoryAlert ok onclick");
        AppCore.clearHistory(this.historyKey);
        Chat.messages.clear();
        this.chat.finish();
    }
}
