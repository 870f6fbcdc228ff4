/*
 * Shows the entries of CountryCodes.countries as text rows and reports a tapped entry to one
 * listener. Both the row count and each bound row read that static list directly, so a change to
 * it shows only after the adapter is notified.
 */
package com.jalnelix.android.lib.wdaccount.ui.adapter;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.wdaccount.model.LoginParams;
import com.jalnelix.android.lib.wdaccount.utils.CountryCodes;

/**
 * The country list: one row a country of CountryCodes, its name and code.
 */
public class CountryPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnCountrySelectedListener {
        void onCountrySelected(LoginParams item);
    }

    private OnCountrySelectedListener listener;

    public void setOnCountrySelectedListener(OnCountrySelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        // 12 density-independent pixels converted to pixels: at density 3.0 each side gets 36 px.
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        // ViewHolder is abstract, so an empty anonymous subclass wraps the row.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final LoginParams item = CountryCodes.countries.get(position);
        ((TextView) holder.itemView).setText(item.url + "  +" + item.type);
        // The listener is read at click time, so one set after binding still gets clicks; with
        // none set, taps are ignored.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCountrySelected(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return CountryCodes.countries.size();
    }
}
