/*
 * Hosts a friends screen with two tabs, all friends and online friends, each shown by a
 * FriendsFragment, and relays presenter results into them through the IFriendsView callbacks. Each
 * fragment registers itself through setFragment once its view exists, and requests data through
 * loadData. A toolbar search action swaps the title for a search view and debounces typed queries
 * with a Handler before clearing the lists and reloading them with the query. A
 * NetworkChangedReceiver runs a callback that clears the presenter cache and reloads whichever
 * lists are present.
 */
package com.telmenex.vkfastmessenger.view.friends;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.telmenex.vkfastmessenger.Consts;
import com.telmenex.vkfastmessenger.R;
import com.telmenex.vkfastmessenger.dto.DialogDTO;
import com.telmenex.vkfastmessenger.dto.OnlineUserDTO;
import com.telmenex.vkfastmessenger.dto.UserDTO;
import com.telmenex.vkfastmessenger.presenter.friends.FriendsPresenter;
import com.telmenex.vkfastmessenger.presenter.friends.IFriendsPresenter;
import com.telmenex.vkfastmessenger.utils.FirebaseManager;
import com.telmenex.vkfastmessenger.utils.NetworkChangedReceiver;
import com.telmenex.vkfastmessenger.utils.ThrowableManager;
import com.telmenex.vkfastmessenger.view.BasePresenterActivity;
import com.telmenex.vkfastmessenger.view.dialog.DialogActivity;

import java.util.List;

public class FriendsActivity extends BasePresenterActivity<IFriendsPresenter> implements IFriendsView {

    @Bind({R.id.activity_friends_view_pager})
    ViewPager mViewPager;

    @Bind(R.id.activity_friends_tab_layout)
    TabLayout tabLayout;

    @Bind(R.id.toolbar_title_text_view)
    TextView toolbarTitleTextView;

    @Bind(R.id.activity_friends_search_view)
    SearchView searchView;

    /**
     * Set by setFragment from each fragment's onViewCreated or created lazily by the getters; both
     * stay null until then, which the network and search callbacks check for.
     */
    private FriendsFragment onlineFriendsFragment;
    private FriendsFragment friendsFragment;
    /**
     * Tab indexes used by isTabAllFriendsVisible and by the online tab title: all friends is
     * first, online second.
     */
    private static final int ONLINE_FRIENDS_POSITION = 1;
    private static final int ALL_FRIENDS_POSITION = 0;

