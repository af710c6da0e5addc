/*
 * Shows one friends list, either all friends or only online ones, inside a pull-to-refresh layout,
 * and passes data from the hosting FriendsActivity into its FriendsListAdapter. The online flag
 * decides which load the activity runs and which fragment slot this fragment fills. onCreateView
 * builds the list and shows the wait UI; onViewCreated then registers the fragment with the
 * activity and requests the first load. setWaitUIVisibility switches between the wait UI and the
 * list.
 */
package com.telmenex.vkfastmessenger.view.friends;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.telmenex.vkfastmessenger.R;
import com.telmenex.vkfastmessenger.dto.OnlineUserDTO;
import com.telmenex.vkfastmessenger.dto.UserDTO;

import java.util.List;

public class FriendsFragment extends Fragment {

    @Bind(R.id.fragment_friends_recycler_view)
    RecyclerView recyclerView;

    @Bind(R.id.fragment_friends_activity_swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    @Bind(R.id.full_progress_bar)
    ProgressBar fullProgressBar;

    private FriendsListAdapter adapter;

    /**
     * onCreateView overwrites this from the arguments, so the arguments decide over any earlier
     * setOnline call.
     */
    private boolean online;

    public void setOnline(boolean online) {
        this.online = online;
    }

    /**
     * The flag is set on the instance and kept in the fragment arguments, which a fragment that
     * the system recreates through the default constructor gets back.
     */
    public static FriendsFragment newInstance(boolean isOnline) {
        FriendsFragment result = new FriendsFragment();
        result.setOnline(isOnline);
        Bundle arguments = new Bundle();
        arguments.putBoolean("online", isOnline);
        result.setArguments(arguments);
        return result;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friends, container, false);
        ButterKnife.bind(this, view);
        online = getArguments().getBoolean("online");

        // The host must be a FriendsActivity; this cast and the ones in the callbacks throw
        // ClassCastException otherwise.
        adapter = new FriendsListAdapter((FriendsActivity) getActivity(), online);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // Pull-to-refresh reloads this list, and the spinner keeps running until
        // setWaitUIVisibility(false) stops it.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((FriendsActivity) getActivity()).loadData(online);
            }
        });
        setWaitUIVisibility(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Once the view exists, the fragment registers itself with the activity, replacing any
        // instance a getter created, and asks for its first load.
        super.onViewCreated(view, savedInstanceState);
        ((FriendsActivity) getActivity()).setFragment(this, online);
        ((FriendsActivity) getActivity()).loadData(online);
    }

    public void addItem(UserDTO item) {
        adapter.addItem(item);
    }

    public void showBottomProgressItem() {
        adapter.showBottomProgressItem();
    }

    public void removeProgressItem() {
        adapter.removeProgressItem();
    }

    public void clearItems() {
        // The full progress bar is shown before emptying, unless a pull-to-refresh spinner is
        // already running.
        setWaitUIVisibility(true);
        adapter.clearItems();
    }

    public void setItemOnlineStatus(OnlineUserDTO onlineUserDTO) {
        adapter.setItemOnlineStatus(onlineUserDTO);
    }

    public void updateOnlineFriendsItems(List<UserDTO> onlineUserDTOs) {
        adapter.updateOnlineFriendsItems(onlineUserDTOs);
    }

    public void setWaitUIVisibility(boolean visible) {
        if (visible) {
            // While the refresh spinner runs, the full progress bar is not added on top of it and
            // the list stays visible.
            if (!swipeRefreshLayout.isRefreshing()) {
                fullProgressBar.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        } else {
            // Hiding always stops the refresh spinner too, so both kinds of wait end the same way.
            swipeRefreshLayout.setRefreshing(false);
            fullProgressBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
