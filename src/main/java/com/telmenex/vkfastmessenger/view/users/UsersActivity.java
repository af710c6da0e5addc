/*
 * Shows a paged list of users that a presenter fills: onCreate wires a RecyclerView to
 * UsersActivityListAdapter, then asks the presenter to load users when the device is online. The
 * presenter pushes rows back through addItem and ends each load with completeLoading, which swaps
 * the full-screen progress bar for the list and either drops or keeps a bottom progress row. The
 * search menu item replaces the toolbar title with a SearchView whose input is debounced on a
 * shared Handler before it empties the list, hands the query to the presenter and reloads. Tapping
 * a row opens a dialog screen for that user.
 */
package com.telmenex.vkfastmessenger.view.users;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.telmenex.vkfastmessenger.Consts;
import com.telmenex.vkfastmessenger.MApplication;
import com.telmenex.vkfastmessenger.R;
import com.telmenex.vkfastmessenger.dto.DialogDTO;
import com.telmenex.vkfastmessenger.dto.UserDTO;
import com.telmenex.vkfastmessenger.presenter.users.IUsersPresenter;
import com.telmenex.vkfastmessenger.presenter.users.UsersPresenter;
import com.telmenex.vkfastmessenger.utils.FirebaseManager;
import com.telmenex.vkfastmessenger.view.BasePresenterActivity;
import com.telmenex.vkfastmessenger.view.dialog.DialogActivity;

public class UsersActivity extends BasePresenterActivity<IUsersPresenter> implements IUsersView {

    @Bind(R.id.users_activity_recycler_view)
    RecyclerView recyclerView;

    @Bind(R.id.full_progress_bar)
    ProgressBar fullProgressBar;

    @Bind(R.id.activity_users_search_view)
    SearchView searchView;

    @Bind(R.id.toolbar_title_text_view)
    TextView toolbarTitleTextView;

    private Handler handler;

    private MenuItem searchMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Captured before super.onCreate runs; it chooses between a fresh start that clears the
        // presenter's cache and a recreation that only resets its counter.
        boolean realStart = isRealStart();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users);
        // Binding has to follow setContentView so the views exist; every later use of the bound
        // fields depends on it.
        ButterKnife.bind(this);
        setToolbarForNotMainActivity(getString(R.string.title_activity_users));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new UsersActivityListAdapter(this));

        // On a fresh start, cached users are dropped and the full progress bar covers the empty
        // list until the first completeLoading.
        if (realStart) {
            getPresenter().clearCache();
            showFullProgressBar();
            FirebaseManager.logActivityStart(this);
        } else {
            getPresenter().clearCounter();
        }

        // Loading starts only when the online check passes.
        if (MApplication.isOnlineWithToast(true)) {
            getPresenter().loadUsers();
        }
    }

    @Override
    protected void onDestroy() {
        // A search still waiting for its delay is dropped with the screen.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public IUsersPresenter createPresenter() {
        return new UsersPresenter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_users, menu);
        // Kept so the search icon can be hidden while the SearchView is open and shown again on
        // close; it stays null until the menu exists, which is why it is null-checked below.
        searchMenuItem = menu.findItem(R.id.action_search);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Only the search item is handled here; any other item returns false so it can be
        // processed elsewhere.
        if (item.getItemId() == R.id.action_search) {
            switchToolbars(true);
            searchView.setFocusable(true);
            searchView.setIconified(false);
            searchView.requestFocusFromTouch();

            // Listeners are installed anew each time search is opened, replacing the ones set
            // before.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    processSearch(s);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    processSearch(s);
                    // Returning false leaves the SearchView's own handling of text changes in
                    // place.
                    return false;
                }

                // Debounces the query: only the last input within the delay triggers a reload
                private void processSearch(final String query) {
                    // Created lazily on the UI thread, so the delayed runnable also runs there and
                    // may touch views.
                    if (handler == null) {
                        handler = new Handler();
                    }
                    handler.removeCallbacksAndMessages(null);
                    // The delay depends on the query: empty text waits the clear delay, any other
                    // text the search delay.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showFullProgressBar();
                            // The list is emptied before the cache is cleared and a new load
                            // starts, so rows for the new query begin from an empty list.
                            getRecyclerAdapter().clearItems();
                            getPresenter().setSearchString(query);
                            getPresenter().clearCache();
                            if (MApplication.isOnlineWithToast(true)) {
                                getPresenter().loadUsers();
                                // An empty query, as after clearing the text, still reloads but is
                                // not logged as a search.
                                if (!query.isEmpty()) {
                                    FirebaseManager.logUsersSearch();
                                }
                            }
                        }
                    }, query.isEmpty() ? Consts.SEACRH_USERS_CLEAR_DELAY_IN_MSEC : Consts.SEACRH_USERS_DELAY_IN_MSEC);
                }
            });

            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    // Closing restores the title and the search icon; returning false lets the
                    // SearchView clear and collapse itself as usual.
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
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void addItem(UserDTO userDTO) {
        getRecyclerAdapter().addItem(userDTO);
    }

    @Override
    public void completeLoading(boolean totalComplete) {
        // Every finished load hides the full-screen bar; totalComplete decides whether the bottom
        // progress row is removed or kept at the end of the list.
        hideFullProgressBar();
        if (totalComplete) {
            getRecyclerAdapter().removeProgressItem();
        } else {
            getRecyclerAdapter().showBottomProgressItem();
        }
    }

    private void showFullProgressBar() {
        fullProgressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void hideFullProgressBar() {
        fullProgressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private UsersActivityListAdapter getRecyclerAdapter() {
        // The cast holds because onCreate installs this adapter type and nothing shown replaces
        // it.
        return (UsersActivityListAdapter) recyclerView.getAdapter();
    }

    /**
     * Starts DialogActivity with a DialogDTO whose history id is the user's id and whose user is
     * the item, passed under the extra key "dialogDTO".
     */
    public void showDialogActivity(UserDTO item) {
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
