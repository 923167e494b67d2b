/*
 * Part of the replacement server (see ReplacementServer): check-ins (a kid's first and last check-in of a day,
 * and the days present in a week or month) and leave requests.
 */
package com.sydafen.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

class AttendanceEndpoints {

    static void register(ReplacementServer server) {
        JsonStore store = server.store;

        // 签到：班级由幼儿决定
        server.route("POST", "/api/attendances", request -> {
            request.user();
            JsonObject attendance = request.body();
            JsonObject student = store.get("students", attendance.get("studentId").getAsInt());
            attendance.add("klassId", student.get("klassId"));
            return ReplacementServer.ok(store.insert("attendances", attendance));
        });
        // 某天每个幼儿最早、最晚的签到
        server.route("GET", "/api/attendances", request -> {
            request.user();
            LocalDate day = LocalDate.parse(request.query.get("date"));
            Map<String, long[]> spans = new LinkedHashMap<>();
            for (JsonObject attendance : store.find("attendances", filter(request.query))) {
                long time = attendance.get("time").getAsLong();
                if (dayOf(time).equals(day)) {
                    long[] span = spans.computeIfAbsent(JsonStore.text(attendance.get("studentId")), id -> new long[]{time, time});
                    span[0] = Math.min(span[0], time);
                    span[1] = Math.max(span[1], time);
                }
            }
            JsonArray records = new JsonArray();
            for (Map.Entry<String, long[]> span : spans.entrySet()) {
                JsonObject record = new JsonObject();
                record.addProperty("stuId", Integer.parseInt(span.getKey()));
                record.addProperty("earlist", String.valueOf(span.getValue()[0]));
                record.addProperty("latest", String.valueOf(span.getValue()[1]));
                records.add(record);
            }
            return ReplacementServer.ok(records);
        });
        // 所在周（周一到周日）或所在月里每个幼儿出勤的天数
        server.route("GET", "/api/attendances/period", request -> {
            request.user();
            LocalDate day = LocalDate.parse(request.query.get("specialDate"));
            boolean week = "WEEK".equals(request.query.get("type"));
            LocalDate from = week ? day.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)) : day.withDayOfMonth(1);
            LocalDate to = week ? from.plusDays(6) : day.with(TemporalAdjusters.lastDayOfMonth());
            Map<String, Set<LocalDate>> days = new LinkedHashMap<>();
            for (JsonObject attendance : store.find("attendances", filter(request.query))) {
                LocalDate date = dayOf(attendance.get("time").getAsLong());
                if (!date.isBefore(from) && !date.isAfter(to)) {
                    days.computeIfAbsent(JsonStore.text(attendance.get("studentId")), id -> new TreeSet<>()).add(date);
                }
            }
            JsonArray students = new JsonArray();
            for (Map.Entry<String, Set<LocalDate>> kid : days.entrySet()) {
                JsonObject info = new JsonObject();
                info.addProperty("studentId", Integer.parseInt(kid.getKey()));
                info.addProperty("attendCount", kid.getValue().size());
                students.add(info);
            }
            JsonObject period = new JsonObject();
            period.addProperty("periodType", request.query.get("type"));
            period.addProperty("klassId", Integer.parseInt(request.query.get("klassId")));
            period.add("students", students);
            return ReplacementServer.ok(period);
        });

        // 请假：时间收到的是毫秒，存为秒；列表带上幼儿姓名
        server.route("POST", "/api/vacations", request -> {
            request.user();
            JsonObject vacation = request.body();
            JsonObject student = store.get("students", vacation.get("studentId").getAsInt());
            vacation.add("klassId", student.get("klassId"));
            vacation.add("stuName", student.get("name"));
            vacation.addProperty("fromDate", vacation.get("fromDate").getAsLong() / 1000);
            vacation.addProperty("toDate", vacation.get("toDate").getAsLong() / 1000);
            return ReplacementServer.ok(store.insert("vacations", vacation));
        });
        server.route("GET", "/api/vacations", request -> {
            request.user();
            return ReplacementServer.ok(AdminEndpoints.array(store.find("vacations", Map.of("klassId", request.query.get("klassId")))));
        });
    }

    private static Map<String, String> filter(Map<String, String> query) {
        Map<String, String> filter = new HashMap<>();
        filter.put("klassId", query.get("klassId"));
        if (query.containsKey("studentId")) {
            filter.put("studentId", query.get("studentId"));
        }
        return filter;
    }

    private static LocalDate dayOf(long seconds) {
        return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
