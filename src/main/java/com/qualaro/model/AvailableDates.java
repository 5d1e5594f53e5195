/*
 * Holds the offered days as Calendars, in the order the server listed them.
 */
package com.qualaro.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The days the server offers for a delivery or a pickup.
 */
public class AvailableDates {
    public final List<Calendar> days = new ArrayList<>();
}
