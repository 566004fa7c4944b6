/*
 * Schedules or cancels a single local reminder broadcast to CheckLoginPushReceiver. It picks the
 * next noon or 18:00 slot after the current time, chooses the message for that slot, and sets an
 * RTC_WAKEUP alarm two seconds after the slot. With clockRing false, the same pending alarm is
 * cancelled instead.
 */
package com.dornebex.pushBroadcast;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PushBroadcast {

	@SuppressLint("SimpleDateFormat") public static void startBroadcast (
			boolean clockRing,Context context) {

		long sysTime = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat sdfTime = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		Date curDate = new Date(sysTime);
		String hTime = sdf.format(curDate);
		String curDay = sdfDate.format(curDate);
		// Reading "HHmm" as a number makes times of day comparable, e.g. 09:30 becomes 930 and
		// 15:00 becomes 1500.
		int nHTime = Integer.valueOf(hTime);
		int nIntTime = Integer.valueOf(curDay);
		Date date = null;
		// Stays 0 if parsing fails.
		long longTime = 0;
		String msg = null;

		// At exactly 1200 this branch still targets today's noon, while exactly 1800 falls into
		// the next branch and targets tomorrow's noon.
		if (nHTime <= 1200) {
			try {
				date = sdfTime.parse(nIntTime + " " + "12:00:00");
				longTime = date.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			msg = "你冷落我了...其实我要的并不多...只愿你不忙时能想起我...";
		} else if (nHTime >= 1800) {
			try {
				// Adds one to the yyyyMMdd number; a day past the month's end rolls over because
				// SimpleDateFormat parses leniently by default.
				nIntTime++;
				date = sdfTime.parse(nIntTime + " " + "12:00:00");
				longTime = date.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			msg = "你冷落我了...其实我要的并不多...只愿你不忙时能想起我...";
		} else if (nHTime > 1200 && nHTime < 1800) {
			try {
				date = sdfTime.parse(nIntTime + " " + "18:00:00");
				longTime = date.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			msg = "主人别不理我...我孤单时，希望你能多陪陪我..";
		}

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, CheckLoginPushReceiver.class);
		Bundle bundle = new Bundle();
		bundle.putString("pushMsg", msg);
		intent.putExtras(bundle);
		// Request code 0 with the same intent gives the same PendingIntent, so cancel here hits
		// the alarm set earlier; FLAG_UPDATE_CURRENT puts this call's message in it.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		if (clockRing) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(longTime);
			calendar.add(Calendar.SECOND, 2);
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
		} else {
			am.cancel(pi);
		}
	}
}
