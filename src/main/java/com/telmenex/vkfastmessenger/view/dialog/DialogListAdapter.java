/*
 * Feeds the dialog's messages to a RecyclerView, ordered by descending id with an optional
 * progress row at the bottom. getItemViewType picks a view type from the item's class and its
 * system-action and outgoing flags, and onCreateViewHolder turns that type into a layout. Every
 * change to items made here is paired with the matching notify call, which keeps the view in step
 * with the list. Selection is stored on each MessageDTO, and the selection methods read or clear
 * it across the whole list.
 */
package com.telmenex.vkfastmessenger.view.dialog;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.telmenex.vkfastmessenger.R;
import com.telmenex.vkfastmessenger.dto.MessageDTO;

import java.util.ArrayList;
import java.util.List;

class DialogListAdapter extends RecyclerView.Adapter<DialogListAdapterHolder> {

    /**
     * View types shared by getItemViewType and onCreateViewHolder; TYPE_PROGRESS_BAR (0) is used
     * for the progress row.
     */
    private final static int MY_CARD_RESOURCE_TYPE = 2;
    private final static int NOT_MY_CARD_RESOURCE_TYPE = 3;
    private final static int SYSTEM_CARD_RESOURCE_TYPE = 1;
    private final DialogActivity dialogActivity;
    /**
     * Holds MessageDTO rows sorted by descending id plus at most one ProgressItem; anything that
     * is not a ProgressItem is cast to MessageDTO.
     */
    private List<IDialogActivityListAdapterItem> items = new ArrayList<>();
    private ProgressItem progressItem;
    private static int TYPE_PROGRESS_BAR = 0;

    DialogListAdapter(DialogActivity dialogActivity) {
        this.dialogActivity = dialogActivity;
    }

    @Override
    public DialogListAdapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any unrecognised view type, including TYPE_PROGRESS_BAR, falls back to the progress bar
        // layout.
        int res = R.layout.item_content_progress_bar;
        if (viewType == SYSTEM_CARD_RESOURCE_TYPE) res = R.layout.dialog_message_system_item;
        else if (viewType == MY_CARD_RESOURCE_TYPE) res = R.layout.dialog_message_my_item;
        else if (viewType == NOT_MY_CARD_RESOURCE_TYPE) res = R.layout.dialog_message_item;
        return new DialogListAdapterHolder(dialogActivity, LayoutInflater.from(parent.getContext()).inflate(res, parent, false));
    }

    @Override
    public void onBindViewHolder(DialogListAdapterHolder holder, int position) {
        IDialogActivityListAdapterItem item = items.get(position);
        if (item != null) {
            holder.setItem(item);
            // The presenter is called on every bind, including rebinds after notifyItemChanged.
            dialogActivity.getPresenter().checkForNewMessages(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        if (items.get(position) instanceof ProgressItem) {
            viewType = TYPE_PROGRESS_BAR;
        } else {
            MessageDTO messageDTO = (MessageDTO) items.get(position);
            if (messageDTO.isSystemAction()) viewType = SYSTEM_CARD_RESOURCE_TYPE;
            else {
                if (messageDTO.isOut()) viewType = MY_CARD_RESOURCE_TYPE;
                else viewType = NOT_MY_CARD_RESOURCE_TYPE;
            }
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The new message goes before the first stored one with a smaller id: adding 8 to ids [10, 7,
     * 3] inserts it at index 1, giving [10, 8, 7, 3].
     */
    void addItem(MessageDTO messageDTO) {
        // The progress row is dropped first so a message is never placed after it.
        removeProgressItem();
        if (items.isEmpty()) {
            items.add(messageDTO);
            notifyItemInserted(items.size() - 1);
        } else {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof MessageDTO) {
                    MessageDTO currentMessageDTO = (MessageDTO) items.get(i);
                    // Only messages met before the insertion point are checked for equality.
                    if (messageDTO.equals(currentMessageDTO)) return;
                    if (messageDTO.getId() > currentMessageDTO.getId()) {
                        items.add(i, messageDTO);
                        notifyItemInserted(i);
                        // Scrolls only when inserting between rows; appending at the end or into
                        // an empty list does not scroll.
                        dialogActivity.scrollOnBottom();
                        return;
                    }
                }
            }
            // No stored id is smaller, as when adding 2 to [10, 7, 3], so the message goes last.
            items.add(messageDTO);
            notifyItemInserted(items.size() - 1);
        }
    }

    void showBottomProgressItem() {
        // removeProgressItem nulls progressItem, so each call makes a new ProgressItem, and a run
        // posted by an earlier call no longer matches shownItem.
        removeProgressItem();
        if (progressItem == null) progressItem = new ProgressItem();
        final ProgressItem shownItem = progressItem;
        // The row is added and announced together in a later main-loop pass, outside any layout
        // that may be calling this; a removal before then cancels it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (progressItem == shownItem) {
                    items.add(shownItem);
                    notifyItemInserted(items.size() - 1);
                }
            }
        });

    }

    void removeProgressItem() {
        if (progressItem != null) {
            // The index is read before removal because it is gone afterwards. A row not added yet
            // (index -1) is only cancelled.
            int index = items.indexOf(progressItem);
            if (index >= 0) {
                notifyItemRemoved(index);
                items.remove(progressItem);
            }
            progressItem = null;
        }
    }

    void unselectAll() {
        for (int i = 0; i < items.size(); i++) {
            IDialogActivityListAdapterItem item = items.get(i);
            if (item instanceof MessageDTO) {
                MessageDTO messageDTO = (MessageDTO) item;
                if (messageDTO.isSelected()) {
                    messageDTO.setSelected(false);
                    // Only rows whose flag actually changed are rebound.
                    notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Returns a new list in display order; the progress row is skipped.
     */
    List<MessageDTO> getSelectedItems() {
        List<MessageDTO> result = new ArrayList<>();
        for (IDialogActivityListAdapterItem item : items) {
            if (item instanceof MessageDTO) {
                MessageDTO messageDTO = (MessageDTO) item;
                if (messageDTO.isSelected()) result.add(messageDTO);
            }
        }
        return result;
    }

    void deleteSelectedItems() {
        for (int i = 0; i < items.size(); i++) {
            IDialogActivityListAdapterItem item = items.get(i);
            if (item instanceof MessageDTO) {
                MessageDTO messageDTO = (MessageDTO) item;
                if (messageDTO.isSelected()) {
                    // Removal shifts later indices, so after each removal the scan restarts from
                    // the top by recursion; it ends when a pass finds no selected row.
                    items.remove(i);
                    notifyItemRemoved(i);
                    deleteSelectedItems();
                    return;
                }
            }
        }
    }

    /**
     * Matches by id rather than equals and marks the stored instance, which may differ from the
     * argument; unknown ids are ignored.
     */
    void setItemRead(MessageDTO messageDTO) {
        final int index = indexOf(messageDTO);
        if (index != -1) {
            ((MessageDTO) items.get(index)).setRead(true);
            notifyItemChanged(index);
        }
    }

    private int indexOf(MessageDTO messageDTO) {
        for (int i = 0; i < items.size(); i++) {
            IDialogActivityListAdapterItem item = items.get(i);
            if (item instanceof MessageDTO && ((MessageDTO) item).getId() == messageDTO.getId())
                return i;
        }
        return -1;
    }

    /**
     * Empty marker row, compared by identity, so each instance stands for one particular progress
     * row.
     */
    static class ProgressItem implements IDialogActivityListAdapterItem {

    }
}
