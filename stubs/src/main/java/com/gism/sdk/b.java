// Stand-in for UC's Gism SDK (obfuscated names as UcSdk calls them): event builders (register,
// pay, custom); each value given is kept in order for the record.
package com.gism.sdk;

public class b {

    public static Event a() {
        return new Event("register");
    }

    public static Event b() {
        return new Event("pay");
    }

    public static Event c() {
        return new Event("custom");
    }

    public static class Event {

        private final StringBuilder text;

        Event(String kind) {
            text = new StringBuilder(kind).append(":");
        }

        private Event add(String value) {
            if (text.charAt(text.length() - 1) != ':') {
                text.append(",");
            }
            text.append(value);
            return this;
        }

        public Event a(String value) {
            return add(value);
        }

        public Event a(String key, String value) {
            return add(key + "=" + value);
        }

        public Event a(boolean value) {
            return add(String.valueOf(value));
        }

        public Event a(float value) {
            return add(String.valueOf(value));
        }

        // builds the event (this builder)
        public Event c() {
            return this;
        }

        @Override
        public String toString() {
            return text.toString();
        }
    }
}
