package com.ixronix.coffee.data.database.dao;

import com.ixronix.coffee.model.UserPrivacyModel;

import java.util.List;

/**
 * Block and mute rows, one per other user.
 */
public interface UserPrivacyDao {

    /**
     * Returns the user's row, or null when none is stored.
     */
    UserPrivacyModel getStatus(String userId);

    void insert(UserPrivacyModel model);

    void updateStatus(String userId, int status);

    List<UserPrivacyModel> getAll();

    void deleteSingle(String userId);
}
