package com.obnerel.tycooncitizens.api;

/**
 * What a citizen is currently doing as part of its daily routine.
 *
 * <p>Changes broadcast {@link CitizenEvent.ActivityChanged}.</p>
 */
public enum CitizenActivity {

    /** Asleep. */
    SLEEP("sleep"),
    /** Wandering, roaming, free time. */
    FREE("free"),
    /** Working. */
    WORK("work"),
    /** A break. */
    BREAK("break");

    /**
     * The lowercase id, kept apart from the enum name so renaming a constant does not change it.
     */
    private final String id;

    CitizenActivity(String id) {
        this.id = id;
    }

    /** The lowercase id. */
    public String id() {
        return id;
    }
}
