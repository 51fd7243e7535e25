package com.obnerel.tycooncitizens.api;

/** The life stages of a citizen, by age in life years. */
public enum CitizenStage {

    /** Life years 0 to 3. */
    BABY("baby"),
    /** Life years 3 to 13. */
    CHILD("child"),
    /** Life years 13 to 18. */
    TEEN("teen"),
    /** Life years 18 to 67. */
    ADULT("adult"),
    /** Life years 67 and up. */
    SENIOR("senior");

    /**
     * The lowercase id, used instead of the enum name.
     */
    private final String id;

    CitizenStage(String id) {
        this.id = id;
    }

    /** The lowercase id: baby, child, teen, adult, senior. */
    public String id() {
        return id;
    }

    /** The stage a life at the given age falls into. */
    public static CitizenStage of(double years) {
        // Each bound is exclusive: 3.0 years is already CHILD, 67.0 already SENIOR; negative ages
        // count as BABY.
        return years < 3 ? BABY
                : years < 13 ? CHILD
                : years < 18 ? TEEN
                : years < 67 ? ADULT
                : SENIOR;
    }
}
