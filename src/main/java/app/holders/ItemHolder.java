package app.holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A chat row holder whose controls a posted task may update later, after the row was bound.
 */
public abstract class ItemHolder extends RecyclerView.ViewHolder {

    /**
     * This only passes the row view up; subclasses hold the controls.
     */
    public ItemHolder(View itemView) {
        super(itemView);
    }
}
