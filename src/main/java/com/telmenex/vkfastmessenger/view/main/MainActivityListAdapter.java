/*
 * RecyclerView adapter for a list of dialogs, with an optional progress row at the end. It serves
 * either MainActivity or ForwardDialogView, depending on which constructor was used, and every
 * callback to the owner checks both references. getItemViewType picks the layout from the entry's
 * class, onCreateViewHolder inflates it, and onBindViewHolder fills dialog rows through
 * Holder.setItem. The mutator methods change the items list first and then send the matching
 * notify call.
 */
package com.telmenex.vkfastmessenger.view.main;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.balysv.materialripple.MaterialRippleLayout;
import com.telmenex.vkfastmessenger.MApplication;
import com.telmenex.vkfastmessenger.R;
import com.telmenex.vkfastmessenger.dto.DialogDTO;
import com.telmenex.vkfastmessenger.dto.OnlineUserDTO;
import com.telmenex.vkfastmessenger.dto.UserDTO;
import com.telmenex.vkfastmessenger.utils.MessageDateFormat;
import com.telmenex.vkfastmessenger.utils.PicassoLoader;
import com.telmenex.vkfastmessenger.utils.ThrowableManager;
import com.telmenex.vkfastmessenger.view.dialog.forward.ForwardDialogView;

import java.util.ArrayList;
import java.util.List;

public class MainActivityListAdapter extends RecyclerView.Adapter<MainActivityListAdapter.Holder> {
    /**
     * Only TYPE_REGULAR inflates a dialog row. Any other type, including the -1 returned for a
     * null entry, inflates the progress layout.
     */
    private final static int TYPE_PROGRESS_BAR = 1, TYPE_REGULAR = 0;

    /**
     * The context comes from the forward view, and mainActivity stays null.
     */
    public MainActivityListAdapter(ForwardDialogView forwardDialogView) {
        this.forwardDialogView = forwardDialogView;
        this.context = forwardDialogView.getContext();
    }

    /**
     * The activity is its own context, and forwardDialogView stays null.
     */
    MainActivityListAdapter(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        this.context = mainActivity;
    }

    private ForwardDialogView forwardDialogView;
    private MainActivity mainActivity;
    private final Context context;

    /**
     * A regular holder has its fields bound by ButterKnife. A progress holder never runs bind, so
     * its view fields stay null and setItem returns at once.
     */
    class Holder extends RecyclerView.ViewHolder {
        @Bind(R.id.dialog_item_layout)
        ViewGroup layout;
        @Bind(R.id.dialog_item_ripple)
        MaterialRippleLayout materialRippleLayout;
        @Bind(R.id.friendItemNameTextView)
        TextView titleDialogItemTextView;
        @Bind(R.id.lastMessageDialogItemTextView)
        TextView lastMessageDialogItemTextView;
        @Bind(R.id.avatarDialogMessageImageView)
        ImageView avatarDialogMessageImageView;
        @Bind(R.id.dateDialogTextView)
        TextView dateDialogItemTextView;

        @Bind(R.id.avatarLastDialogMessageImageView)
        ImageView avatarLastDialogMessageImageView;
        @Bind(R.id.bubbleLayoutDialogItem)
        ViewGroup bubbleLayoutDialogItem;
        @Bind(R.id.dialog_item_user_online_status_image_view)
        ImageView onlineStatusImageView;
        @Bind(R.id.dialog_item_mute_image_view)
        ImageView muteStatusImageView;

        Holder(View itemView, boolean regular) {
            super(itemView);
            this.regular = regular;
            if (regular) ButterKnife.bind(this, itemView);
        }

        private final boolean regular;

