/*
 * Stores three UserFace rows through the DAO on a background thread and reads them back field by
 * field. It then removes one sdkType and finally empties the table.
 */
package com.example.arclibrary.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * 本地人脸库：LivenessActivity 在子线程中这样使用它
 */
@RunWith(RobolectricTestRunner.class)
public class UserDatabaseTest {

    /**
     * Id is userId+100, so user 7's row reads back with id 107, and the URL embeds the user id.
     */
    private static UserFace face(int userId, int sdkType, String name) {
        UserFace face = new UserFace();
        face.setId(userId + 100);
        face.setFaceUrl("http://host/" + userId + ".jpg");
        face.setFaceInfo("0AFF");
        face.setUserId(userId);
        face.setUserType(2);
        face.setSchoolId(1);
        face.setSdkType(sdkType);
        face.setName(name);
        return face;
    }

    /**
     * Runs the call on a new single-thread executor and blocks for its result, so failures surface
     * as ExecutionException.
     */
    private static <T> T offMain(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    @Test
    public void storesMapsBackAndDeletesOneSdkType() throws Exception {
        final UserDao dao = UserDatabase.getInstance(RuntimeEnvironment.getApplication()).getUserDao();
        List<UserFace> all = offMain(() -> {
            // A null name is accepted on insert.
            dao.insert(Arrays.asList(face(7, 1, "张老师"), face(8, 1, null), face(9, 2, "王家长")));
            return dao.getAllUsers();
        });
        assertEquals(3, all.size());
        // getMyId differs between rows, even though each row's id was set explicitly.
        assertNotEquals(all.get(0).getMyId(), all.get(1).getMyId());
        UserFace first = all.get(0);
        assertEquals(107, first.getId());
        assertEquals("http://host/7.jpg", first.getFaceUrl());
        assertEquals("0AFF", first.getFaceInfo());
        assertEquals(7, first.getUserId());
        assertEquals(2, first.getUserType());
        assertEquals(1, first.getSchoolId());
        assertEquals(1, first.getSdkType());
        assertEquals("张老师", first.getName());

        List<UserFace> left = offMain(() -> {
            // Removes only the sdkType 1 rows (users 7 and 8), leaving user 9.
            dao.deleteAllFace(1);
            List<UserFace> rest = dao.getAllUsers();
            // Empties the table after the remainder has been read.
            dao.deleteAll();
            return rest;
        });
        assertEquals(1, left.size());
        assertEquals(9, left.get(0).getUserId());
    }
}
