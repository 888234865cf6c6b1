package org.dalrodex.core;

import java.text.ParseException;
import java.util.Date;

/**
 * Quartz cron expression (6 or 7 fields); parsing is done by org.quartz.CronExpression.
 */
public class CronExpression {
	private org.quartz.CronExpression expr;

	/**
	 * @param expression cron expression
	 * @throws ParseException on a bad expression (IllegalArgumentException on null)
	 */
	public CronExpression(String expression) throws ParseException {
		expr = new org.quartz.CronExpression(expression);
	}

	/**
	 * @return next fire time after now in epoch seconds, 0 when there is none (or it lies beyond int range)
	 */
	public int getNextTime() {
		Date d = expr.getNextValidTimeAfter(new Date());
		if(d == null) return 0;
		long t = d.getTime() / 1000;
		return t > Integer.MAX_VALUE ? 0 : (int)t;
	}
}
