package com.ixronix.coffee.data.database.dao;

import com.ixronix.coffee.model.UserDbModel;

import java.util.List;

/**
 * getAll and count are overloaded. The argument types select which variant runs.
 */
public interface UserDao {

    void insert(UserDbModel user);

    List<UserDbModel> getAll(int status, int limit);

    void deleteSingle(String userID, int status);

    void updateUserData(int status);

    void deleteAll(int status);

    List<UserDbModel> getAll(int status);

    int count(int status);

    int count(String userID);
}
