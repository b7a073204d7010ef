/*
 * Runs a trigger over and over on its own thread: each pass executes the trigger and then sleeps
 * for one period, until done is set. translateUnits maps unit names to the enum, and
 * unitToCalendarUnit maps the enum to the Calendar field used to work out the sleep length.
 */
package ezkb;

import java.util.Calendar;
import java.util.logging.Level;

public class PeriodicTriggerRunner extends Thread {

    public enum PeriodUnits {SECONDS, MINUTES, HOURS};
    PeriodUnits unit;
    int period;
    Calendar nextTriggerTime;
    Trigger trigger;
    /**
     * Volatile so that setDone(true) from another thread is seen by the loop, which checks it only
     * between passes.
     */
    volatile boolean done;

    public void setDone(boolean status) {
	done = status;
    }

    public boolean isDone() {
	return done;
    }

    public PeriodicTriggerRunner(String sUnit, int period, Trigger t) {
	done = false;

	if(sUnit != null && sUnit.length() > 0) {
	    unit = translateUnits(sUnit);
	}
	
	this.period = period;
	trigger = t;
    }
	
    public PeriodicTriggerRunner(PeriodUnits unit, int period, Trigger t) {
	done = false;
	this.unit = unit;
	this.period = period;
	trigger = t;
    }

    public static PeriodUnits translateUnits(String sUnit) {
	// Matching ignores case, and any unrecognized name falls back to SECONDS; for example, "days"
	// yields SECONDS.
	PeriodUnits unit = PeriodUnits.SECONDS;
	
	if(sUnit.equalsIgnoreCase("Seconds")){
    	    unit = PeriodUnits.SECONDS;
    	} else if(sUnit.equalsIgnoreCase("Minutes")){
    	    unit = PeriodUnits.MINUTES;
    	} else if(sUnit.equalsIgnoreCase("Hours")){
    	    unit = PeriodUnits.HOURS;
    	}

	return unit;
    }

    public int unitToCalendarUnit() {
	int calUnit = -1;

	if(unit == PeriodUnits.SECONDS) {
	    calUnit = Calendar.SECOND;
	} else if(unit == PeriodUnits.MINUTES) {
	    calUnit = Calendar.MINUTE;
	} else if(unit == PeriodUnits.HOURS) {
	    calUnit = Calendar.HOUR;
	}

	return calUnit;
    }

    @Override
    public void run() {
	while(!done) {
	    nextTriggerTime = Calendar.getInstance();
	    nextTriggerTime.add(unitToCalendarUnit(), period);

	    Calendar now = Calendar.getInstance();

	    long diffMillis = 0;	
	    long nowMillis = now.getTimeInMillis();
	    long nextMillis = nextTriggerTime.getTimeInMillis();

	    // The difference is the period in milliseconds, e.g. about 120000 for 2 MINUTES; the sleep
	    // starts after execute returns, so runs are spaced by the period plus the execution time.
	    diffMillis = nextMillis - nowMillis;
	
	    try {
	    	// Execute Rules. 
	    	if(null != trigger) {
		    	trigger.execute();      
		}	

		sleep(diffMillis);
	    } catch (Exception e) {
		KbFrame.logger.log(Level.SEVERE, e.toString());
	    }
	}

    }
		
}
