/*
 * Sorts model lists in place, newest first, and converts dp to pixels. Plans and cookbooks are
 * ranked by the later of their created and updated times, teachers by join date, and class feeds
 * by creation time alone. Each comparator returns 1 when the first item is older, which moves it
 * after the second.
 */
package com.sydafen.app.main.image;

import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.sydafen.app.main.model.Cookbook;
import com.sydafen.app.main.model.KClassFeed;
import com.sydafen.app.main.model.Plan;
import com.sydafen.app.main.model.Teacher;
import com.sydafen.app.utils.DateUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ListSorter {
    public static void sortPlans(List<Plan> plans) {
        Collections.sort(plans, new Comparator<Plan>() {
            public int compare(Plan plan1, Plan plan2) {
                // Timestamps are numeric strings parsed as longs, so a null or non-numeric value
                // throws NumberFormatException mid-sort. Example: created 100 and updated 250 give
                // 250, so an edited plan ranks as recent.
                long plan1CreatedTime = Long.parseLong(plan1.getCreatedAt());
                long plan1UpdatedTime = Long.parseLong(plan1.getUpdatedAt());
                long plan1Time = plan1UpdatedTime > plan1CreatedTime
                        ? plan1UpdatedTime : plan1CreatedTime;

                long plan2CreatedTime = Long.parseLong(plan2.getCreatedAt());
                long plan2UpdatedTime = Long.parseLong(plan2.getUpdatedAt());
                long plan2Time = plan2UpdatedTime > plan2CreatedTime
                        ? plan2UpdatedTime : plan2CreatedTime;

                // Equal times return 0, and Collections.sort is stable, so ties keep their
                // existing list order.
                if (plan1Time < plan2Time) {
                    return 1;
                } else if (plan1Time > plan2Time) {
                    return -1;
                }
                return 0;
            }
        });
    }

    public static void sortCookbooks(List<Cookbook> cookbooks) {
        Collections.sort(cookbooks, new Comparator<Cookbook>() {
            public int compare(Cookbook cookbook1, Cookbook cookbook2) {
                // Same rule as sortPlans: the later of the two times decides, so created 300 with
                // updated 0 still sorts as 300.
                long cookbook1CreatedTime = Long.parseLong(cookbook1.getCreatedAt());
                long cookbook1UpdatedTime = Long.parseLong(cookbook1.getUpdatedAt());
                long cookbook1Time = cookbook1UpdatedTime > cookbook1CreatedTime
                        ? cookbook1UpdatedTime : cookbook1CreatedTime;

                long cookbook2CreatedTime = Long.parseLong(cookbook2.getCreatedAt());
                long cookbook2UpdatedTime = Long.parseLong(cookbook2.getUpdatedAt());
                long cookbook2Time = cookbook2UpdatedTime > cookbook2CreatedTime
                        ? cookbook2UpdatedTime : cookbook2CreatedTime;

                if (cookbook1Time < cookbook2Time) {
                    return 1;
                } else if (cookbook1Time > cookbook2Time) {
                    return -1;
                }
                return 0;
            }
        });
    }

    public static void sortTeachers(List<Teacher> teachers) {
        Collections.sort(teachers, new Comparator<Teacher>() {
            public int compare(Teacher teacher1, Teacher teacher2) {
                // Both results are dereferenced by before and after, so each join time must parse
                // to a non-null Date; a later join date sorts first.
                Date date1 = DateUtils.parseDate(teacher1.getJoinTime());
                Date date2 = DateUtils.parseDate(teacher2.getJoinTime());
                if (date1.before(date2)) {
                    return 1;
                } else if (date1.after(date2)) {
                    return -1;
                }
                return 0;
            }
        });
    }

    public static void sortClassFeeds(List<KClassFeed> kClassFeeds) {
        Collections.sort(kClassFeeds, new Comparator<KClassFeed>() {
            public int compare(KClassFeed feed1, KClassFeed feed2) {
                // Unlike plans and cookbooks, update times play no part here; only creation time
                // orders feeds.
                long time1 = Long.parseLong(feed1.getCreatedAt());
                long time2 = Long.parseLong(feed2.getCreatedAt());
                if (time1 < time2) {
                    return 1;
                } else if (time1 > time2) {
                    return -1;
                }
                return 0;
            }
        });
    }

    /**
     * Scales dp by the display density and truncates toward zero. For example, 10 dp at density
     * 1.5 gives 15 px, and 3 dp at 1.5 gives 4 (4.5 truncated).
     */
    public static int dpToPx(int dp, DisplayMetrics displayMetrics) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }
}
