// Stand-in for the Facebook SDK 3.x (a sign-in service, not rebuilt): the "me" request answers with
// the local test user. Each of its fields comes from the system property standin.facebook.<key>,
// else the default below, for key id, name, username and location (an empty location means the
// profile has none).
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphPlace;
import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Map;

public class Request {
    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final GraphUserCallback callback;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    /** Answers on the main looper. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (session == null || !session.isOpened())
                    callback.onCompleted(null, new Response("session is not open"));
                else
                    callback.onCompleted(testUser(), new Response(null));
            }
        });
    }

    private static final String[][] DEFAULTS = {{"id", "100000000000001"}, {"name", "Test User"},
            {"username", "test.user"}, {"location", "Johannesburg, Gauteng"}};

    static GraphUser testUser() {
        Graph user = new Graph();
        for (String[] d : DEFAULTS)
            user.props.put(d[0], System.getProperty("standin.facebook." + d[0], d[1]));
        String location = (String) user.props.remove("location");
        if (location.length() > 0) {
            Graph place = new Graph();
            place.props.put("name", location);
            user.props.put("location", place);
        }
        return user;
    }

    private static final class Graph implements GraphUser, GraphPlace {
        final Map<String, Object> props = new HashMap<String, Object>();

        @Override
        public Object getProperty(String name) {
            return props.get(name);
        }

        @Override
        public String getId() {
            return (String) props.get("id");
        }

        @Override
        public String getName() {
            return (String) props.get("name");
        }

        @Override
        public String getUsername() {
            return (String) props.get("username");
        }

        @Override
        public GraphPlace getLocation() {
            return (GraphPlace) props.get("location");
        }
    }
}
