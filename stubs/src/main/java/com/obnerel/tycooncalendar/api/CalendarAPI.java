// Calendar replacement for the calendar mod's API: 24 calendar days per Minecraft day, counted from a fixed first date.
package com.obnerel.tycooncalendar.api;

import java.time.LocalDate;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public final class CalendarAPI {
    private static final LocalDate START = LocalDate.of(2000, 1, 1);

    private CalendarAPI() {
    }

    public static int daysPerMcDay() {
        return 24;
    }

    public static int ticksPerDay() {
        return 24000 / daysPerMcDay();
    }

    public static LocalDate start(Level level) {
        return START;
    }

    public static double day(Level level) {
        return level.getDayTime() / (double) ticksPerDay();
    }

    public static Component formatShort(LocalDate date) {
        return Component.literal(String.format("%02d.%02d.%04d", date.getDayOfMonth(), date.getMonthValue(), date.getYear()));
    }
}
