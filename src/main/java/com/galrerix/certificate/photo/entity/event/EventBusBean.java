package com.galrerix.certificate.photo.entity.event;

/**
 * Event told apart by its tag (AdActivity reacts to 99999).
 */
public class EventBusBean {
    private final int tag;

    public EventBusBean(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }
}
