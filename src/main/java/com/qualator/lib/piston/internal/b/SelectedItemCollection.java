/*
 * Keeps the ordered selection for a screen. restoreState must run first: it sets the limit and
 * takes any saved list. add and remove change the list, and saveState or asBundle write it back
 * under STATE_SELECTION. The limit only feeds isFull and getConflict, and add does not check it,
 * so a caller that must respect the limit asks getConflict before adding.
 */
package com.qualator.lib.piston.internal.b;

import android.content.Context;
import android.os.Bundle;

import com.qualator.lib.piston.R;
import com.qualator.lib.piston.internal.entity.IncapableCause;
import com.qualator.lib.piston.internal.entity.Item;

import java.util.ArrayList;

/**
 * The selected items in order, at most maxSelectable of them; saved in a bundle under "state_selection".
 */
public class SelectedItemCollection {
    public static final String STATE_SELECTION = "state_selection";

    private final Context context;
    private ArrayList<Item> items = new ArrayList<>();
    /**
     * Stays 1 until restoreState sets it.
     */
    private int maxSelectable = 1;

    public SelectedItemCollection(Context context) {
        this.context = context;
    }

    public void restoreState(Bundle bundle, int maxSelectable) {
        this.maxSelectable = maxSelectable;
        // A null bundle or a bundle with no saved list gives an empty selection. Otherwise the
        // list read from the bundle becomes the selection.
        ArrayList<Item> saved = bundle == null ? null : bundle.<Item>getParcelableArrayList(STATE_SELECTION);
        items = saved == null ? new ArrayList<Item>() : saved;
    }

    public void saveState(Bundle outState) {
        outState.putParcelableArrayList(STATE_SELECTION, items);
    }

    public Bundle asBundle() {
        Bundle bundle = new Bundle();
        saveState(bundle);
        return bundle;
    }

    public boolean add(Item item) {
        // Equality is by uri (Item.equals), so a second item with the same uri is refused and
        // false comes back. contains short-circuits before add runs.
        return !items.contains(item) && items.add(item);
    }

    public boolean remove(Item item) {
        return items.remove(item);
    }

    public boolean isSelected(Item item) {
        return items.contains(item);
    }

    /**
     * 1-based position of the item in the selection, Integer.MIN_VALUE when it isn't selected.
     */
    public int indexOf(Item item) {
        int index = items.indexOf(item);
        // Example: the third selected item gives 3. MIN_VALUE is the value CheckView.setCheckedNum
        // treats as no mark.
        return index == -1 ? Integer.MIN_VALUE : index + 1;
    }

    public int count() {
        return items.size();
    }

    public boolean isFull() {
        // Uses >= rather than ==, so a restored list longer than the limit still counts as full.
        return items.size() >= maxSelectable;
    }

    public IncapableCause getConflict(Item item) {
        // The item asked about plays no part; only fullness matters, and null means no conflict.
        // The message is error_over_count formatted with the limit, for example 9.
        return isFull() ? new IncapableCause(context.getString(R.string.error_over_count, maxSelectable)) : null;
    }
}