    /**
     * Created on the first search keystroke, so onDestroy checks it for null. Each keystroke
     * clears it first, so it holds at most one pending search.
     */
    private Handler handler;
    private MenuItem searchMenuItem;
    private NetworkChangedReceiver networkChangedReceiver;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);

        ButterKnife.bind(this);
        setToolbarForNotMainActivity(getString(R.string.title_activity_friends));
        // A recreated screen shows its lists anew, so the kept presenter loads all friends again
        // from the start.
        if (!isRealStart()) {
            getPresenter().clearAllFriendsCache();
        }
        initTabs();
        // A list whose fragment is not yet registered is skipped here, because that fragment's own
        // onViewCreated loads it once its view exists.
        networkChangedReceiver = new NetworkChangedReceiver(this, new Runnable() {
            @Override
            public void run() {
                getPresenter().clearAllFriendsCache();
                if(friendsFragment != null) {
                    friendsFragment.clearItems();
                    getPresenter().loadAllFriends();
                }
                if(onlineFriendsFragment != null){
                    onlineFriendsFragment.clearItems();
                    getPresenter().loadOnlineFriends();
                }
            }
        });
        FirebaseManager.logActivityStart(this);
    }

    private void initTabs() {
        // setupWithViewPager takes the tab count and titles from this adapter.
        mViewPager.setAdapter(new SectionsPagerAdapter(this, getSupportFragmentManager()));
        tabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    protected void onDestroy() {
        if(networkChangedReceiver != null){
            networkChangedReceiver.unregisterReceiver();
        }
        // A search still waiting for its delay is dropped with the screen.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_users, menu);
        // Kept so the search icon can be hidden while the search view is open and shown again on
        // close; it stays null until the menu is built.
        searchMenuItem = menu.findItem(R.id.action_search);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            switchToolbars(true);
            searchView.setFocusable(true);
            // Expanding the view and requesting focus lets the user type at once.
            searchView.setIconified(false);
            searchView.requestFocusFromTouch();

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    processFriendsSearch(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    processFriendsSearch(newText);
                    // Returning false leaves the SearchView's own handling of text changes in
                    // place, while a submit is consumed by returning true.
                    return false;
                }

                // Each call cancels the pending search and schedules a new one, so only the text
                // left standing for the whole delay is searched. An empty query waits
                // SEACRH_USERS_CLEAR_DELAY_IN_MSEC instead of SEACRH_USERS_DELAY_IN_MSEC.
                private void processFriendsSearch(final String query) {
                    if (handler == null) {
                        handler = new Handler();
                    }
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The all-friends list is always reset. The online list is reset only
                            // if its fragment exists; otherwise a NullPointerException is reported
                            // through ThrowableManager without being thrown.
                            friendsFragment.clearItems();
                            // As in onCreate, clearing the cache before setting the query makes
                            // the load start over with the new filter.
                            getPresenter().clearAllFriendsCache();
                            getPresenter().setSearchString(query);
                            loadData(false);
                            // An empty query, which restores the full list, is not logged as a
                            // search.
                            if(!query.isEmpty()) {
                                FirebaseManager.logFriendsSearch();
                            }
                            if (onlineFriendsFragment == null) {
                                ThrowableManager.process(new NullPointerException());
                            } else {
                                onlineFriendsFragment.clearItems();
                                getPresenter().setSearchString(query);
                                loadData(true);
                                if(!query.isEmpty()) {
                                    FirebaseManager.logOnlineFriendsSearch();
                                }
                            }
                        }
                    }, query.isEmpty() ? Consts.SEACRH_USERS_CLEAR_DELAY_IN_MSEC : Consts.SEACRH_USERS_DELAY_IN_MSEC);
                }
            });

            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    // Returning false lets the SearchView still perform its own close after the
                    // toolbar and icon are restored.
                    switchToolbars(false);
                    if (searchMenuItem != null) {
                        searchMenuItem.setVisible(true);
                    }
                    return false;
                }
            });

            if (searchMenuItem != null) {
                searchMenuItem.setVisible(false);
            }
            return true;
        }

        // Other menu items are not handled here.
        return false;
    }

    @Override
    public IFriendsPresenter createPresenter() {
        return new FriendsPresenter();
    }

    /**
     * Called by the fragments on view creation and on pull-to-refresh, and by the search and
     * network callbacks.
     */
    public void loadData(boolean online) {
        if (!online) {
            getPresenter().loadAllFriends();
        } else {
            getPresenter().loadOnlineFriends();
        }
    }

    @Override
    public void addFriendItem(UserDTO item) {
        friendsFragment.addItem(item);
    }

    @Override
    public void completeFriendsLoading(boolean totalComplete) {
        friendsFragment.setWaitUIVisibility(false);
        if(totalComplete){
            friendsFragment.removeProgressItem();
        } else {
            friendsFragment.showBottomProgressItem();
        }
    }

    @Override
    public void completeOnlineFriendsLoading() {
        onlineFriendsFragment.setWaitUIVisibility(false);
        onlineFriendsFragment.removeProgressItem();
    }

    @Override
    public void setAllUserItemOnlineStatus(OnlineUserDTO onlineUserDTO) {
        // getFragment creates the all-friends fragment if none is registered yet, so this call
        // never meets a null reference.
        getFragment().setItemOnlineStatus(onlineUserDTO);
    }

    @Override
    public boolean isTabAllFriendsVisible() {
        return tabLayout.getSelectedTabPosition() == ALL_FRIENDS_POSITION;
    }

    @Override
    public void updateOnlineFriendsItems(List<UserDTO> onlineUserDTOs) {
        TabLayout.Tab tab = tabLayout.getTabAt(ONLINE_FRIENDS_POSITION);
        if (tab != null) {
            // With 7 friends online, the second tab reads the online title followed by " (7)".
            tab.setText(getString(R.string.friends_tab_title_online) + " (" + onlineUserDTOs.size() + ")");
        }
        onlineFriendsFragment.updateOnlineFriendsItems(onlineUserDTOs);
    }

    /**
     * Lazily creates the all-friends fragment; a later setFragment from a registering fragment
     * replaces this reference.
     */
    public FriendsFragment getFragment() {
        if (friendsFragment == null) {
            friendsFragment = FriendsFragment.newInstance(false);
        }
        return friendsFragment;
    }

    public FriendsFragment getOnlineFragment() {
        if (onlineFriendsFragment == null) {
            onlineFriendsFragment = FriendsFragment.newInstance(true);
        }
        return onlineFriendsFragment;
    }

    public void setFragment(FriendsFragment fragment, boolean online) {
        if (!online) {
            friendsFragment = fragment;
        } else {
            onlineFriendsFragment = fragment;
        }
    }

    /**
     * Opens a conversation with the friend, using a DialogDTO whose history id is the user's id,
     * passed under the "dialogDTO" extra.
     */
    public void showDialogActivity(UserDTO item){
        DialogDTO dialogDTO = new DialogDTO();
        dialogDTO.setHistoryId(item.getId());
        dialogDTO.setUser(item);
        Intent intent = new Intent(this, DialogActivity.class);
        intent.putExtra("dialogDTO", dialogDTO);
        startActivity(intent);
    }

    private void switchToolbars(boolean searchViewIsVisible) {
        if (searchViewIsVisible) {
            searchView.setVisibility(View.VISIBLE);
            toolbarTitleTextView.setVisibility(View.GONE);
        } else {
            searchView.setVisibility(View.GONE);
            toolbarTitleTextView.setVisibility(View.VISIBLE);
        }
    }
}
