package com.obnerel.tycooncitizens;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Common configuration: whether citizens age, and how many calendar days each
 * stage of life lasts.
 */
public final class Config {
    /**
     * All values below are defined on this one builder in declaration order, so SPEC must stay the
     * last field to include them.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /** Whether people grow older and die at all. Off: everyone keeps their age. */
    public static final ModConfigSpec.BooleanValue AGING = BUILDER
            .comment("People grow older: baby, child, teenager, adult, senior - and die of old age.",
                    "Off, everyone keeps the age they have.")
            .define("aging.enabled", true);

    /** Calendar days each stage lasts. A life is squeezed, not stretched to real years. */
    public static final ModConfigSpec.IntValue BABY_DAYS = BUILDER
            .comment("How many calendar days (Tycoon Calendar) each stage of life lasts. A life is squeezed,",
                    "not stretched to real years: a baby for two weeks, a grown-up for a year. At the",
                    "calendar's usual pace (24 days per Minecraft day) a calendar day is 50 seconds,",
                    "a whole life about eight hours of play.",
                    "",
                    "Baby, life years 0 to 3.")
            .defineInRange("aging.babyDays", 14, 1, 3650);

    /**
     * Each range starts at 1, so no stage can last zero days and a life always passes through
     * every stage.
     */
    public static final ModConfigSpec.IntValue CHILD_DAYS = BUILDER
            .comment("Child, life years 3 to 13.")
            .defineInRange("aging.childDays", 60, 1, 3650);

    public static final ModConfigSpec.IntValue TEEN_DAYS = BUILDER
            .comment("Teenager, life years 13 to 18.")
            .defineInRange("aging.teenDays", 30, 1, 3650);

    /**
     * The adult stage alone allows up to 36500 days, ten times the cap of the others, as it spans
     * the most life years.
     */
    public static final ModConfigSpec.IntValue ADULT_DAYS = BUILDER
            .comment("Grown-up, life years 18 to 67.")
            .defineInRange("aging.adultDays", 365, 1, 36500);

    public static final ModConfigSpec.IntValue SENIOR_DAYS = BUILDER
            .comment("Senior, life years 67 to 95 (most die before that; older ones age on at this pace).")
            .defineInRange("aging.seniorDays", 120, 1, 3650);

    /**
     * Built once the static fields above are initialised; a value defined after this line would
     * not be part of the spec.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * Holds only static fields, so it is never instantiated.
     */
    private Config() {
    }
}
