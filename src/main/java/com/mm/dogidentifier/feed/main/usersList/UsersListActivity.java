package com.mm.dogidentifier.feed.main.usersList;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mm.dogidentifier.R;
import com.mm.dogidentifier.feed.adapters.UsersAdapter;
import com.mm.dogidentifier.feed.adapters.holders.UserViewHolder;
import com.mm.dogidentifier.feed.main.base.BaseActivity;
import com.mm.dogidentifier.feed.main.profile.ProfileActivity;
import com.mm.dogidentifier.feed.models.Profile;
import com.mm.dogidentifier.feed.views.customViews.FollowButton;

import java.util.ArrayList;
import java.util.List;

/**
 * The followers (type 116) or followings (type 115) of a user, with follow buttons; pull to
 * refresh.
 */
public class UsersListActivity extends BaseActivity<UsersListView, UsersListPresenter> implements UsersListView {
    public static final String USER_ID_EXTRA_KEY = "UsersListActivity.USER_ID_EXTRA_KEY";
    public static final String USER_LIST_TYPE = "UsersListActivity.USER_LIST_TYPE";
    private static final int UPDATE_FOLLOWING_STATE_REQ = 1501;
    private static final int UPDATE_FOLLOWING_STATE_RESULT_OK = 1502;

    private UsersAdapter usersAdapter;
    private SwipeRefreshLayout swipeContainer;
    private ProgressBar progressBar;
    private TextView emptyListMessageTextView;
    private int selectedItemPosition = -1;

    @Override
    public UsersListPresenter createPresenter() {
        return new UsersListPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users_list);
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        String userId = getIntent().getStringExtra(USER_ID_EXTRA_KEY);
        int userListType = getIntent().getIntExtra(USER_LIST_TYPE, -1);
        swipeContainer = findViewById(R.id.swipeContainer);
        progressBar = findViewById(R.id.progressBar);
        emptyListMessageTextView = findViewById(R.id.emptyListMessageTextView);

        usersAdapter = new UsersAdapter(this);
        usersAdapter.setCallback(new UserViewHolder.Callback() {
            @Override
            public void onItemClick(int position, View view) {
                selectedItemPosition = position;
                Intent intent = new Intent(UsersListActivity.this, ProfileActivity.class);
                intent.putExtra(ProfileActivity.USER_ID_EXTRA_KEY, usersAdapter.getItemByPosition(position));
                startActivityForResult(intent, UPDATE_FOLLOWING_STATE_REQ);
            }

            @Override
            public void onFollowButtonClick(int position, FollowButton followButton) {
                selectedItemPosition = position;
                presenter.onFollowButtonClick(followButton.getState(), usersAdapter.getItemByPosition(position));
            }
        });
        ((RecyclerView) findViewById(R.id.usersRecyclerView)).setAdapter(usersAdapter);
        swipeContainer.setOnRefreshListener(() -> presenter.onRefresh(userId, userListType));

        presenter.chooseActivityTitle(userListType);
        presenter.loadUsersList(userId, userListType, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UPDATE_FOLLOWING_STATE_REQ && resultCode == UPDATE_FOLLOWING_STATE_RESULT_OK) {
            updateSelectedItem();
        }
    }

    @Override
    public void onUserListLoaded(List<Profile> usersList) {
        swipeContainer.setRefreshing(false);
        usersAdapter.setList(usersList);
    }

    @Override
    public void onProfilesIdsListLoaded(List<String> idsList) {
        List<Profile> profiles = new ArrayList<>();
        for (String id : idsList) {
            Profile profile = new Profile();
            profile.setId(id);
            profiles.add(profile);
        }
        onUserListLoaded(profiles);
    }

    @Override
    public void showEmptyListMessage(String message) {
        swipeContainer.setRefreshing(false);
        usersAdapter.setList(new ArrayList<>());
        emptyListMessageTextView.setText(message);
        emptyListMessageTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmptyListMessage() {
        emptyListMessageTextView.setVisibility(View.GONE);
    }

    @Override
    public void showLocalProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLocalProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void updateSelectedItem() {
        if (selectedItemPosition != -1) {
            usersAdapter.updateItem(selectedItemPosition);
        }
    }
}
