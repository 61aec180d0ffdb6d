/*
 * Declares how reactions between two users are stored, listed, updated, and checked for existence.
 */
package com.ixronix.coffee.data.database.dao;

import com.ixronix.coffee.model.ReactionDbModel;

import java.util.List;

public interface ReactionDao {
    void insert(ReactionDbModel reactionDbModel);

    List<ReactionDbModel> getAll();

    void updateStatus(String actionUserId, String targetUserId, int status);

    int exists(String actionUserId, String targetUserId, int firstType, int secondType);
}
