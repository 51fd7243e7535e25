package com.obnerel.tycooncitizens.citizen;

import com.obnerel.tycooncitizens.Config;
import com.obnerel.tycooncitizens.api.CitizenStage;

/**
 * Rechnet Lebenstage in Alterung um.
 *
 * <p>Die reine Rechnung, ohne Welt und ohne Zufall.
 */
public final class LifeClock {
    private LifeClock() {}

    // Beginn und Ende jeder Altersstufe in Jahren. Ueber das Ende der letzten Stufe hinaus
    // altert er mit deren Rate weiter.
    private static final double[] FROM = {0, 3, 13, 18, 67};
    private static final double[] TO = {3, 13, 18, 67, 95};

    /**
     * Searches from the last stage downward, so a boundary age belongs to the higher stage;
     * negative years give stage 0.
     */
    private static int index(double years) {
        for (int i = FROM.length - 1; i > 0; i--) {
            if (years >= FROM[i]) return i;
        }
        return 0;
    }

    private static double days(int stage) {
        return switch (stage) {
            case 0 -> Config.BABY_DAYS.get();
            case 1 -> Config.CHILD_DAYS.get();
            case 2 -> Config.TEEN_DAYS.get();
            case 3 -> Config.ADULT_DAYS.get();
            default -> Config.SENIOR_DAYS.get();
        };
    }

    /** Alterungsjahre je Kalendertag in diesem Alter. */
    public static double yearsPerDay(double years) {
        int i = index(years);
        // Example: if ADULT_DAYS were 49, adults would age (67-18)/49 = 1 year per day.
        return (TO[i] - FROM[i]) / days(i);
    }

    /** Dasselbe fuer eine Altersstufe - immer bei der ersten Grenze der Stufe. */
    public static double yearsPerDay(CitizenStage stage) {
        // Each case is the value in FROM for that stage.
        return yearsPerDay(switch (stage) {
            case BABY -> 0;
            case CHILD -> 3;
            case TEEN -> 13;
            case ADULT -> 18;
            case SENIOR -> 67;
        });
    }

    /**
     * Welches Alter zeigt er nach dieser Zahl Kalendertage?
     *
     * <p>Schrittweise von Grenze zu Grenze, nicht in einem Sprung, da jede Stufe ihre eigene
     * Rate hat.
     */
    public static double advance(double years, double calendarDays) {
        double left = calendarDays;
        while (left > 1.0e-9) {
            int i = index(years);
            double rate = yearsPerDay(years);
            // In der letzten Stufe gibt es keine Grenze mehr.
            double toNext = i == FROM.length - 1 ? Double.MAX_VALUE : (TO[i] - years) / rate;
            double step = Math.min(left, toNext);
            years += step * rate;
            left -= step;
            // Snaps exactly to the boundary so rounding cannot leave the age just below it and
            // make another tiny step.
            if (i < FROM.length - 1 && step == toNext) years = TO[i];
        }
        return years;
    }

    /**
     * Wie viele Kalendertage liegt dieses Leben schon hinter ihm?
     *
     * <p>Umkehrung von {@link #advance}.
     */
    public static double daysLived(double years) {
        double days = 0;
        // Stops at the first stage whose start is not below the age; !(<=) also ends the loop on
        // NaN.
        for (int i = 0; i < FROM.length && !(years <= FROM[i]); i++) {
            // In der letzten Stufe zaehlt auch das Alter ueber deren Ende hinaus.
            double end = i == FROM.length - 1 ? years : Math.min(years, TO[i]);
            // Each stage adds its share of years divided by that stage's years per day.
            days += (end - FROM[i]) / ((TO[i] - FROM[i]) / days(i));
        }
        return days;
    }
}