        /**
         * position is captured by the row click listener, so it is the position at the time of
         * this bind.
         */
        void setItem(final DialogDTO item, final int position) {
            if (!regular) return;

            // An invisible dialog collapses its layout to GONE and returns before the click
            // handlers and content are set.
            layout.setVisibility(item.isInvisible() ? View.GONE : View.VISIBLE);
            if (item.isInvisible()) return;

            itemView.setTag(item.getHistoryId());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setSelected(true);
                    notifyItemChanged(position);
                }
            });
            String photoURL = item.getPhotoURL();
            // getPhotoURL must be non-null, because isEmpty is called on it. An empty URL shows a
            // group icon for chats and a person icon for all other dialogs, stretched with FIT_XY.
            if (photoURL.isEmpty()) {
                avatarDialogMessageImageView.setImageResource(item.isChat() ? R.drawable.ic_group_black_24dp : R.drawable.ic_person_black_24dp);
                avatarDialogMessageImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                PicassoLoader.load(MApplication.getInstance().getApplicationContext(), item.getPhotoURL(), avatarDialogMessageImageView);
            }
            titleDialogItemTextView.setText(item.getTitle());
            // The last message text is parsed as HTML, so its markup is rendered rather than shown
            // as raw text.
            lastMessageDialogItemTextView.setText(Html.fromHtml(item.getMessage()));
            dateDialogItemTextView.setText(MessageDateFormat.getShort(item.getMessageDate()));
            // An outgoing last message shows the user's own avatar. A missing profile is reported
            // through ThrowableManager instead of thrown, and lastMessagePhotoURL is then passed to
            // the loader as null.
            if (item.isOut()) {
                String lastMessagePhotoURL = null;

                if (mainActivity != null) {
                    if (mainActivity.getPresenter().getMyProfileDTO() == null) {
                        ThrowableManager.process(new NullPointerException());
                    } else lastMessagePhotoURL = (mainActivity.getPresenter().getMyProfileDTO().getPhoto100URL());
                }
                // When the forward view is the owner, its photo URL replaces the null set earlier.
                if (forwardDialogView != null) lastMessagePhotoURL = forwardDialogView.getMyProfilePhoto100URL();
                PicassoLoader.load(context, lastMessagePhotoURL, avatarLastDialogMessageImageView);
            } else {
                // For an incoming message, getUser and its 50px photo URL must be non-null. An
                // empty URL falls back to the person icon.
                String lastMessagePhotoURL = item.getUser().getPhoto50URL();

                if (lastMessagePhotoURL.isEmpty()) {
                    avatarLastDialogMessageImageView.setImageResource(R.drawable.ic_person_black_24dp);
                } else {
                    PicassoLoader.load(context, lastMessagePhotoURL, avatarLastDialogMessageImageView);
                }
            }
            // Read dialogs get a transparent bubble and unread dialogs get the dialog_item_read
            // colour. Example: isRead false selects R.color.dialog_item_read, which is then
            // resolved through ContextCompat.
            int color = item.isRead() ? R.color.transparent : R.color.dialog_item_read;
            bubbleLayoutDialogItem.setBackgroundColor(ContextCompat.getColor(context, color));
            bubbleLayoutDialogItem.invalidate();
            // A tap on the ripple layout passes the bound item to whichever owner is present.
            materialRippleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mainActivity != null) mainActivity.performItemClick(item);
                    if (forwardDialogView != null) forwardDialogView.performItemClick(item);
                }
            });
            // Chats have no single user, so the status icon is hidden. For other dialogs, Online
            // shows a filled person, Mobile shows a phone, and any other status keeps the outline
            // person.
            if (item.isChat()) {
                onlineStatusImageView.setVisibility(View.GONE);
            } else {
                UserDTO.OnlineStatus onlineStatus = item.getUser().getOnlineStatus();
                int resId = R.drawable.ic_person_outline_black_24dp;
                if (onlineStatus == UserDTO.OnlineStatus.Online)
                    resId = R.drawable.ic_person_black_24dp;
                else if (onlineStatus == UserDTO.OnlineStatus.Mobile)
                    resId = R.drawable.ic_phone_android_black_24dp;

                onlineStatusImageView.setImageResource(resId);
                onlineStatusImageView.setVisibility(View.VISIBLE);
            }
            muteStatusImageView.setVisibility(item.isMuted() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Holds DialogDTO entries plus at most one ProgressItem. addItem and showBottomProgressItem
     * keep the progress row at the end.
     */
    private final List<IMainActivityListAdapterItem> items = new ArrayList<>();

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        final boolean regular = viewType == TYPE_REGULAR;
        final int layoutRes = regular ? R.layout.dialog_item : R.layout.item_content_progress_bar;
        final View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new Holder(view, regular);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Null entries and the ProgressItem bind nothing. Each bound dialog row reports its
        // position to the owner's checkForNewDialogs.
        if (items.get(position) == null) return;
        if (items.get(position) instanceof DialogDTO) {
            DialogDTO dto = (DialogDTO) items.get(position);
            holder.setItem(dto, position);
            if (mainActivity != null && mainActivity.getPresenter() != null)
                mainActivity.getPresenter().checkForNewDialogs(position);
            if (forwardDialogView != null)
                forwardDialogView.checkForNewDialogs(position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) == null) return -1;
        else if (items.get(position) instanceof DialogDTO) return TYPE_REGULAR;
        else return TYPE_PROGRESS_BAR;
    }

    /**
     * Removes the progress row first so the dialog is appended after the existing dialogs. A
     * dialog equal to an existing one is moved rather than duplicated. Example: with [A,B,C],
     * adding B' equal to B removes index 1 to give [A,C], then appends to give [A,C,B'], sending
     * removed(1) and inserted(2).
     */
    public void addItem(final DialogDTO dto) {
        removeProgressItem();
        int index = indexOf(dto);
        if (index > -1) {
            items.remove(index);
            notifyItemRemoved(index);
        }
        items.add(dto);
        notifyItemInserted(items.size() - 1);
    }

    private ProgressItem progressItem;

    /**
     * Drops any existing progress row before appending a new one, so a second call does not leave
     * two.
     */
    public void showBottomProgressItem() {
        removeProgressItem();
        if (progressItem == null)
            progressItem = new ProgressItem();
        items.add(progressItem);
        notifyItemInserted(items.size() - 1);
    }

    public void removeProgressItem() {
        if (progressItem != null) {
            // The removal is notified before the list changes, while indexOf can still find the
            // item.
            notifyItemRemoved(items.indexOf(progressItem));
            items.remove(progressItem);
            progressItem = null;
        }
    }

    /**
     * Resets the whole list with a single full-data notification.
     */
    void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Puts dto at the top. At position 0 it is replaced in place. Otherwise it is taken out and
     * reinserted at 0, and the owner scrolls up. Example: moving from position 3 shifts the old
     * rows 0 to 2 down to 1 to 3. notifyItemChanged(0) then rebinds the top row in both cases.
     */
    void refreshItemFromPosition(DialogDTO dto, int position) {
        if (position == 0) {
            items.set(0, dto);
        } else {
            items.remove(position);
            items.add(0, dto);
            notifyItemMoved(position, 0);
            if (mainActivity != null) mainActivity.scrollToTop();
            if (forwardDialogView != null) forwardDialogView.scrollToTop();
        }
        notifyItemChanged(0);
    }

    /**
     * Marks the stored equal instance as read, not the argument, and does nothing when the dialog
     * is absent.
     */
    void setItemRead(DialogDTO dto) {
        int position = indexOf(dto);
        if (position != -1) {
            ((DialogDTO) items.get(position)).setRead(true);
            notifyItemChanged(position);
        }
    }

    /**
     * Linear search by equals over dialog entries only. Returns -1 when the dialog is not found.
     */
    private int indexOf(DialogDTO dto) {
        for (int i = 0; i < items.size(); i++) {
            IMainActivityListAdapterItem item = items.get(i);
            if (item instanceof DialogDTO && item.equals(dto)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Updates only the first non-chat dialog whose user id matches, then stops. No change is made
     * when no dialog matches.
     */
    void setItemOnlineStatus(OnlineUserDTO user) {
        for (int i = 0; i < items.size(); i++) {
            IMainActivityListAdapterItem item = items.get(i);
            if (item instanceof DialogDTO) {
                DialogDTO itemDialog = (DialogDTO) item;
                if (itemDialog.isChat()) continue;
                if (itemDialog.getUser().getId() != user.getUserId()) continue;
                itemDialog.getUser().setOnlineStatus(user.getOnlineStatus());
                notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * Copies the mute flag from dto onto the stored equal item, so the list keeps its own
     * instance.
     */
    void setItemMuted(DialogDTO dto) {
        int position = indexOf(dto);
        if (position == -1) return;
        DialogDTO item = (DialogDTO) items.get(position);
        item.setMuted(dto.isMuted());
        notifyItemChanged(position);
    }

    /**
     * Marker entry with no data. Because it is not a DialogDTO, it selects TYPE_PROGRESS_BAR.
     */
    private static class ProgressItem implements IMainActivityListAdapterItem {
    }
}
