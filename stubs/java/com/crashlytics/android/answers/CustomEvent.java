// Stands in for Fabric Answers' CustomEvent: a named event with attributes.
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {

    public CustomEvent(String eventName) {
        attributes.put("name", eventName);
    }
}
