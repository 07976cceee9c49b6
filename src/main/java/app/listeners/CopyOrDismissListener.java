/*
 * Click handler shared by two buttons of the report dialog kept in a ReportDialogShowListener.
 * Selector 0 copies that holder's reportId to the system clipboard as plain text, and any other
 * selector dismisses the holder's dialog.
 */
package app.listeners;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

public final class CopyOrDismissListener implements View.OnClickListener {
    public final int selector;
    public final ReportDialogShowListener holder;

    public CopyOrDismissListener(ReportDialogShowListener holder, int selector) {
        this.selector = selector;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        switch (this.selector) {
            case 0:
                ((ClipboardManager) this.holder.activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("CopiedText", this.holder.reportId));
                return;
            default:
                this.holder.dialog.dismiss();
                return;
        }
    }
}
