/*
 * Recycler adapter that fills each receipt row from an ItemReceipt: the title text, the update
 * time and amount through resource format patterns, and a state label chosen from the status code.
 * BaseRecycleAdapter supplies the holder and calls convert for each bound position.
 */
package com.dorlebex.msdx.module.mine.receipt;

import android.app.Activity;
import android.widget.TextView;

import com.dorlebex.msdx.MsdxApplication;
import com.dorlebex.msdx.R;
import com.dorlebex.msdx.base.adapter.BaseRecycleAdapter;
import com.dorlebex.msdx.base.adapter.RecycleViewHolder;

public class ReceiptAdapter extends BaseRecycleAdapter<ItemReceipt> {

    /**
     * Resolved once when the class initialises, so MsdxApplication.getInstance() must already be
     * set by then, and later resource changes such as a locale switch do not reach these patterns.
     */
    private static final String FORMAT_TIME = MsdxApplication.getInstance().getString(R.string.receipt_time_format);
    private static final String FORMAT_AMOUNT = MsdxApplication.getInstance().getString(R.string.receipt_amount_format);

    private static final String FORMAT_STATE_APPLYING = MsdxApplication.getInstance().getString(R.string.receipt_states_applying);
    private static final String FORMAT_STATE_FINAL = MsdxApplication.getInstance().getString(R.string.receipt_states_final);

    public ReceiptAdapter(Activity context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    protected void convert(final int position, RecycleViewHolder holder, final ItemReceipt itemReceipt) {
        // The row layout passed in as layoutId must contain these ids as TextViews, or the casts
        // fail.
        TextView name = (TextView) holder.getView(R.id.tv_receipt_name);
        TextView time = (TextView) holder.getView(R.id.tv_receipt_time);
        TextView state = (TextView) holder.getView(R.id.tv_receipt_state);
        TextView amount = (TextView) holder.getView(R.id.tv_receipt_amount);

        name.setText(itemReceipt.getTitleComment());
        time.setText(String.format(FORMAT_TIME, itemReceipt.getUpdateTime()));
        amount.setText(String.format(FORMAT_AMOUNT, itemReceipt.getAmount()));

        // Only status 4 (issued) shows the final label; any other value, 0 or an unknown code
        // included, shows the applying label.
        int status = itemReceipt.getStatus();
        state.setText(status == 4 ? FORMAT_STATE_FINAL : FORMAT_STATE_APPLYING);
    }
}
