package com.sydafen.app;

import java.lang.reflect.Field;

/**
 * Robolectric keeps static fields between tests, while each test gets a new Application and a new
 * data folder: the app's process-wide singletons are dropped before each test so that they are
 * created again on the new Application.
 */
public final class Singletons {

    private static final String[] HOLDERS = {
            "com.sydafen.app.db.KdevDbHelper",
            "com.sydafen.app.db.DatabaseHelper",
            "com.sydafen.app.main.image.UserInfoStore",
            "com.sydafen.app.main.session.CourseManager",
            "com.sydafen.app.main.session.GradeManager",
            "com.sydafen.app.main.session.GuardianManager",
            "com.sydafen.app.main.session.KClassFeedCommentManager",
            "com.sydafen.app.main.session.KClassFeedLikeManager",
            "com.sydafen.app.main.session.KClassFeedManager",
            "com.sydafen.app.main.session.KClassManager",
            "com.sydafen.app.main.session.RoleCache",
            "com.sydafen.app.main.session.SchoolCache",
            "com.sydafen.app.main.session.StudentCache",
            "com.sydafen.app.main.session.TeacherCache",
            "com.sydafen.app.main.session.UserCache",
    };

    private Singletons() {
    }

    public static void reset() throws Exception {
        for (String name : HOLDERS) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        com.sydafen.app.main.image.UserInfoStore.init(DemoApplication.getInstance());
    }
}
