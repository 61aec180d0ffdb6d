/*
 * Declares how profile photo rows are stored, listed and cleared for one user.
 */
package com.ixronix.coffee.data.database.dao;

import com.ixronix.coffee.model.ProfilePhotoDbModel;

import java.util.List;

public interface ProfilePhotoDao {
    void insert(ProfilePhotoDbModel model);

    List<ProfilePhotoDbModel> getAll(String userId);

    void clear(String userId);

}
