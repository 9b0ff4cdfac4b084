/*
 * The screen contract that the users-list presenter drives: delivering the list, the empty-list
 * message, the local progress, the title, and updating the selected item after a follow change.
 */
package com.mm.dogidentifier.feed.main.usersList;

import com.mm.dogidentifier.feed.main.base.BaseView;
import com.mm.dogidentifier.feed.models.Profile;

import java.util.List;

public interface UsersListView extends BaseView {
    void onUserListLoaded(List<Profile> usersList);
    void onProfilesIdsListLoaded(List<String> idsList);
    void showEmptyListMessage(String message);
    void hideEmptyListMessage();
    void showLocalProgress();
    void hideLocalProgress();
    void setTitle(int titleRes);
    void updateSelectedItem();
}
