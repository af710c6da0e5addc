/*
 * Backs the users list: UserDTO rows plus at most one trailing progress marker, each mapped to its
 * own view type and layout. Binding a user row fills its avatar, name and click handler, and
 * passes the position to the presenter's checkForNewItems. The activity appends users, shows or
 * removes the bottom marker, and clears the list between searches.
 */
package com.telmenex.vkfastmessenger.view.users;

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
import com.telmenex.vkfastmessenger.dto.UserDTO;
import com.telmenex.vkfastmessenger.utils.PicassoLoader;
import com.telmenex.vkfastmessenger.view.friends.IFriendsActivityListAdapterItem;

import java.util.ArrayList;
import java.util.List;

class UsersActivityListAdapter extends RecyclerView.Adapter<UsersActivityListAdapter.Holder> {

    /**
     * View type ids; getItemViewType returns -1 for a null entry, which onCreateViewHolder then
     * inflates as a progress row.
     */
    private static int TYPE_REGULAR = 0;
    private static int TYPE_PROGRESS_BAR = 1;

    /**
     * The single bottom marker currently in items, or null when none is shown.
     */
    private ProgressItem progressItem;

    private final UsersActivity activity;

    /**
     * Holds UserDTO rows, with the progress marker, when present, as the last entry.
     */
    private List<IFriendsActivityListAdapterItem> items = new ArrayList<>();

    UsersActivityListAdapter(UsersActivity activity) {
        this.activity = activity;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        boolean isRegular = viewType == TYPE_REGULAR;
        int layoutId = isRegular ? R.layout.friend_item : R.layout.item_content_progress_bar;
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layoutId,
                parent, false), isRegular);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        IFriendsActivityListAdapterItem item = items.get(position);
        // Only user rows are filled; for each one the bound position goes to the presenter's
        // checkForNewItems.
        if ((item != null) && (item instanceof UserDTO)) {
            holder.setItem((UserDTO) item);
            activity.getPresenter().checkForNewItems(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return (items.get(position) == null ? -1 :
                (items.get(position) instanceof UserDTO) ? TYPE_REGULAR : TYPE_PROGRESS_BAR);
    }

    public void addItem(UserDTO userDTO) {
        // Removing the marker first keeps it from ending up above new users; for example [u1,
        // progress] plus u2 gives [u1, u2], and the marker returns only through
        // showBottomProgressItem.
        removeProgressItem();
        items.add(userDTO);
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
            // The index is read before the marker leaves the list; after removal indexOf would
            // return -1.
            notifyItemRemoved(items.indexOf(progressItem));
            items.remove(progressItem);
            progressItem = null;
        }
    }

    void clearItems() {
        items.clear();
        // Dropping the reference stops removeProgressItem from notifying a removal for an item
        // that is no longer in the list.
        progressItem = null;
        notifyDataSetChanged();
    }

    class Holder extends RecyclerView.ViewHolder {

        @Bind(R.id.friend_item_ripple)
        MaterialRippleLayout materialRippleLayout;

        @Bind(R.id.friendItemAvatarImageView)
        ImageView friendItemAvatarImageView;

        @Bind(R.id.friendItemNameTextView)
        TextView friendItemNameTextView;

        @Bind(R.id.friendItemStatusImageView)
        ImageView friendItemStatusImageView;

        Holder(View itemView, boolean regular) {
            super(itemView);
            // Progress rows have none of the bound ids, so binding is skipped and their fields
            // stay null.
            if (regular) {
                ButterKnife.bind(this, itemView);
            }
        }

        public void setItem(final UserDTO item) {
            PicassoLoader.load(activity, item.getPhoto100URL(), friendItemAvatarImageView);
            friendItemNameTextView.setText(item.getFullName());
            // The status icon is hidden for every user row on this screen.
            friendItemStatusImageView.setVisibility(View.GONE);

            // A new listener is set on each bind, so a recycled row opens the dialog for the user
            // it now shows.
            materialRippleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.showDialogActivity(item);
                }
            });
        }
    }

    private static class ProgressItem implements IFriendsActivityListAdapterItem {
    }

}
