/*
 * Keeps a MaterialButtonToggleGroup from being left with no button checked: when a change leaves
 * the group's checked ids empty, the button whose id was just reported is checked again. Every
 * type value runs the same test, so type only tells instances apart. Re-checking fires this
 * listener once more, but the group is then non-empty, so it stops there.
 */
package app.listeners;

import com.google.android.material.button.MaterialButtonToggleGroup;

public final class ToggleGroupSelectionGuard implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    public final int type;

    public ToggleGroupSelectionGuard(int type) {
        this.type = type;
    }

    @Override
    public final void onButtonChecked(MaterialButtonToggleGroup materialButtonToggleGroup, int checkedId, boolean isChecked) {
        switch (this.type) {
            case 0:
                if (materialButtonToggleGroup.getCheckedButtonIds().isEmpty()) {
                    materialButtonToggleGroup.check(checkedId);
                    return;
                }
                return;
            case 1:
                if (materialButtonToggleGroup.getCheckedButtonIds().isEmpty()) {
                    materialButtonToggleGroup.check(checkedId);
                    return;
                }
                return;
            case 2:
                if (materialButtonToggleGroup.getCheckedButtonIds().isEmpty()) {
                    materialButtonToggleGroup.check(checkedId);
                    return;
                }
                return;
            default:
                if (materialButtonToggleGroup.getCheckedButtonIds().isEmpty()) {
                    materialButtonToggleGroup.check(checkedId);
                    return;
                }
                return;
        }
    }
}
