/*
 * Stand-in for the camera vendor's open-SDK bean SetUserAuthTager (a paid camera cloud that cannot be reached
 * here): the answer to granting a user access to a camera channel carries the new authorisation's id.
 */
package com.lorreno.opensdk.api.bean;

public class SetUserAuthTager {

    public static class Response {
        public final Data data = new Data();
    }

    public static class Data {
        public long authId;
    }
}
