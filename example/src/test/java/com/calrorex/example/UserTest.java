package com.calrorex.example;

import com.user.userimpl.User;
import com.user.userimpl.UserListenrAbstract;
import com.user.userimpl.UserManager;
import com.user.userimpl.UserManagerListenr;
import com.user.userimpl.UserStatus;
import com.velrerix.cruzr.encrypt.AESHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.user.UserStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * The user SDK against the user app's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UserTest {

    private UserManager mUsers;

    @Before
    public void setUp() {
        ExampleHost.boot();
        mUsers = UserManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void usersAreFoundByFaceIdAndListedAndTheAccountIsRead() {
        UserStandIn.register("open-7", "group-3");
        UserStandIn.enrol("face-1", "Ann");
        UserStandIn.enrol("face-2", "Bob");
        final List<String> heard = new ArrayList<>();
        UserManagerListenr listener = new UserListenrAbstract() {
            @Override
            public void getUserByFaceId(User user) {
                // A face with no user is recorded as null, as happens below for face-9, which is
                // never enrolled.
                heard.add(user == null ? null : user.getName());
            }

            @Override
            public void getUsers(List<User> users) {
                heard.add(users.toString());
            }

            @Override
            public void getStatus(UserStatus userStatus) {
                heard.add(userStatus.getOpenId() + " " + userStatus.getGroupId());
            }
        };

        // Each request waits with Run.until for heard to grow by one before the next is made, so
        // the entries appear in request order.
        mUsers.getUserByFaceId("face-2", listener);
        Run.until(heard, 1);
        mUsers.getUserByFaceId("face-9", listener);
        Run.until(heard, 2);
        mUsers.getUsers(listener);
        Run.until(heard, 3);
        mUsers.getStatus(listener);
        Run.until(heard, 4);
        // Users are listed in enrolment order, and the status joins the registered open id and
        // group id.
        assertEquals("[Bob, null, [User{faceId='face-1', name='Ann'}, User{faceId='face-2', "
                + "name='Bob'}], open-7 group-3]", heard.toString());
    }

    @Test
    public void aFileEncryptedWithTheUserAppsKeyReadsBackAndAMissingOneIsNull() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "faces.enc");
        try (OutputStream out = AESHelper.getInstance().getEncryptOutputStream(file.getPath())) {
            out.write("face-1 Ann".getBytes(StandardCharsets.UTF_8));
        }
        // ISO-8859-1 maps each byte to one character, so the raw bytes can be searched for the
        // plain name whatever they hold.
        assertFalse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1)
                .contains("Ann"));

        try (InputStream in = mUsers.decryptInputStream(file.getPath())) {
            assertEquals("face-1 Ann", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertNull(mUsers.decryptInputStream(new File(file.getParent(), "none.enc").getPath()));
    }

}
