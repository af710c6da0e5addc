/*
 * Feeds either the all-friends list or the online-friends list, where each row is a user entry
 * (avatar, name and online icon) or a progress footer. Callers change the rows through addItem,
 * showBottomProgressItem, clearItems, updateOnlineFriendsItems and setItemOnlineStatus; each of
 * these edits the items list and then sends the matching RecyclerView notification. Binding a user
 * row reports its position back to the presenter, and tapping the row opens that user's dialog
 * through the activity.
 */
package com.telmenex.vkfastmessenger.view.friends;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.balysv.materialripple.MaterialRippleLayout;
import com.telmenex.vkfastmessenger.R;
import com.telmenex.vkfastmessenger.dto.OnlineUserDTO;
import com.telmenex.vkfastmessenger.dto.UserDTO;
import com.telmenex.vkfastmessenger.utils.PicassoLoader;

import java.util.ArrayList;
import java.util.List;

class FriendsListAdapter extends RecyclerView.Adapter<FriendsListAdapter.Holder> {
    private final FriendsActivity activity;
    /**
     * Passed to the presenter with each bound position, so the presenter knows which of the two
     * lists the row belongs to.
     */
    private final boolean online;
    private static int TYPE_REGULAR = 0;
    private static int TYPE_PROGRESS_BAR = 1;
    private List<IFriendsActivityListAdapterItem> items = new ArrayList<>();
    /**
     * Holds the footer currently in items, or null when none is shown; removeProgressItem relies
     * on it to find the row.
     */
    private ProgressItem progressItem;

    FriendsListAdapter(FriendsActivity activity, boolean online) {
        this.activity = activity;
        this.online = online;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than TYPE_REGULAR inflates the progress-bar layout, including the -1
        // returned for a null entry.
        boolean isRegular = viewType == TYPE_REGULAR;
        int layout = isRegular ? R.layout.friend_item : R.layout.item_content_progress_bar;
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new Holder(itemView, isRegular);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final IFriendsActivityListAdapterItem item = items.get(position);
        // Progress rows get no binding, since their holder has no views bound.
        if (item != null && item instanceof UserDTO) {
            holder.setItem((UserDTO) item);
            activity.getPresenter().checkForNewItems(position, online);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A user row is regular, any other non-null entry such as the footer is TYPE_PROGRESS_BAR,
        // and a null entry gives -1.
        return items.get(position) == null ? -1 : items.get(position) instanceof UserDTO ? TYPE_REGULAR : TYPE_PROGRESS_BAR;
    }

    class Holder extends RecyclerView.ViewHolder {
        @Bind(R.id.friendItemAvatarImageView)
        ImageView friendItemAvatarImageView;

        @Bind(R.id.friendItemNameTextView)
        TextView friendItemNameTextView;

        @Bind(R.id.friendItemStatusImageView)
        ImageView friendItemStatusImageView;

        @Bind(R.id.friend_item_ripple)
        MaterialRippleLayout materialRippleLayout;

        /**
         * Progress rows skip binding, so their view fields stay null and setItem must only be
         * called on regular rows.
         */
        Holder(View itemView, boolean isRegular) {
            super(itemView);
            if (isRegular) {
                ButterKnife.bind(this, itemView);
            }
        }

        public void setItem(final UserDTO item) {
            PicassoLoader.load(activity, item.getPhoto100URL(), friendItemAvatarImageView);
            friendItemNameTextView.setText(item.getFullName());

            UserDTO.OnlineStatus onlineStatus = item.getOnlineStatus();
            // Online shows the person icon and Mobile shows the phone icon; any other status,
            // including null, shows the outline icon.
            int onlineDrawableId = onlineStatus == UserDTO.OnlineStatus.Online ? R.drawable.ic_person_black_24dp :
                    onlineStatus == UserDTO.OnlineStatus.Mobile ? R.drawable.ic_phone_android_black_24dp :
                            R.drawable.ic_person_outline_black_24dp;
            friendItemStatusImageView.setImageResource(onlineDrawableId);

            // The listener captures this item and is replaced on each rebind, so a recycled row
            // opens the dialog of the user it currently shows.
            materialRippleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.showDialogActivity(item);
                }
            });
        }
    }

    public void addItem(UserDTO item) {
        // Removes the footer first, so the new user lands after the last user rather than below a
        // leftover progress row.
        removeProgressItem();
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    void showBottomProgressItem() {
        removeProgressItem();
        if (progressItem == null) {
            progressItem = new ProgressItem();
        }
        items.add(progressItem);
        notifyItemInserted(items.size() - 1);
    }

    void removeProgressItem() {
        if (progressItem != null) {
            // The index must be read before the removal, because afterwards indexOf would return
            // -1.
            notifyItemRemoved(items.indexOf(progressItem));
            items.remove(progressItem);
            progressItem = null;
        }
    }

    void clearItems() {
        items.clear();
        // Forgetting the footer here keeps a later removeProgressItem from notifying a row that no
        // longer exists.
        progressItem = null;
        notifyDataSetChanged();
    }

    void setItemOnlineStatus(OnlineUserDTO item) {
        // Scans linearly and stops at the first user with a matching ID. It changes that DTO in
        // place and refreshes only its row; if no user matches, nothing happens.
        for (int i = 0; i < items.size(); i++) {
            IFriendsActivityListAdapterItem listItem = items.get(i);
            if (listItem instanceof UserDTO) {
                UserDTO userDTO = (UserDTO) listItem;
                if (userDTO.getId() == item.getUserId()) {
                    userDTO.setOnlineStatus(item.getOnlineStatus());
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    private static class ProgressItem implements IFriendsActivityListAdapterItem {

    }

    /**
     * Replaces all rows with the given users in one step, drops any footer reference, and redraws
     * the whole list.
     */
    void updateOnlineFriendsItems(List<UserDTO> userDTOList) {
        items.clear();
        progressItem = null;
        items.addAll(userDTOList);
        notifyDataSetChanged();
    }
}
