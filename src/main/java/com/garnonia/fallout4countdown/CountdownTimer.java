/*
 * Counts down to a fixed local date and hands the remaining time, as two formatted strings, to a
 * listener about once per second. The target and start instants are computed once, when the object
 * is built. Each tick of the inner Android CountDownTimer rebuilds both instants, fills a shared
 * MutablePeriod with the gap and formats months (with years folded in), weeks, days and hh:mm:ss.
 * Once the target has passed, the period runs from the target to now, so the fields show elapsed
 * time. A listener must be set before the first tick, and startTimer and cancel drive the ticking.
 */
package com.garnonia.fallout4countdown;

import android.os.CountDownTimer;
import android.util.Log;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.MutablePeriod;

public class CountdownTimer {

    private static final String TAG = "CountdownTimer";

    //Fo4 E.T.A. yyyy.mm.dd.hh.mm.ss
    int etaYears = 2015;
    /**
     * Joda-Time months run from 1 to 12.
     */
    int etaMonths = 11;
    int etaWeeks = 0;
    int etaDays = 10;
    int etaHours = 0;
    int etaMinutes = 0;
    int etaSeconds = 0;

    int daysLeft;

    String months;
    String weeks;
    String days;
    String hours;
    String minutes;
    String seconds;

    //Fo4 estimated time of arrival
    DateTimeZone ETAZONE = DateTimeZone.getDefault();
    /**
     * withZoneRetainFields keeps the wall-clock fields in the device's default zone, so the target
     * is local midnight of that date.
     */
    DateTime FO4ETA = new DateTime(etaYears, etaMonths, etaDays,etaHours,etaMinutes,etaSeconds)
            .withZoneRetainFields(ETAZONE);

    //now
    DateTimeZone nowZONE = DateTimeZone.getDefault();
    DateTime nowTime = new DateTime().withZone(nowZONE);

    //difference between fo4ETA and now in days, etc.
    MutablePeriod FO4Countdown = new MutablePeriod(nowTime, FO4ETA);

    long nowTimeMillis = nowTime.getMillis();
    long FO4ETAMillis = FO4ETA.getMillis();

    Wrapper wrapper = new Wrapper();

    private long countDownInterval = 1000;
    /**
     * Field initializers run top to bottom, so FO4ETAMillis is already set here. The target's
     * epoch millis is passed as millisInFuture, with a tick every 1000 ms.
     */
    CountdownTimer.cdTimer cdTimer = new cdTimer(FO4ETAMillis,countDownInterval);

    private MainActivity_F4C.CountdownTimerListener cdTimerListener;

    public void setCountdownTimerListener (MainActivity_F4C.CountdownTimerListener listener) {

        cdTimerListener = listener;

    }

    public void startTimer() {
        Log.d(TAG,"startTimer'd");
        cdTimer.start();
    }

    public void cancel() {
        Log.d(TAG,"cancel'd");
        cdTimer.cancel();
    }

    /**
     * Returns the single Wrapper instance created with this object; Wrapper declares no members.
     */
    public Wrapper doCountdown () {

        return wrapper;

    }

    public class Wrapper {

    }
    
    public class cdTimer extends CountDownTimer {

        /**
         * The same two-element array is refilled and passed on every tick, so a listener that
         * keeps the reference sees it overwritten by later ticks.
         */
        private String[] countdownTime = new String[2];

        public cdTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            Log.i(TAG,"cdTimer'd");
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // These log the strings from the previous tick, which are null on the first tick.
            Log.i(TAG,"cdTimer onTick'd" + countdownTime[0]);
            Log.i(TAG,"cdTimer onTick'd" + countdownTime[1]);

            DateTime FO4ETA = new DateTime(etaYears, etaMonths, etaDays,etaHours,etaMinutes,etaSeconds)
                    .withZoneRetainFields(ETAZONE);

            //now
            DateTime nowTime = new DateTime().withZone(nowZONE);

            // Ordering the endpoints keeps every period field non-negative, whichever side of the
            // target now falls.
            if (nowTime.getMillis() < FO4ETA.getMillis()) {
                FO4Countdown.setPeriod(nowTime, FO4ETA);
            } else {
                FO4Countdown.setPeriod(FO4ETA, nowTime);
            }

            // Compares day-of-month numbers only and ignores the month; for example, on the 5th,
            // 10 - 5 = 5.
            daysLeft = etaDays - nowTime.getDayOfMonth();

            // Years are folded into months: 1 year and 2 months gives "14", and %02d pads 3 to
            // "03".
            months = String.format("%02d", FO4Countdown.getMonths() + (FO4Countdown.getYears() * 12));

            Log.d(TAG," FO4Countdown.getMonths() : " + FO4Countdown.getMonths());
            Log.d(TAG," FO4Countdown.getYears() : " + FO4Countdown.getYears());
            Log.d(TAG," FO4Countdown.getYears() * 12 : " + FO4Countdown.getYears() * 12);

            weeks = String.format("%02d", FO4Countdown.getWeeks());

            Log.d(TAG," FO4Countdown.getWeeks() " + FO4Countdown.getWeeks());

            //0 weeks left, 27 days left or more
            if ((FO4Countdown.getWeeks() == 0) && (daysLeft >= 27 ) ) {
                Log.d(TAG,"(FO4Countdown.getWeeks() == 0) && (daysLeft >= 27) ");
                days = String.format("%02d", 0);
            }
            //more than 0 weeks left
            else if (FO4Countdown.getWeeks() > 0) {
                Log.d(TAG,"FO4Countdown.getWeeks() > 0 ");
                // With at least one whole week left, the period's days field holds the remainder,
                // from 0 to 6.
                days = String.format("%02d", FO4Countdown.getDays());
            }
            else {
                Log.d(TAG,"else ");
                if (nowTime.getMillis() < FO4ETA.getMillis()) {
                    // For example, at 14:00 on the 5th of the target month the period is 4 days 10
                    // hours, weeks is 0 and daysLeft is 5, so days = 10 - 5 - 1 = 4, shown as
                    // "04".
                    days = String.format("%02d", etaDays - nowTime.getDayOfMonth() -
                            1);
                } else {
                    // After the target, this counts days past it; on the 12th, 12 - 10 = 2.
                    days = String.format("%02d", nowTime.getDayOfMonth() - etaDays);
                }
            }

            Log.d(TAG,"days " + days);

            hours = String.format("%02d",FO4Countdown.getHours());
            minutes = String.format("%02d",FO4Countdown.getMinutes());
            seconds = String.format("%02d",FO4Countdown.getSeconds());

            //display countdown text at two lines in calling app
            countdownTime[0] = months + "mo " + weeks + "wk " + days + "d ";
            countdownTime[1] = hours + ":" + minutes + ":" + seconds;

            // Called without a null check, so setCountdownTimerListener must have run before the
            // first tick.
            cdTimerListener.onTimeChange(countdownTime);

        }
    }
}
