/*
 * Callback interface through which view holders report data changes to their owner: a whole data
 * set change, or changes by single position, by range start plus item count, or as a move from one
 * position to another.
 */
package com.qualadex.android.viewholder;

public interface ViewHolderAdapterNotifier {
    void adapterDataSetChanged();

    void adapterItemChanged(final int position);

    void adapterItemInserted(final int position);

    void adapterItemMoved(final int fromPosition,
                          final int toPosition);

    void adapterItemRangeChanged(final int positionStart,
                                 final int itemCount);

    void adapterItemRangeInserted(final int positionStart,
                                  final int itemCount);

    void adapterItemRangeRemoved(final int positionStart,
                                 final int itemCount);

    void adapterItemRemoved(final int position);
}
