/*
 * Runs an endless background loop that copies the system time into the screen manager's shared
 * calendar every two seconds. Only when the minute has changed does it store a zero-padded HH:MM
 * string as the clock text and request a repaint.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

final class ClockThread extends Thread {

    private ScreenManager screen;

    ClockThread(ScreenManager screen) {
        this.screen = screen;
    }

    public final void run() {
        // oldMinutes starts at -1, which no minute value matches, so the first pass always sets
        // the text.
        int hours, minutes, oldMinutes = -1;
        while (true) {
            ScreenManager.getCalendar(screen).setTime(
                    new Date(System.currentTimeMillis()));
            hours = ScreenManager.getCalendar(screen).get(Calendar.HOUR_OF_DAY);
            minutes = ScreenManager.getCalendar(screen).get(Calendar.MINUTE);
            if (minutes != oldMinutes) {
                oldMinutes = minutes;
                ScreenManager.setClockText(screen,
                        (hours < 10 ? "0" : "") + hours
                                + ":" + (minutes < 10 ? "0" : "") + minutes);
                screen.requestRepaint();
            }
            try {
                Thread.sleep(2000);
            } catch (Exception e) {
            }
        }
    }
}
