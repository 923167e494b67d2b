/*
 * Checks the newest-first order the list sorter gives plans, teachers and class feeds, by parsing
 * small JSON arrays with Gson and comparing the ids that come out.
 */
package com.sydafen.app.main.image;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.sydafen.app.main.model.KClassFeed;
import com.sydafen.app.main.model.Plan;
import com.sydafen.app.main.model.Teacher;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListSorterTest {

    private final Gson gson = new Gson();

    /**
     * Gson's fromJson on a String reads leniently, so test JSON can use unquoted keys and single
     * quotes. The array is copied into an ArrayList so the sorter gets a modifiable list that is
     * not backed by the parsed array.
     */
    private <T> List<T> parse(Class<T[]> type, String json) {
        return new ArrayList<>(Arrays.asList(gson.fromJson(json, type)));
    }

    @Test
    public void plansPutTheLaterOfCreatedAndUpdatedFirst() {
        // Each plan sorts by the later of its two times: 100, 300, 200 and 100. Ids 2 and 3 lead;
        // plans 1 and 4 tie at 100 and keep their input order.
        List<Plan> plans = parse(Plan[].class, "[{id:1,createdAt:'100',updatedAt:'100'},"
                + "{id:2,createdAt:'50',updatedAt:'300'},{id:3,createdAt:'200',updatedAt:'0'},{id:4,createdAt:'100',updatedAt:'0'}]");
        ListSorter.sortPlans(plans);
        assertEquals(Arrays.asList(2, 3, 1, 4), Arrays.asList(plans.get(0).getId(), plans.get(1).getId(),
                plans.get(2).getId(), plans.get(3).getId()));
    }

    @Test
    public void teachersAndFeedsPutTheLatestFirst() {
        // A joinTime may carry a fraction or be a date; the expected order puts the dated teacher
        // ahead of both numeric ones.
        List<Teacher> teachers = parse(Teacher[].class, "[{id:1,joinTime:'1400000000'},{id:2,joinTime:'1500000000.5'},{id:3,joinTime:'2018-01-01'}]");
        ListSorter.sortTeachers(teachers);
        assertEquals(Arrays.asList(3, 2, 1), Arrays.asList(teachers.get(0).getId(), teachers.get(1).getId(), teachers.get(2).getId()));

        // Feeds sort by createdAt alone: 9, 7, 5 gives ids 2, 3, 1.
        List<KClassFeed> feeds = parse(KClassFeed[].class, "[{id:1,createdAt:'5'},{id:2,createdAt:'9'},{id:3,createdAt:'7'}]");
        ListSorter.sortClassFeeds(feeds);
        assertEquals(Arrays.asList(2, 3, 1), Arrays.asList(feeds.get(0).getId(), feeds.get(1).getId(), feeds.get(2).getId()));
    }
}
