/*
 * Actions for the background tests: push queues three jobs, seen reports what Jobs recorded, cron
 * runs the crontab operation named by op, and log writes entries for the rollover test.
 */
package org.dalrodex.it7;

import java.util.HashMap;

import org.dalrodex.core.C;

/** Actions that queue jobs, edit the crontab and write the application log. */
public class Bg extends C {
	public String push() {
		return queue(1, "a", "x") + " " + queue(2, "b", "y") + " " + queue(3, "c", "z");
	}

	public String seen() {
		return String.join(",", Jobs.seen);
	}

	public String cron() {
		String op = P("op");
		boolean res;
		if ("list".equals(op)) {
			StringBuilder sb = new StringBuilder();
			// Each entry becomes expression|app act|description followed by ';', so an empty
			// crontab lists as "".
			for (HashMap<String, String> m : cronList()) {
				sb.append(m.get("expression")).append('|').append(m.get("app")).append(' ').append(m.get("act"))
						.append('|').append(m.get("description")).append(';');
			}
			return sb.toString();
		} else if ("add".equals(op)) {
			res = cronAdd(P("e"), P("app"), P("act"), P("d"));
		} else if ("edit".equals(op)) {
			res = cronEdit(Integer.parseInt(P("i")), P("e"), P("app"), P("act"), P("d"));
		} else if ("del".equals(op)) {
			res = cronDel(Integer.parseInt(P("i")));
		} else {
			// Any other op, including none, clears the crontab.
			res = cronClear();
		}
		return res + " " + cronErrors();
	}

	public String log() {
		log("info", "it7 first");
		// This is 1100 * 1024 = 1,126,400 'x' characters in a single entry, more than a megabyte.
		log("info", new String(new char[1100 * 1024]).replace('\0', 'x'));
		log("it7 after");
		return "ok";
	}
}
