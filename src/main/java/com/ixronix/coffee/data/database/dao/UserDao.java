/*
 * Declares user row operations grouped by an entry type: insert, list (all or up to a limit),
 * delete, update, and count by entry type or by user id.
 */
package com.ixronix.coffee.data.database.dao;

import com.ixronix.coffee.model.UserDbModel;

import java.util.List;

public interface UserDao {

    void insert(UserDbModel user);

    List<UserDbModel> getAll(int entryType, int limit);

    void deleteSingle(String userID, int entryType);

    void updateUserData(int entryType);

    void deleteAll(int entryType);

    List<UserDbModel> getAll(int entryType);

    int count(int entryType);

    int count(String userID);
}
